/*
 * Shows the keyboard settings screen: four input mode rows built from ListItemSpec objects and,
 * inserted second, a Chinese input method row whose description is decoded from stored numbers.
 * Clicking a mode row calls its spec's show, and clicking the Chinese row enters
 * ChineseInputMethodFragment. That fragment's listeners write the "Inputmethod",
 * "ChineseInputmode" and "BFChineseInputmode" numbers that describeInputMethod and
 * describeChineseInputMode read back.
 */
package com.elvator.inputmethod.activities;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.tv.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class KeyboardSettingsFragment
  extends CommonListFragment
{
  /**
   * The label and value arrays are passed in parallel with equal lengths, four each here. The
   * values are not in label order; for example, hand_writing_mangwen sits third alongside value 4.
   */
  ListItemSpec alphaModeSetting = new ListItemSpec(R.string.alpha_input_mode, 1, 2, "AlphaInputmode", new int[] { R.string.input_mode_touch, R.string.input_mode_fixed_keyboard, R.string.hand_writing_mangwen, R.string.hand_writing_alpha }, new int[] { 0, 2, 4, 3 }, null, R.string.alpha_input_mode_set_w, "");
  int[] modeTitleIds = { R.string.number_input_mode, R.string.alpha_input_mode, R.string.symbol_input_mode, R.string.extension_input_mode };
  
  ListItemSpec numberModeSetting = new ListItemSpec(R.string.number_input_mode, 1, 2, "Inputmode", new int[] { R.string.input_mode_touch, R.string.hand_writing_number, R.string.hand_writing_mangwen, R.string.input_mode_fixed_keyboard }, new int[] { 0, 1, 4, 2 }, null, R.string.numberinputmodeset_w, "");
  ListItemSpec symbolModeSetting = new ListItemSpec(R.string.symbol_input_mode, 1, 2, "SymbolInputmode", new int[] { R.string.input_mode_touch, R.string.input_mode_fixed_keyboard, R.string.hand_writing_puncture }, new int[] { 0, 2, 1 }, null, R.string.symbol_input_mode_set_w, "");
  
  KeyboardSettingsFragment(InputMethodSettingsFragment parent, CommonListActivity activity)
  {
    super(activity);
  }
  
  private String describeChineseInputMode()
  {
    // With nothing stored, the default depends on CommonUtils.prefersFixedIntelligentInput(): 7,
    // fixed intelligent, when it returns true, or else 2, full keyboard. Values with no case give
    // null.
    int value = Speaker.getInstance().getInt("ChineseInputmode", CommonUtils.prefersFixedIntelligentInput() ? 7 : 2);
    switch (value)
    {
    default: 
      return null;
    case 0: 
      // Value 0 is shared by two touch rows, so the label depends on the method: quanpin (1, also
      // the default) shows touch_26 and any other method shows touch.
      value = Speaker.getInstance().getInt("Inputmethod", 1);
      if (value == 1) {
        return this.mActivity.getString(R.string.input_mode_touch_26);
      }
      return this.mActivity.getString(R.string.input_mode_touch);
    case 5: 
      return this.mActivity.getString(R.string.input_mode_touch_intelligent);
    case 7: 
      return this.mActivity.getString(R.string.input_mode_fixed_intelligent);
    case 2: 
      return this.mActivity.getString(R.string.input_mode_full_keyboard);
    case 3: 
      return this.mActivity.getString(R.string.hand_writing_alpha);
    }
  }
  
  private String describeInputMethod()
  {
    // Decodes the method number: 0 banfang, 1 quanpin, 2 shuangpin, 3 and 5 the two manwen modes,
    // and 4 zhuyin. With nothing stored it reads as 1, quanpin.
    switch (Speaker.getInstance().getInt("Inputmethod", 1))
    {
    case 0: 
      // Banfang's mode defaults to 2, so an unset value reads as banfang with the fixed keyboard.
      switch (Speaker.getInstance().getInt("BFChineseInputmode", 2))
      {
      default: 
        return null;
      case 0: 
        return this.mActivity.getString(R.string.input_method_banfang) + "," + this.mActivity.getString(R.string.input_mode_touch);
      case 1: 
        return this.mActivity.getString(R.string.input_method_banfang) + "," + this.mActivity.getString(R.string.hand_writing_number);
      case 2: 
        return this.mActivity.getString(R.string.input_method_banfang) + "," + this.mActivity.getString(R.string.input_mode_fixed_keyboard);
      }
    case 1: 
      // For example, method 2 with ChineseInputmode 5 gives the shuangpin label, a comma and the
      // intelligent touch label.
      return this.mActivity.getString(R.string.input_method_quanpin) + "," + describeChineseInputMode();
    case 2: 
      return this.mActivity.getString(R.string.input_method_shuangpin) + "," + describeChineseInputMode();
    case 3: 
      return this.mActivity.getString(R.string.input_method_triditional_manwen) + "," + this.mActivity.getString(R.string.hand_writing_mangwen);
    case 5: 
      return this.mActivity.getString(R.string.input_method_triditional_manwen) + "," + this.mActivity.getString(R.string.input_method_6p);
    case 4: 
      return this.mActivity.getString(R.string.input_method_zhuyin);
    default: 
      return null;
    }
  }
  
  private void openChineseInputMethodList()
  {
    this.mActivity.enter(new ChineseInputMethodFragment(this, this.mActivity));
  }
  
  @Override
  public void fillListView(List<ListItem> list)
  {
    ListItemSpec.buildItems(this.mActivity, this.modeTitleIds, this.modeSettings);
    // The Chinese input method entry goes right after the number input mode
    list.add(1, new CommandItem(R.string.chinese_input_method, this.mActivity.getString(R.string.chinese_input_method), describeInputMethod()));
  }
  
  @Override
  public String getPromptText()
  {
    return "键盘设置界面";
  }
  
  @Override
  public void onCmdItemClicked(CommandItem item)
  {
    switch (item.cmdStrId)
    {
    default: 
      return;
    case R.string.number_input_mode: 
      this.numberModeSetting.show(this.mActivity);
      return;
    case R.string.chinese_input_method: 
      openChineseInputMethodList();
      return;
    case R.string.alpha_input_mode: 
      this.alphaModeSetting.show(this.mActivity);
      return;
    case R.string.symbol_input_mode: 
      this.symbolModeSetting.show(this.mActivity);
      return;
    case R.string.extension_input_mode: 
      this.extensionModeSetting.show(this.mActivity);
      return;
    }
  }
  
  ListItemSpec extensionModeSetting = new ListItemSpec(R.string.extension_input_mode, 1, 2, "NavigationInputmode", new int[] { R.string.input_mode_touch, R.string.input_mode_fixed_keyboard, R.string.hand_writing_number, R.string.hand_writing_mangwen }, new int[] { 0, 2, 6, 4 }, null, R.string.extension_input_mode_set_w, "");
  /**
   * This must come after all four spec fields because instance initializers run in textual order;
   * placed earlier, it would hold null for any spec not yet built. Its order matches modeTitleIds.
   */
  ListItemSpec[] modeSettings = { this.numberModeSetting, this.alphaModeSetting, this.symbolModeSetting, this.extensionModeSetting };
}
