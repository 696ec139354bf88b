/*
 * Handles clicks in the mode submenu shared by quanpin and shuangpin. It stores the owner's
 * selectedMethod (1 or 2) as "Inputmethod" and maps the row's string id to a "ChineseInputmode"
 * number, then speaks success and goes back. KeyboardSettingsFragment.describeChineseInputMode
 * decodes the same numbers.
 */
package com.elvator.inputmethod.activities;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;

class InputModeClickListener
  implements AdapterView.OnItemClickListener
{
  final ChineseInputMethodFragment owner;
  
  InputModeClickListener(ChineseInputMethodFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Speaker.getInstance().putInt("Inputmethod", this.owner.selectedMethod);
    // For example, the intelligent touch row stores 5 and the fixed intelligent row stores 7,
    // while the touch and touch_26 rows both store 0.
    switch (((CommandItem)this.owner.mActivity.mItemList.get(position)).cmdStrId)
    {
    default: 
      break;
    case R.string.input_mode_full_keyboard: 
      Speaker.getInstance().putInt("ChineseInputmode", 2);
      break;
    case R.string.input_mode_touch: 
    case R.string.input_mode_touch_26: 
      Speaker.getInstance().putInt("ChineseInputmode", 0);
      break;
    case R.string.input_mode_touch_intelligent: 
      Speaker.getInstance().putInt("ChineseInputmode", 5);
      break;
    case R.string.hand_writing_alpha: 
      Speaker.getInstance().putInt("ChineseInputmode", 3);
      break;
    case R.string.input_mode_fixed_intelligent: 
      Speaker.getInstance().putInt("ChineseInputmode", 7);
    }
    Speaker.getInstance().speak("设置成功");
    this.owner.mActivity.notifyBackToPreviousLevel(this.owner.mActivity, 2);
  }
}
