/*
 * Runs a full-screen editor that takes a copy of a field's text, lets the user change it with
 * gestures and a long-press menu, and writes the result back through the keyboard's current input
 * connection. Each text change goes from the TextWatcher to a Handler message, which records a
 * snapshot in an in-memory undo list unless an undo caused that change. The menu is an overlay
 * window whose items are rebuilt from the current text, selection, clipboard and undo position.
 * Find and replace runs as a chain: an input dialog, an optional replace dialog, a match search,
 * then either a direct jump or replace, or a list dialog that commits when it closes.
 */
package com.elvator.inputmethod.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.common.gesture.TouchGesture;
import com.elvator.common.gesture.TouchGesture.TouchInfo;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.gesture.TouchGestureHandler.TouchActionListener;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.ListThemeHelper;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.UndoHistory;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.tv.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog.onResultListener;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommandListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用编辑框
 *
 */
public class UniversalEditer extends InputTouchFormActivity implements OnItemClickListener, TextWatcher {
	/**
	 * Every menu action, find and replace step and commit reads or changes this view's text and
	 * selection.
	 */
	private EditText editText;
	private String originalText;
	/**
	 * Text size in pixels, read in onCreate before any zoom; the zoom action toggles between this
	 * value and twice this value.
	 */
	private float originalTextSize;
	/**
	 * Read once when the activity is built; it is used after finish() to get whichever input
	 * connection the keyboard holds at that moment.
	 */
	private final SoftKeyboard softKeyboard = InputSettings.getInstance().getKeyboard();
	private RelativeLayout rootLayout;
	/**
	 * Overlay window added by showPopupMenu; non-null means the menu is on screen, and
	 * onBackPressed uses that to choose between closing the menu and exiting.
	 */
	private View popupView;
	private CommonGestureListView listView;
	
	/**
	 * One undo snapshot of the text and its selection; -1 means the selection was never recorded.
	 */
	private class UndoState {
		String text;
		int selectionStart = -1;
		int selectionEnd = -1;
	}
	
	/**
	 * undoIndex points at the snapshot that matches the current text, and -1 means the list is
	 * empty; after onCreate, index 0 holds the original text.
	 */
	private List<UndoState> undoStack = new ArrayList<UndoState>();
	private int undoIndex = -1;
	/**
	 * Set by undo() so the text change caused by restoring a snapshot is not recorded as a new
	 * step; the handler clears it after that change's message.
	 */
	private boolean undoing = false;
	/**
	 * Kept from the last search so the next find and replace dialogs open prefilled with it.
	 */
	private String findText;
	private String replaceText;
	
	/**
	 * Static, so other components can check without an instance: it is true between onResume and
	 * onPause.
	 */
	private static boolean resumed;
	public static boolean isActivityResumed() {
		return resumed;
	}
	
	/**
	 * Empty or null text gets a spoken notice and starts nothing. NEW_TASK lets a non-activity
	 * context start the activity. Because this method always adds the find extra, onCreate opens
	 * the find dialog on every launch made through here.
	 */
	public static void launch(Context context, CharSequence text, boolean findAndReplace) {
		if(TextUtils.isEmpty(text)) {
			Speaker.getInstance().speak("编辑框没有内容");
			return;
		}
		Intent intent = new Intent(context, UniversalEditer.class);
		intent.putExtra("PARAM_ORIGINAL_TEXT", text);
		intent.putExtra("PARAM_FIND_WITH_REPLACE", findAndReplace);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Appends a snapshot of the current text and selection; if earlier undos moved undoIndex back,
	 * the entries after it are dropped first, so redo history is lost.
	 */
	private void pushUndoState() {
		synchronized (undoStack) {
			UndoState state = new UndoState();
			state.text = editText.getText().toString();
			state.selectionStart = editText.getSelectionStart();
			state.selectionEnd = editText.getSelectionEnd();
			// Example: with 5 entries and undoIndex 2, entries 3 and 4 are removed, and the new
			// snapshot becomes index 3.
			if(undoStack.size() - 1 != undoIndex) {
				int index = -1;
				for(Iterator<UndoState> i = undoStack.iterator(); i.hasNext(); ) {
					i.next();
					index++;
					if(index > undoIndex) {
						i.remove();
					}
				}
			}
			undoStack.add(state);
			undoIndex++;
		}
	}

	/**
	 * Index 0 is the original text, so undo stops there with a spoken notice. Example: undoIndex 3
	 * becomes 2, and the text and selection of entry 2 are restored.
	 */
	private void undo() {
		synchronized (undoStack) {
			if(undoIndex <= 0 || undoStack.size() <= undoIndex) {
				Speaker.getInstance().speak("已到第一步了！");
				return;
			}
			
			// This must be set before setText, because setText fires afterTextChanged and posts
			// the message whose handler checks this flag.
			undoing = true;
			undoIndex--;
			UndoState undoState = undoStack.get(undoIndex);
			editText.setText(undoState.text);
			editText.setSelection(undoState.selectionStart, undoState.selectionEnd);
		}
	}

	/**
	 * Backs the overlay list; onItemClick looks up items by list position, so the list must match
	 * what listView shows. showPopupMenu and the phrase action both clear and refill it.
	 */
	private final List<ListItem> menuItems = new ArrayList<ListItem>();
	
	/**
	 * 点击列表项的回调
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Each item added to this list is a CommandListItem, and its cmdStrId selects the action.
		CommandListItem cmdListItem = (CommandListItem)menuItems.get(pos);
		switch (cmdListItem.cmdStrId) {
			case R.string.menu_commonphrases:
				Speaker.getInstance().speak("短语已插入");
				// For phrase items, cmdStr is the phrase text itself.
				String text = cmdListItem.cmdStr;
				//替换选中的文字
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				// With no selection, start equals end and the phrase is inserted at the cursor;
				// min and max handle a selection made backwards.
				editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
				break;
			case R.string.menu_revoke:
				undo();
				break;
			case R.string.menu_find_and_replace:
				showFindDialog(true);
				break;
			case R.string.menu_paste:
				// The paste uses the same replace-selection-or-insert logic as the phrase insert
				// above.
				text = ClipboardUtil.getText(this);
				//替换选中的文字
				start = editText.getSelectionStart();
				end = editText.getSelectionEnd();
				editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
				break;
			case R.string.menu_report_clipboard:
				Speaker.getInstance().speak(ClipboardUtil.getText(this));
				break;
			case R.string.menu_edit_commonphrases:
				//进入常用短语的编辑界面
				CommonphrasesSettings.start(this);
				break;
			case R.string.menu_report_linecount_charcount:
				// Speaks the line count as laid out by the view, followed by the character count.
				Speaker.getInstance().speak("[n2]"+editText.getLineCount()+"航，"+editText.getText().length()+"字");
				break;
			case R.string.menu_save_back:
				saveAndReturn();
				break;
			case R.string.menu_abandon_back:
				finish();
				break;
			case R.string.menu_select_all:
				editText.selectAll();
				// Copies the full selection into BaseGestureHandler's static fields, which the
				// other selection actions here also set or clear.
				BaseGestureHandler.selectionStart = editText.getSelectionStart();
				BaseGestureHandler.selectionEnd = editText.getSelectionEnd();
				break;
			case R.string.menu_selection_start:
				// Anchors the selection at the cursor and selects the one character before it.
				// Example: cursor 5 gives anchor 5 and selection (4,5); cursor 0 gives (0,0).
				BaseGestureHandler.selectionStart = editText.getSelectionStart();
				BaseGestureHandler.selectionEnd = BaseGestureHandler.selectionStart;
				editText.setSelection(Math.max(0, BaseGestureHandler.selectionStart - 1), BaseGestureHandler.selectionEnd);
				break;
			case R.string.menu_find:
				showFindDialog(false);
				break;
			case R.string.menu_zoom:
				float zoomSize = editText.getTextSize();
				// Toggles the size: at the original size it doubles, and at any other size it goes
				// back. Example: 30px becomes 60px, and a second use returns it to 30px.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoomSize == originalTextSize ? originalTextSize * 2 : originalTextSize);
				break;
			case R.string.menu_set_clipboard:
			case R.string.menu_append_clipboard:
				// substring needs start <= end, and a selection made backwards has its start after its
				// end. This item is only offered when the editor has a selection.
				String clipData = editText.getText().toString().substring(Math.min(editText.getSelectionStart(), editText.getSelectionEnd()),
						Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
				if(cmdListItem.cmdStrId == R.string.menu_set_clipboard) {
					ClipboardUtil.setText(clipData, this);
				} else {
					ClipboardUtil.appendText(clipData, this);
				}
				Speaker.getInstance().speak("已复制");
				// After the copy, the shared selection state is reset, though the view's own
				// selection is left as it is.
				BaseGestureHandler.clearSelectionState();
				break;
			case R.string.menu_clear_selection:
				int selectionStart = editText.getSelectionStart();
				// Collapses the selection to its start point.
				editText.setSelection(selectionStart, selectionStart);
				BaseGestureHandler.clearSelectionState();
				break;
			case R.string.menu_del_selection:
				start = editText.getSelectionStart();
				end = editText.getSelectionEnd();
				editText.getText().delete(Math.min(start, end), Math.max(start, end));
				Speaker.getInstance().speak("已删除");
				break;
			case R.string.menu_del_all:
				// Clearing the text fires afterTextChanged, so the empty text is recorded as an
				// undo step and can be undone.
				editText.getText().clear();
				break;
			case R.string.menu_insert_commonphrases:
				//显示常用短语
				menuItems.clear();
				// Replaces the menu contents with one row per phrase from the provider's column 1,
				// plus an edit entry, and returns early so the overlay stays open with the new
				// list.
				Cursor cursor = CommonphrasesProvider.queryPhrases();
				while(cursor.moveToNext()) {
					String phrase = cursor.getString(1);
					menuItems.add(new CommandListItem(R.string.menu_commonphrases, phrase));
				}
				cursor.close();
				menuItems.add(new CommandListItem(R.string.menu_edit_commonphrases, getString(R.string.menu_edit_commonphrases)));
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				
				Speaker.getInstance().speak("常用短语界面");
				return;
			default:
				break;
		}
		// Every other action closes the overlay without speaking.
		dismissPopup(false);
	}

	@Override
	public void onBackPressed() {
		// If the menu is showing, back closes only the menu; otherwise it goes through the exit
		// confirmation.
		if(popupView != null) {
			dismissPopup(true);
		} else {
			confirmExit();
		}
	}
	
	/**
	 * Removes the overlay from the WindowManager if there is one and clears the reference; with no
	 * overlay it only speaks, and only when speak is set.
	 */
	private void dismissPopup(boolean speak) {
		if(popupView != null) {
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(popupView);
		}
		
		if(speak) {
			Speaker.getInstance().speak("返回");
		}
		popupView = null;
	}

	private void confirmExit() {
		// The initial snapshot is always present, so more than one entry means at least one edit
		// was recorded. Undo does not remove entries, so this asks for confirmation even after
		// undoing back to the original.
		if(undoStack.size() > 1) {
			ConfirmDialog.open(this, "您已对文本做了编辑，确定要不保存并返回吗？", new onResultListener() {
				@Override
				public void onResult(boolean ok) {
					if (ok) {
				        Speaker.getInstance().speak("返回");
				        finish();
					}
				}
			});
		} else {
			Speaker.getInstance().speak("返回");
			finish();
		}
	}
	
	/**
	 * Message 1 comes from afterTextChanged; because it is posted, the snapshot is taken after the
	 * current edit callback has returned.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				// An undo-driven change is skipped once, and the flag is then reset, so the next
				// real edit is recorded.
				if(!undoing) {
					pushUndoState();
				}
				undoing = false;
			}
		}
	};
	
	@Override
	protected void saveAndReturn() {
		finish();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputConnection ic = softKeyboard.getCurrentInputConnection();
                if (ic != null && ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE)) {
                    // The view still holds its text after finish(), so it is read here, when the
                    // delayed step runs.
                    SoftKeyboard.commitPlain(ic, editText.getText(), 1);
                }
            }
        }, 500);
	}
	
	/**
	 * Unlike saveAndReturn, this captures the text and cursor before finish(), commits the raw
	 * string, and then moves the target cursor to the same offset. Example: a cursor at 12 in the
	 * editor becomes a cursor at 12 in the field.
	 */
	private void finishAndCommit() {
		final int pos = editText.getSelectionStart();
		final String text = editText.getText().toString();
		finish();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputConnection ic = softKeyboard.getCurrentInputConnection();
                if (ic != null && ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE)) {
                	ic.commitText(text, 1);
                    ic.setSelection(pos, pos);
                    // Resets the shared selection anchor once the commit has gone through.
                    BaseGestureHandler.selectionStart = -1;
                }
            }
        }, 500);
	}

	private boolean isClipboardEmpty() {
		return TextUtils.isEmpty(ClipboardUtil.getText(this));
	}
	
	private boolean isTextEmpty() {
		return TextUtils.isEmpty(editText.getText());
	}

	@SuppressWarnings("deprecation")
	public void showPopupMenu() {
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final LinearLayout layout = (LinearLayout)View.inflate(this, com.elvator.support.R.layout.list, null);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// The window type is TYPE_TOAST on API 19 to 22 and TYPE_SYSTEM_ALERT otherwise.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		wmParams.token = null;
		wmParams.gravity = Gravity.START | Gravity.TOP;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		wmParams.width = dm.widthPixels;
		wmParams.height = dm.heightPixels;
		windowManager.addView(layout, wmParams);
		this.popupView = layout;

		listView = layout.findViewById(com.elvator.support.R.id.list);
		
		// The theme comes from the system setting "ListTouchFormSet", defaulting to theme 1, and
		// is written into the static field before applyTheme reads theme state.
		int listTheme = Settings.System.getInt(getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
		ListTouchFormActivity.LISTTOUCHFORMTHEME = listTheme;
		
		ListThemeHelper.resetDefBackground();
		listView.applyTheme();
		
		if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
			listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg);
			listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider));
			listView.setDividerHeight(1);
		} else if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
			listView.setBackgroundResource(R.color.opaque_black);
			listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider_2));
			listView.setDividerHeight(1);
		}
		
		listView.setExtendsTouchFormActivity(false);
		// The order in which items are added here is the order of positions that onItemClick
		// receives.
		menuItems.clear();
		if(!isTextEmpty()) {
			menuItems.add(new CommandListItem(R.string.menu_select_all, getString(R.string.menu_select_all)));
			menuItems.add(new CommandListItem(R.string.menu_selection_start, getString(R.string.menu_selection_start)));
		}
		
		if(editText.hasSelection()) {
			menuItems.add(new CommandListItem(R.string.menu_set_clipboard, getString(R.string.menu_set_clipboard)));
			menuItems.add(new CommandListItem(R.string.menu_append_clipboard, getString(R.string.menu_append_clipboard)));
			menuItems.add(new CommandListItem(R.string.menu_del_selection, getString(R.string.menu_del_selection)));
			menuItems.add(new CommandListItem(R.string.menu_clear_selection, getString(R.string.menu_clear_selection)));
		}

		if(!isClipboardEmpty()) {
			menuItems.add(new CommandListItem(R.string.menu_paste, getString(R.string.menu_paste)));
			menuItems.add(new CommandListItem(R.string.menu_report_clipboard, getString(R.string.menu_report_clipboard)));
		}
		
		menuItems.add(new CommandListItem(R.string.menu_insert_commonphrases, getString(R.string.menu_insert_commonphrases)));
		
		if(!isTextEmpty()) {
			menuItems.add(new CommandListItem(R.string.menu_del_all, getString(R.string.menu_del_all)));
		}
		
		menuItems.add(new CommandListItem(R.string.menu_find, getString(R.string.menu_find)));
		menuItems.add(new CommandListItem(R.string.menu_find_and_replace, getString(R.string.menu_find_and_replace)));
		
		// onCreate pushes the original text at index 0, so this condition holds from the start,
		// and undo itself refuses when nothing can be undone.
		if(undoIndex >= 0) {
			menuItems.add(new CommandListItem(R.string.menu_revoke, getString(R.string.menu_revoke)));
		}
		
		menuItems.add(new CommandListItem(R.string.menu_zoom, getString(R.string.menu_zoom)));
		menuItems.add(new CommandListItem(R.string.menu_report_linecount_charcount, getString(R.string.menu_report_linecount_charcount)));
		menuItems.add(new CommandListItem(R.string.menu_save_back, getString(R.string.menu_save_back)));
		menuItems.add(new CommandListItem(R.string.menu_abandon_back, getString(R.string.menu_abandon_back)));
		// Initialize the list.
		listView.setItemsData(menuItems);
		listView.setOnItemClickListener(this);
		
		// A left swipe on the menu closes it with spoken feedback.
		listView.setTouchActionListener(TouchGesture.SWIPE_LEFT, new TouchActionListener() {
			public void onTouchActionPerformed(MotionEvent e, TouchInfo ti) {
				dismissPopup(true);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universal_editor_layout);
		rootLayout = findViewById(R.id.RelativeLayout);
		editText = findViewById(R.id.name);
		// Read before any zoom, so it is the baseline that the zoom toggle returns to.
		originalTextSize = editText.getTextSize();
		originalText = getIntent().getStringExtra("PARAM_ORIGINAL_TEXT");
		editText.setText(originalText);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setMinLines(12);
		editText.setMaxLines(600);
		editText.setSingleLine(false);
		editText.requestFocus();
		setupEditText(editText);
		
		editText.addTextChangedListener(this);
		// Gestures on the root layout: a left swipe asks to exit, a right swipe saves and returns,
		// and a long press opens the menu.
		new TouchGestureHandler(this, rootLayout) {
			@Override
			protected void onGesture(int gestureId, MotionEvent event) {
				switch (gestureId) {
					case TouchGesture.SWIPE_LEFT:
						confirmExit();
						break;
					case TouchGesture.SWIPE_RIGHT:
						saveAndReturn();
						break;
					case TouchGesture.LONG_PRESS:
						showPopupMenu();
						break;
					default:
						break;
				}
			}
		}.setEnabled(true);
		
		pushUndoState();
		
		// The extra is true for find and replace, and false for a plain find.
		if(getIntent().hasExtra("PARAM_FIND_WITH_REPLACE")) {
			showFindDialog(getIntent().getBooleanExtra("PARAM_FIND_WITH_REPLACE", false));
		}
	}
	
	/**
	 * Any edit resets the shared gesture selection and queues the undo snapshot.
	 */
	public void afterTextChanged(Editable editable) {
		BaseGestureHandler.clearSelectionState();
		handler.sendEmptyMessage(1);
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		dismissPopup(false);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	/**
	 * Opens the find input, prefilled with the last search, whose validator rejects empty text or
	 * text not present in the editor. On OK it either opens the replace input or lists matches.
	 * Cancelling either dialog finishes the whole activity.
	 */
	private void showFindDialog(final boolean findAndReplace) {
		final InputDialog findDialog = new InputDialog(this, "请输入查找的内容");
		findDialog.setInput(findText == null ? "" : findText);
		findDialog.setValidator(new Validator() {
			@Override
			public String isValid(String input) {
				if (Fusion.isEmpty(input)) {
					return "输入内容不能为空";
				} else if(!editText.getText().toString().contains(input)) {
					return "没有找到" + input;
				}

				return null;
			}

			@Override
			public String getLimitString() {
				return "";
			}
			
			@Override
			public boolean isMultiLine() {
				return false;
			}
			
			@Override
			public int getMaxLength() {
				return -1;
			}
		});
		findDialog.setInputType(InputType.TYPE_CLASS_TEXT);
		findDialog.setOnResultListener(new onResultListener() {
			@Override
			public void onResult(boolean ok) {
				if(ok) {
					findText = findDialog.getInput();
					if(findAndReplace) {
						final InputDialog replaceDialog = new InputDialog(UniversalEditer.this, "请输入替换的内容");
						replaceDialog.setInput(replaceText == null ? "" : replaceText);
						replaceDialog.setValidator(new Validator() {
							@Override
							public String isValid(String input) {
								if (Fusion.isEmpty(input)) {
									return "输入内容不能为空";
								} else if(TextUtils.equals(input, findText)) {
									return "查找内容不能和替换内容一样";
								}
								
								return null;
							}

							@Override
							public String getLimitString() {
								return "";
							}
							
							@Override
							public boolean isMultiLine() {
								return false;
							}
							
							@Override
							public int getMaxLength() {
								return -1;
							}
						});
						replaceDialog.setInputType(InputType.TYPE_CLASS_TEXT);
						replaceDialog.setOnResultListener(new onResultListener() {
							@Override
							public void onResult(boolean ok) {
								if(ok) {
									replaceText = replaceDialog.getInput();
									showMatches(true);
								} else {
									finish();
								}
							}

						});
						replaceDialog.show();
					} else {
						showMatches(false);
					}
				} else {
					finish();
				}
			}
		});
		findDialog.show();
	}
	
	//找到匹配位置，并取出周围4个字的上下文
	private List<CommandItem> findMatches(final boolean showSelection) {
		List<CommandItem> result = new ArrayList<CommandItem>();
		String text = editText.getText().toString();
		List<Integer> matches = new ArrayList<Integer>();
		int fromIndex = 0;
		while(true) {
			int pos = text.indexOf(findText, fromIndex);
			if(pos == -1) {
				break;
			}
			
			matches.add(pos);
			// Moving past the whole match means "aa" in "aaaa" gives 0 and 2, not 1. The validator
			// keeps findText non-empty, so fromIndex always grows.
			fromIndex = pos + findText.length();
		}
		
		if(!matches.isEmpty()) {
			Editable editable = editText.getText();
			final int size = editable.length();
			int lineIndex = 1;
			
			Pattern pattern = Pattern.compile("\n"); 
			Matcher matcher = pattern.matcher(editText.getText()); 
			int pos = 0;
			int lastPos = 0;
			while(matcher.find()) {
				pos = matcher.end();
				for(final Integer m : matches) {
					// Each match is checked against every line, so matches are added line by line
					// in ascending offset order.
					if(m >= lastPos && m < pos) {
						final int lineNumber = lineIndex;
						final int column = m - lastPos + 1;
						// Takes up to 4 characters of context before the match, but starts just
						// after the nearest punctuation mark. Example: "hi, world" with "world" at
						// 4 scans from index 3 back, meets ',' at 2, and sets startIndex to 3.
						int startIndex = Math.max(0, m - 4);
						for(int j = m - 1; j >= startIndex; j--) {
							if(String.valueOf(editable.charAt(j)).matches("\\p{P}")) {
								startIndex = j + 1;
								break;
							}
						}
						
						// Takes up to 4 characters after the match, ending just after the first
						// punctuation mark, which is kept.
						int endIndex = Math.min(size, m + findText.length() + 4);
						for(int j = m + findText.length(); j < endIndex; j++) {
							if(String.valueOf(editable.charAt(j)).matches("\\p{P}")) {
								endIndex = j + 1;
								break;
							}
						}

						// The prefix is empty at offset 0 and otherwise holds at least one
						// character; the suffix is empty when the match ends the text and
						// otherwise holds at least one character.
						CharSequence line = (m == 0 ? "" : editable.subSequence(Math.max(0, Math.min(startIndex, m - 1)), m)) + 
							findText + 
							(m + findText.length() == size ? "" : editable.subSequence(Math.min(size - 1, m + findText.length()), Math.min(size, Math.max(m + findText.length() + 1, endIndex))));
						// The match offset m is passed first; showMatches reads it back as
						// cmdStrId to find where to replace or where to put the cursor.
						result.add(new CommandItem(m, "第" + lineNumber +"行第" + column + "字",  line.toString()) {
							protected String getDescription() {
								// In replace mode, the description also shows whether the row is
								// selected.
								return showSelection ? (cmdDes + (isMultiSelected() ? " [已选中]" : " [未选中]")) : cmdDes;
							}

							//自定义朗读
							protected String getSpeakString() {
								return "[n2]第" + lineNumber + "航第" + column + "字。" + line;
							}
						});
					}
				}
				
				lineIndex++;
				lastPos = pos;
			}
			
			if(pos <= size - 1) {
				for(final Integer m : matches) {
					if(m >= lastPos && m < size) {
						final int lineNumber = lineIndex;
						final int column = m - lastPos + 1;
						int startIndex = Math.max(0, m - 4);
						for(int j = m - 1; j >= startIndex; j--) {
							if(String.valueOf(editable.charAt(j)).matches("\\p{P}")) {
								startIndex = j + 1;
								break;
							}
						}
						
						int endIndex = Math.min(size, m + findText.length() + 4);
						for(int j = m + findText.length(); j < endIndex; j++) {
							if(String.valueOf(editable.charAt(j)).matches("\\p{P}")) {
								endIndex = j + 1;
								break;
							}
						}

						CharSequence line = (m == 0 ? "" : editable.subSequence(Math.max(0, Math.min(startIndex, m - 1)), m)) + 
								findText + 
								(m + findText.length() == size ? "" : editable.subSequence(Math.min(size - 1, m + findText.length()), Math.min(size, Math.max(m + findText.length() + 1, endIndex))));
							result.add(new CommandItem(m, "第" + lineNumber +"行第" + column + "字", line.toString()) {
								protected String getDescription() {
									return showSelection ? (cmdDes + (isMultiSelected() ? " [已选中]" : " [未选中]")) : cmdDes;
								}

								//自定义朗读
								protected String getSpeakString() {
									return "[n2]第" + lineNumber + "航第" + column + "字。" + getDescription();
								}
							});
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * No matches speaks a notice and finishes. One match jumps or replaces straight away. More
	 * matches open a list dialog with a select-all row at position 0, and any dismissal of that
	 * dialog commits.
	 */
	private void showMatches(final boolean replaceMode) {
		final List<CommandItem> matches = findMatches(replaceMode);
		if(matches.isEmpty()) {
			Speaker.getInstance().speak("没有找到" + findText);
			finish();
			return;
		}
		
		if(matches.size() == 1) {
			final CommandItem item = matches.get(0);
			if(replaceMode) {
				ConfirmDialog.open(this, "确定要替换[n2]" + item.cmdStr + findText + "为" + replaceText + "吗?", new onResultListener() {
					@Override
					public void onResult(boolean ok) {
						if(ok) {
							// For a single match, cmdStrId is that match's offset in the current
							// text.
							int pos = item.cmdStrId;
							//替换成新的文字
							int end = pos + findText.length();
							
							editText.getText().replace(pos, end, replaceText);
							Speaker.getInstance().speakNow("已替换");
							
							String text = editText.getText().toString();
							// Pushes the result to the shared UndoHistory, which is separate from
							// this activity's undoStack, before committing.
							UndoHistory.getInstance().pushState(text, editText.getSelectionStart());
							finishAndCommit();
						} else {
							finish();
						}
					}
				});
			} else {
				BaseGestureHandler.clearSelectionState();
				// Puts the cursor just after the match.
				int pos = item.cmdStrId + findText.length();
				editText.setSelection(pos, pos);
				Speaker.getInstance().speakNow("光标已定位到" + item.cmdStr);
				finishAndCommit();
			}
		} else {
			Speaker.getInstance().speak("查找结果界面");
			final Dialog listDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
			listDialog.setContentView(com.elvator.support.R.layout.list);
			// Closing the list in any way commits the editor text and finishes.
			listDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finishAndCommit();
				}
			});
			
			final CommonGestureListView listView = listDialog.findViewById(com.elvator.support.R.id.list);
			listView.setTouchActionListener(TouchGesture.SWIPE_LEFT, new TouchActionListener() {
				public void onTouchActionPerformed(MotionEvent e, TouchInfo ti) {
					listDialog.dismiss();
				}
			});
			listView.setTouchActionListener(TouchGesture.SWIPE_RIGHT, new TouchActionListener() {
				public void onTouchActionPerformed(MotionEvent e, TouchInfo ti) {
					if(replaceMode) {
						boolean selected = false;
						// Position 0 is the select-all row, so the scan starts at 1.
						for(int i = 1; i < matches.size(); i++) {
							if(matches.get(i).isMultiSelected()) {
								selected = true;
								break;
							}
						}
						
						if(selected) {
							//提示是否替换
							ConfirmDialog.open(UniversalEditer.this, "确定要替换吗?", new onResultListener() {
								@Override
								public void onResult(boolean ok) {
									if(ok) {
										// The matches are in ascending order, and each replacement
										// moves later offsets by the length difference. Example:
										// replacing "ab" with "xyz" at offsets 2 and 8 sets offset
										// to 1, so the second replacement covers 9 to 11.
										int offset = 0;
										for(int i = 1; i < matches.size(); i++) {
											CommandItem match = matches.get(i);
											if(match.isMultiSelected()) {
												int pos = match.cmdStrId + offset;
												//替换成新的文字
												int end = pos + findText.length();
												editText.getText().replace(pos, end, replaceText);
												offset += replaceText.length() - findText.length();
											}
										}
										Speaker.getInstance().speakNow("已替换");
										
										String text = editText.getText().toString();
										UndoHistory.getInstance().pushState(text, editText.getSelectionStart());
										listDialog.dismiss();
									}
								}
							});
						}
					}
				}
			});

			int listTheme = Settings.System.getInt(getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
			if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
				listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg);
				listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider));
				listView.setDividerHeight(1);
			} else if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
				listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg_2);
				listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider_2));
				listView.setDividerHeight(1);
			}

			listView.setExtendsTouchFormActivity(false);
			
			
			// Inserting the header at index 0 moves every match down by one position, so list
			// positions and the loops starting at 1 line up.
			matches.add(0, new CommandItem(0, "全部选中") {
				protected String getItem() {
					return isMultiSelected() ? "取消全部选中" : "全部选中";
				}
				
				protected String getSpeakString() {
					return getItem();
				}
			});
			listView.setItemsData((List) matches);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final CommandItem item = matches.get(position);
					// In replace mode a tap toggles selection and keeps the list open. Row 0 sets
					// every row, and another row updates the header to show whether all rows are
					// now selected.
					if(replaceMode) {
						boolean selected = !item.isMultiSelected();
						item.setMultiSelected(selected);
						
						if(position == 0) {
							for(int i = 1; i < matches.size(); i++) {
								matches.get(i).setMultiSelected(selected);
							}
							Speaker.getInstance().speak(selected ? "已全部选中" : "已取消全部选中");
						} else {
							Speaker.getInstance().speak((selected ? "已选中" : "取消选中") + item.cmdStr + "," + item.cmdDes);
							if(selected) {
								boolean all = true;
								for(int i = 1; i < matches.size(); i++) {
									if(!matches.get(i).isMultiSelected()) {
										all = false;
										break;
									}
								}
								
								matches.get(0).setMultiSelected(all);
							} else {
								matches.get(0).setMultiSelected(false);
							}
						}
						
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						return;
					} else {
						// In find mode a tap moves the cursor after the match, and the dismiss
						// below then commits and finishes.
						BaseGestureHandler.clearSelectionState();
						//定位光标到matches item的位置
						int pos = item.cmdStrId + findText.length();
						editText.setSelection(pos, pos);
						Speaker.getInstance().speakNow("光标已定位到" + item.cmdStr);
					}
					
					listDialog.dismiss();
				}
			});
			
			listDialog.show();
		}
	}
}
