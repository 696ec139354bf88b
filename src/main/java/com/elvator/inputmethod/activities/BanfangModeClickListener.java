/*
 * When a row of the Banfang mode submenu is clicked, stores the owner's selectedMethod under
 * "Inputmethod" and maps the row's string id to a "BFChineseInputmode" number: touch 0,
 * handwriting number 1, fixed keyboard 2. It then speaks a confirmation and steps back up the menu
 * levels.
 */
package com.elvator.inputmethod.activities;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;

class BanfangModeClickListener
  implements AdapterView.OnItemClickListener
{
  final ChineseInputMethodFragment owner;
  
  BanfangModeClickListener(ChineseInputMethodFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // This is written before the switch, so a row with no matching case still saves the method.
    Speaker.getInstance().putInt("Inputmethod", this.owner.selectedMethod);
    switch (((CommandItem)this.owner.mActivity.mItemList.get(position)).cmdStrId)
    {
    default: 
      break;
    case R.string.input_mode_touch: 
      Speaker.getInstance().putInt("BFChineseInputmode", 0);
      break;
    case R.string.input_mode_fixed_keyboard: 
      Speaker.getInstance().putInt("BFChineseInputmode", 2);
      break;
    case R.string.hand_writing_number: 
      Speaker.getInstance().putInt("BFChineseInputmode", 1);
    }
    Speaker.getInstance().speak("设置成功");
    this.owner.mActivity.notifyBackToPreviousLevel(this.owner.mActivity, 2);
  }
}
