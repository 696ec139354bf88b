/*
 * Single-field editor for one phrase, started for a result with optional starting text. Releasing
 * the soft-right key returns the text as "result_value" with RESULT_OK and refuses empty input.
 * Back exits without a result unless the text differs from the starting text. In that case a
 * DialogActivity confirmation opens with request code 1, and a RESULT_OK from it finishes this
 * screen.
 */
package com.elvator.inputmethod.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.common.DialogActivity;
import com.elvator.common.Speaker;
import com.elvator.common.TouchFormActivity;
import com.elvator.inputmethod.tv.R;

public class CommonphrasesInput extends TouchFormActivity {
	private EditText contentEdit = null;
	/**
	 * Set to "" in onCreate when no starting text was passed, so the back-press comparison never
	 * sees null.
	 */
	private String defaultContent = null;

	private String getInputText() {
		return contentEdit.getText().toString();
	}

	public static void start(Activity parent, String defaultContent, int requestCode) {
		Intent intent = new Intent(parent, CommonphrasesInput.class);
		if (defaultContent != null) {
			intent.putExtra("default_content", defaultContent);
		}
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the discard confirmation; any other outcome keeps the editor open with its
		// text.
		if (requestCode == 1 && resultCode == RESULT_OK)
			finish();
	}

	@Override
	public void onBackPressed() {
		// Example: started with no text and the field left empty, "" equals "" so back exits at
		// once.
		if (!getInputText().equals(defaultContent)) {
			Intent intent = new Intent(this, DialogActivity.class);
			intent.putExtra("PromptString", "确定要放弃您所做的修改吗？");
			startActivityForResult(intent, 1);
		} else {
			super.onBackPressed();
			Speaker.getInstance().say("返回");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commonphrases_input);
		mEnterString = getString(R.string.input_prompt);
		mContextHelpString = mEnterString;

		contentEdit = findViewById(R.id.content);
		defaultContent = getIntent().getStringExtra("default_content");
		if (defaultContent == null)
			defaultContent = "";
		contentEdit.setText(defaultContent);
		contentEdit.requestFocus();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
			String content = getInputText();
			// Empty text is answered by speaking the error together with the entry prompt, and the
			// screen stays open.
			if (TextUtils.isEmpty(content)) {
				Speaker.getInstance().speak("常用短语内容不能为空，" + mEnterString);
			} else {
				Intent intent = new Intent();
				intent.putExtra("result_value", content);
				CommonphrasesInput.this.setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Speaker.getInstance().speak(mEnterString);
	}
}
