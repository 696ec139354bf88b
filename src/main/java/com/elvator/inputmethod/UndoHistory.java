/*
 * Keeps a per-field stack of text snapshots so that edits can be undone. onStartInput clears the
 * stack when the focused field id changes and pushes the field's current text as the base.
 * saveState pushes further snapshots, and undo drops the newest one and writes the one below back
 * into the field with its selection. Both onStartInput and saveState do nothing while the
 * universal editor activity is resumed. setKeyboard must be called before any method that reads
 * the field.
 */
package com.elvator.inputmethod;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.Speaker;
import com.elvator.inputmethod.activities.UniversalEditer;
import com.elvator.inputmethod.alpha.BaseGestureHandler;

import java.util.Stack;

public class UndoHistory
{
	private static final UndoHistory instance = new UndoHistory();
	private EditorInfo editorInfo;
	private SoftKeyboard keyboard;
	private final ExtractedTextRequest extractRequest = new ExtractedTextRequest();
	/**
	 * The top entry is the latest saved state; the bottom one is the field's content when it was
	 * entered.
	 */
	private final Stack<ExtractedText> history = new Stack<ExtractedText>();
	
	/**
	 * A null on either side counts as a different field, so the stack is reset.
	 */
	private boolean isSameField(EditorInfo editorInfo)
	{
		return this.editorInfo != null && editorInfo != null
				&& this.editorInfo.fieldId == editorInfo.fieldId;
	}
	
	public static UndoHistory getInstance()
	{
		return instance;
	}
	
	public CharSequence getText()
	{
		ExtractedText extractedText = getExtractedText();
		if(extractedText != null)
		{
			return extractedText.text;
		}
		return null;
	}
	
	public void setKeyboard(SoftKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}
	
	/**
	 * Replaces the field's whole text: the existing text is selected, and the commit overwrites
	 * that selection. The copy start point is cleared afterwards because its old offset no longer
	 * matches the text.
	 */
	public void replaceText(CharSequence text)
	{
		if(keyboard == null)
		{
			return;
		}
		InputConnection inputConnection = keyboard.getCurrentInputConnection();
		if(inputConnection == null)
		{
			return;
		}
		ExtractedText extractedText = getExtractedText();
		if (extractedText != null && !TextUtils.isEmpty(extractedText.text))
		{
			inputConnection.setSelection(0, extractedText.text.length());
		}
		if(!TextUtils.isEmpty(text))
		{
			inputConnection.commitText(text, 1);
		}
		else
		{
			// Deleted here rather than by a DEL key event, which the editor would take only after
			// undo has collapsed the selection.
			inputConnection.commitText("", 1);
		}
		BaseGestureHandler.selectionStart = -1;
	}
	
	/**
	 * Pushes a snapshot with the caret collapsed at selectionStart.
	 */
	public void pushState(CharSequence text, int selectionStart)
	{
		ExtractedText extractedText = new ExtractedText();  
        extractedText.text = text;
        extractedText.selectionStart = selectionStart;
        extractedText.selectionEnd = selectionStart;
        history.push(extractedText);
	}
	
	public ExtractedText getExtractedText()
	{
		InputConnection inputConnection = keyboard.getCurrentInputConnection();
		if(inputConnection != null)
		{
			return inputConnection.getExtractedText(extractRequest, 0);
		}
		return null;
	}
	
	/**
	 * Needs at least two entries. With [A, B, C], C is popped and B is written back with its
	 * selection, leaving [A, B]. With only [A], nothing changes and the first-step prompt is
	 * spoken.
	 */
	public void undo()
	{
		synchronized(history)
		{
			String promptStr;
			if(history.size() > 1)
			{
				history.pop();
				ExtractedText extractedText = history.peek();
				// A null entry, which saveState stores when no connection exists, is skipped.
				if(extractedText != null)
				{
					replaceText(extractedText.text);
					InputConnection inputConnection = keyboard.getCurrentInputConnection();
					if(inputConnection != null)
					{
						inputConnection.setSelection(extractedText.selectionStart, extractedText.selectionEnd);
					}
				}
				promptStr = "已撤销!";
			}
			else
			{
				promptStr = "已到第一步了！";
			}
			Speaker.getInstance().speak(promptStr);
		}
	}
	
	public void saveState()
	{
		//如果当前处于编辑器激活状态，优先以编辑器为准
		if(UniversalEditer.isActivityResumed())
		{
			return;
		}
		ExtractedText extractedText = getExtractedText();
		// Stores whatever the connection returns, including null when there is no connection.
		history.push(extractedText);
	}
	
	public void onStartInput()
	{
		//如果当前处于编辑器激活状态，优先以编辑器为准
		if(UniversalEditer.isActivityResumed())
		{
			return;
		}
		EditorInfo editorInfo = keyboard.getCurrentInputEditorInfo();
		if(!isSameField(editorInfo))
		{
			this.editorInfo = editorInfo;
			history.clear();
			saveState();
		}
	}
}
