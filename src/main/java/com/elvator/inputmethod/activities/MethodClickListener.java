/*
 * Handles clicks in the traditional manwen submenu by storing "Inputmethod" directly, as 5 for the
 * 6p row or 3 for handwriting, without reading selectedMethod. It then speaks success and goes
 * back.
 */
package com.elvator.inputmethod.activities;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;

class MethodClickListener
  implements AdapterView.OnItemClickListener
{
  final ChineseInputMethodFragment owner;
  
  MethodClickListener(ChineseInputMethodFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // A row with no case stores nothing but still confirms and returns.
    switch (((CommandItem)this.owner.mActivity.mItemList.get(position)).cmdStrId)
    {
    default: 
      break;
    case R.string.input_method_6p: 
      Speaker.getInstance().putInt("Inputmethod", 5);
      break;
    case R.string.hand_writing_mangwen: 
      Speaker.getInstance().putInt("Inputmethod", 3);
    }
    Speaker.getInstance().speak("设置成功");
    this.owner.mActivity.notifyBackToPreviousLevel(this.owner.mActivity, 2);
  }
}
