/*
 * Collects one user-made word and returns it trimmed under the "addword" extra with RESULT_OK when
 * soft-right or DPAD_DOWN is released. DPAD_UP and soft-left close the screen without a result,
 * and blank input is refused with a spoken prompt.
 */
package com.elvator.inputmethod.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.common.Speaker;
import com.elvator.common.TouchFormActivity;
import com.elvator.inputmethod.tv.R;

public class WordAddActivity extends TouchFormActivity{

	private EditText addWordEdit = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.addword);
	    addWordEdit = findViewById(R.id.edit_addword);
        mContextHelpString = "\uff0c该界面是个自造词输入界面，请输入您要增加的自造词";
        mEnterString = getString(R.string.add_new_word) + "界面," + getString(R.string.add_new_word_prompt);
        Speaker.getInstance().say(mEnterString);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(event.getKeyCode()){
	        // DPAD_UP finishes but still passes the event on to super, as every branch here does.
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	this.finish();
				return super.onKeyUp(keyCode, event);
	        case KeyEvent.KEYCODE_SOFT_RIGHT:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
				String text = addWordEdit.getText().toString();
				// Example: "  abc " is returned as "abc", while "   " trims to length 0 and keeps
				// the screen open.
				if(text == null || text.trim().length() <= 0){
					Speaker.getInstance().speak("自造词不能为空,请输入自造词");
					return super.onKeyUp(keyCode, event);
				}
				
				Intent intent = new Intent();
				intent.putExtra("addword", text.trim());
				WordAddActivity.this.setResult(RESULT_OK, intent);
				WordAddActivity.this.finish();
				break;
			case KeyEvent.KEYCODE_SOFT_LEFT:
				WordAddActivity.this.finish();
				break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
