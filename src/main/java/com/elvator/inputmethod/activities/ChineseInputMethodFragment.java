/*
 * Lists the five Chinese input method titles. A click either opens a submenu of modes or, for
 * zhuyin, stores the choice at once. For banfang, quanpin and shuangpin it first sets
 * selectedMethod to 0, 1 or 2 and then enters a level whose click listener reads that field back
 * when a submenu row is clicked, so the field must be set before notifyNewLevelEnter runs. The
 * traditional manwen submenu uses MethodClickListener instead, which writes its own method number.
 */
package com.elvator.inputmethod.activities;

import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class ChineseInputMethodFragment
  extends CommonListFragment
{
  int[] manwenMethodIds = { R.string.hand_writing_mangwen, R.string.input_method_6p };
  int[] chineseModeIds = { R.string.input_mode_touch_26, R.string.input_mode_touch_intelligent, R.string.input_mode_full_keyboard, R.string.input_mode_fixed_intelligent, R.string.hand_writing_alpha };
  /**
   * One listener instance serves both the quanpin and the shuangpin submenu and tells them apart
   * only through selectedMethod at click time.
   */
  private AdapterView.OnItemClickListener itemClickListener = new InputModeClickListener(this);
  int[] methodTitleIds = { R.string.input_method_triditional_manwen, R.string.input_method_banfang, R.string.input_method_quanpin, R.string.input_method_shuangpin, R.string.input_method_zhuyin };
  int[] banfangModeIds = { R.string.input_mode_touch, R.string.hand_writing_number, R.string.input_mode_fixed_keyboard };
  /**
   * Starts at 0. Only the banfang, quanpin and shuangpin branches change it, so after a manwen or
   * zhuyin click it keeps whatever value it had before.
   */
  int selectedMethod = 0;
  
  ChineseInputMethodFragment(KeyboardSettingsFragment parent, CommonListActivity activity)
  {
    super(activity);
  }
  
  @Override
  public void fillListView(List<ListItem> list)
  {
    int[] titleIds = this.methodTitleIds;
    int count = titleIds.length;
    int i = 0;
    while (i < count)
    {
      int titleId = titleIds[i];
      // The string resource id is kept as cmdStrId, which onCmdItemClicked switches on to pick the
      // submenu.
      list.add(new CommandItem(titleId, this.mActivity.getString(titleId)));
      i += 1;
    }
  }
  
  @Override
  public String getPromptText()
  {
    return this.mActivity.getString(R.string.chineseinputmethodset_w);
  }
  
  @Override
  public void onCmdItemClicked(CommandItem item)
  {
    String title;
    String prompt;
    ListTouchFormActivity.LevelInfo levelInfo;
    switch (item.cmdStrId)
    {
    default: 
      return;
    case R.string.input_method_triditional_manwen: 
      // selectedMethod is left unchanged here because MethodClickListener stores "Inputmethod" as
      // 3 or 5 on its own.
      levelInfo = new ListTouchFormActivity.LevelInfo(this.manwenMethodIds, new MethodClickListener(this), null, null);
      title = this.mActivity.getString(R.string.input_method_triditional_manwen_s);
      prompt = this.mActivity.getString(R.string.input_method_triditional_manwen_s);
      break;
    case R.string.input_method_banfang: 
      this.selectedMethod = 0;
      levelInfo = new ListTouchFormActivity.LevelInfo(this.banfangModeIds, new BanfangModeClickListener(this), null, null);
      title = this.mActivity.getString(R.string.input_method_banfang_w);
      prompt = this.mActivity.getString(R.string.input_method_banfang_w);
      break;
    case R.string.input_method_quanpin: 
      this.selectedMethod = 1;
      levelInfo = new ListTouchFormActivity.LevelInfo(this.chineseModeIds, this.itemClickListener, null, null);
      title = this.mActivity.getString(R.string.input_method_quanpin_s);
      prompt = this.mActivity.getString(R.string.input_method_quanpin_s);
      break;
    case R.string.input_method_shuangpin: 
      this.selectedMethod = 2;
      levelInfo = new ListTouchFormActivity.LevelInfo(this.chineseModeIds, this.itemClickListener, null, null);
      title = this.mActivity.getString(R.string.input_method_shuangpin_s);
      prompt = this.mActivity.getString(R.string.input_method_shuangpin_s);
      break;
    case R.string.input_method_zhuyin: 
      // Zhuyin has no submenu. It stores method 4 directly and returns before setStrings and
      // notifyNewLevelEnter are reached.
      Speaker.getInstance().putInt("Inputmethod", 4);
      Speaker.getInstance().speak("设置成功");
      this.mActivity.notifyBackToPreviousLevel(this.mActivity);
      return;
    }
    levelInfo.setStrings(title, prompt);
    this.mActivity.notifyNewLevelEnter(this.mActivity, levelInfo);
  }
}
