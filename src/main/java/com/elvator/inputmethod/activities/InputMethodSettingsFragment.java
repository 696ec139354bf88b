/*
 * Builds the top-level input method settings menu and each nested settings screen as an anonymous
 * CommonListFragment entered through mActivity.enter. Most settings live in the Speaker
 * singleton's key-value store: fillListView reads a key to label a row, and onCmdItemClicked
 * writes the key back, speaks the new state and refreshes the row. The helpers toggleChoiceSetting
 * and toggleBooleanSetting carry out that read, flip, write, speak and refresh cycle for
 * two-valued settings. Settings with more values go to ListItemSpec.show or to a further submenu.
 * Each handled top-level click first logs an analytics event.
 */
package com.elvator.inputmethod.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceEngine;
import com.elvator.inputmethod.VoiceEngineRegistry;
import com.elvator.inputmethod.tv.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class InputMethodSettingsFragment
  extends CommonListFragment
{
  public InputMethodSettingsFragment(CommonListActivity activity)
  {
    super(activity);
  }
  
  /**
   * Opens a two-row screen whose rows use plain ids 0 and 1 rather than string resources. Both
   * keys default to true here and in the toggle call, so the shown state and the toggled state
   * agree for an unset key.
   */
  private void showAlphaExplainSettings()
  {
    this.mActivity.enter(new CommonListFragment(this.mActivity)
    {
      @Override
      public void fillListView(List<ListItem> list)
      {
        String title = "大小写提示";
        String state = Speaker.getInstance().getBoolean("ExplainAlphaCaseSensitive", true) ? "开启" : "关闭";
        list.add(new CommandItem(0, title, state));
        title = "字母序号";
        state = Speaker.getInstance().getBoolean("ExplainAlphaIndex", true) ? "开启" : "关闭";
        list.add(new CommandItem(1, title, state));
      }
      
      @Override
      public String getPromptText()
      {
        return "英文字母播报方式设置界面";
      }
      
      @Override
      public void onCmdItemClicked(CommandItem item)
      {
        // Any id other than 0 selects the index key.
        String key = item.cmdStrId == 0 ? "ExplainAlphaCaseSensitive" : "ExplainAlphaIndex";
        InputMethodSettingsFragment.this.toggleBooleanSetting(key, true, this, item);
      }
    });
  }
  
  // Switches a two-valued setting to whichever value is not the first one stored
  private void toggleChoiceSetting(String key, int defaultIndex, int[] values, int[] labels, CommonListFragment fragment, CommandItem item)
  {
    // Example with CandidateSelectMode (defaultIndex 1, values {1, 2}): with nothing stored,
    // current is 2, which differs from values[0], so next is 0 and 1 is stored with the slide
    // label. A second click finds 1, which equals values[0], so 2 is stored again. Any stored
    // value other than values[0] flips to values[0].
    int current = Speaker.getInstance().getInt(key, values[defaultIndex]);
    int next = 0;
    if (current == values[0]) {
      next = 1;
    }
    Speaker.getInstance().putInt(key, values[next]);
    item.cmdDes = fragment.getActivity().getString(labels[next]);
    // The spoken text and the row description both come from labels[next], so labels must line up
    // with values by index.
    Speaker.getInstance().speak("切换为" + item.cmdDes);
    fragment.refreshModel();
  }
  
  private void toggleBooleanSetting(String key, boolean defaultValue, CommonListFragment fragment, CommandItem item)
  {
    // The key is read with the caller's default, so an unset key flips away from that default. The
    // label is chosen from the old value, so a true that is now stored as false shows the close
    // text.
    boolean current = Speaker.getInstance().getBoolean(key, defaultValue);
    Speaker.getInstance().putBoolean(key, !current);
    item.cmdDes = fragment.getActivity().getString(current ? R.string.close : R.string.open);
    Speaker.getInstance().speak("已" + item.cmdDes);
    // cmdDes is set before refreshModel, so the redrawn row shows the new state.
    fragment.refreshModel();
    Speaker.getInstance().commit();
  }
  
  private void showKeyboardSettings()
  {
    this.mActivity.enter(new KeyboardSettingsFragment(this, this.mActivity));
  }
  
  /**
   * The screen keeps its own distance tables, two distance specs and the listener and row filler
   * for the key-visibility submenu as fields of the anonymous fragment.
   */
  private void showOtherSettings()
  {
    this.mActivity.enter(new CommonListFragment(this.mActivity)
    {
      // The label at index i names distance value i + 1, matching distanceValues.
      private final int[] distanceLabels = { R.string.extrasmall_distance, R.string.small_distance, R.string.mid_distance, R.string.big_distance, R.string.extrabig_distance };
      private final int[] distanceValues = { 1, 2, 3, 4, 5 };
      ListItemSpec alphaDistanceSpec = new ListItemSpec(R.string.alpha_select_distance, 1, 2, "AlphaSelectionDistance", this.distanceLabels, this.distanceValues, null, R.string.alpha_select_distance_w, "");
      // Rebuilds the key-visibility rows from scratch, reading each Draw* key for its shown or
      // hidden state. DrawDelete defaults to false and the other four keys to true; the click
      // handler below uses the same defaults, so the shown state and the toggled state agree.
      ListTouchFormActivity.ItemListFiller itemListUpdater = new ListTouchFormActivity.ItemListFiller()
      {
        @Override
        public void doSomethingWithItemList()
        {
          // Clearing first stops repeated calls, one after each click, from appending duplicate
          // rows.
          mActivity.mItemList.clear();
          String state = mActivity.getString(Speaker.getInstance().getBoolean("DrawDelete", false) ? R.string.show : R.string.hidden);
          mActivity.mItemList.add(new CommandItem(R.string.hidden_delete, mActivity.getString(R.string.hidden_delete), state));
          state = mActivity.getString(Speaker.getInstance().getBoolean("DrawSpace", true) ? R.string.show : R.string.hidden);
          mActivity.mItemList.add(new CommandItem(R.string.hidden_space, mActivity.getString(R.string.hidden_space), state));
          state = mActivity.getString(Speaker.getInstance().getBoolean("DrawEnter", true) ? R.string.show : R.string.hidden);
          mActivity.mItemList.add(new CommandItem(R.string.hidden_enter, mActivity.getString(R.string.hidden_enter), state));
          state = mActivity.getString(Speaker.getInstance().getBoolean("DrawLeftRight", true) ? R.string.show : R.string.hidden);
          mActivity.mItemList.add(new CommandItem(R.string.hidden_left_right, mActivity.getString(R.string.hidden_left_right), state));
          state = mActivity.getString(Speaker.getInstance().getBoolean("DrawEmotion", true) ? R.string.show : R.string.hidden);
          mActivity.mItemList.add(new CommandItem(R.string.hidden_emotion, mActivity.getString(R.string.hidden_emotion), state));
        }
      };
      // Each handled row flips its Draw* key, speaks the result, commits, rebuilds the rows and
      // then notifies the adapter. An unknown id returns before the adapter is notified.
      AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // position indexes mItemList as the updater built it, but the switch goes by cmdStrId,
          // so the row order does not matter here.
          switch (((CommandItem) mActivity.mItemList.get(position)).cmdStrId)
          {
          case R.string.hidden_delete:
            if (Speaker.getInstance().getBoolean("DrawDelete", false)) {
              Speaker.getInstance().putBoolean("DrawDelete", false);
              Speaker.getInstance().speak("已隐藏删除键");
            } else {
              Speaker.getInstance().putBoolean("DrawDelete", true);
              Speaker.getInstance().speak("已显示删除键");
            }
            Speaker.getInstance().commit();
            itemListUpdater.doSomethingWithItemList();
            break;
          case R.string.hidden_emotion:
            if (Speaker.getInstance().getBoolean("DrawEmotion", true)) {
              Speaker.getInstance().putBoolean("DrawEmotion", false);
              Speaker.getInstance().speak("已隐藏QQ或微信表情按钮");
            } else {
              Speaker.getInstance().putBoolean("DrawEmotion", true);
              Speaker.getInstance().speak("已显示QQ或微信表情按钮");
            }
            Speaker.getInstance().commit();
            itemListUpdater.doSomethingWithItemList();
            break;
          case R.string.hidden_enter:
            if (Speaker.getInstance().getBoolean("DrawEnter", true)) {
              Speaker.getInstance().putBoolean("DrawEnter", false);
              Speaker.getInstance().speak("已隐藏回车键");
            } else {
              Speaker.getInstance().putBoolean("DrawEnter", true);
              Speaker.getInstance().speak("已显示回车键");
            }
            Speaker.getInstance().commit();
            itemListUpdater.doSomethingWithItemList();
            break;
          case R.string.hidden_left_right:
            if (Speaker.getInstance().getBoolean("DrawLeftRight", true)) {
              Speaker.getInstance().putBoolean("DrawLeftRight", false);
              Speaker.getInstance().speak("已隐藏左移右移键");
            } else {
              Speaker.getInstance().putBoolean("DrawLeftRight", true);
              Speaker.getInstance().speak("已显示左移右移键");
            }
            Speaker.getInstance().commit();
            itemListUpdater.doSomethingWithItemList();
            break;
          case R.string.hidden_space:
            if (Speaker.getInstance().getBoolean("DrawSpace", true)) {
              Speaker.getInstance().putBoolean("DrawSpace", false);
              Speaker.getInstance().speak("已隐藏空格键");
            } else {
              Speaker.getInstance().putBoolean("DrawSpace", true);
              Speaker.getInstance().speak("已显示空格键");
            }
            Speaker.getInstance().commit();
            itemListUpdater.doSomethingWithItemList();
            break;
          default:
            return;
          }
          // This is needed because itemListUpdater replaced the rows in mItemList without any call
          // to the adapter.
          mActivity.mListAdapter.notifyDataSetChanged();
        }
      };
      
      // Auto-open is off by default on a few specific devices
      private boolean defaultFirstOpen()
      {
        return (!"Lenovo_LenovoA588t_LenovoA588t".equals(CommonUtils.getDeviceModel())) && (!"alps_TM1_ratech72_wet_rlk_lca".equals(CommonUtils.getDeviceModel()));
      }
      
      @Override
      public void fillListView(List<ListItem> list)
      {
        // The same defaultFirstOpen() result is passed as the default when toggling, so an unset
        // key is shown and flipped consistently.
        String state = Speaker.getInstance().getBoolean("FirstOpenInputMethod", defaultFirstOpen()) ? "开启" : "关闭";
        list.add(new CommandItem(R.string.autoopeninputmethod, this.mActivity.getString(R.string.autoopeninputmethod), state));
        list.add(new CommandItem(R.string.key_settings, this.mActivity.getString(R.string.key_settings)));
        // Only a stored 2, which is also the default, shows the touch label. Any other value shows
        // slide.
        String candidateMode = this.mActivity.getString(Speaker.getInstance().getInt("CandidateSelectMode", 2) == 2 ? R.string.candidate_select_touch : R.string.candidate_select_slide);
        list.add(new CommandItem(R.string.candidate_mode, this.mActivity.getString(R.string.candidate_mode), candidateMode));
        // A stored distance from 1 to 5 maps to distanceLabels[value - 1]; for example, the
        // default 2 reads small_distance and a stored 4 reads big_distance.
        String distance = this.mActivity.getString(this.distanceLabels[(Speaker.getInstance().getInt("CharacterSelectionDistance", 2) - 1)]);
        list.add(new CommandItem(R.string.character_select_distance, this.mActivity.getString(R.string.character_select_distance), distance));
      }
      
      @Override
      public String getPromptText()
      {
        return "更多设置界面";
      }
      
      @Override
      public void onCmdItemClicked(CommandItem item)
      {
        switch (item.cmdStrId)
        {
        default: 
          return;
        case R.string.autoopeninputmethod: 
          InputMethodSettingsFragment.this.toggleBooleanSetting("FirstOpenInputMethod", defaultFirstOpen(), this, item);
          return;
        case R.string.key_settings: 
          // The key submenu gets no id array. Its rows come from itemListUpdater, passed in both
          // filler positions, and its clicks go to itemClickListener.
          ListTouchFormActivity.LevelInfo levelInfo = new ListTouchFormActivity.LevelInfo(null, this.itemClickListener, this.itemListUpdater, this.itemListUpdater);
          levelInfo.setStrings(this.mActivity.getString(R.string.key_settings), this.mActivity.getString(R.string.key_settings));
          this.mActivity.notifyNewLevelEnter(this.mActivity, levelInfo);
          return;
        case R.string.candidate_mode: 
          // defaultIndex 1 selects value 2, the same default fillListView uses, so an unset
          // setting is both shown and toggled as touch.
          InputMethodSettingsFragment.this.toggleChoiceSetting("CandidateSelectMode", 1, new int[] { 1, 2 }, new int[] { R.string.candidate_select_slide, R.string.candidate_select_touch }, this, item);
          return;
        case R.string.alpha_select_distance: 
          this.alphaDistanceSpec.show(this.mActivity);
          return;
        case R.string.character_select_distance: 
          this.characterDistanceSpec.show(this.mActivity);
          return;
        }
      }
      
      // This field is declared after the methods, but instance field initializers run in textual
      // order, so distanceLabels and distanceValues are already set when this spec is built.
      ListItemSpec characterDistanceSpec = new ListItemSpec(R.string.character_select_distance, 1, 2, "CharacterSelectionDistance", this.distanceLabels, this.distanceValues, null, R.string.character_select_distance_w, "");
    });
  }
  
  private void showPromptSettings()
  {
    // Carry over the letter prompting choice from the per-method setting on first use
    if (Speaker.getInstance().getInt("letter_prompting", -1) == -1)
    {
      // This block runs only while letter_prompting still reads as the -1 default, so once it is
      // stored the user's choice is kept. A missing "Inputmethod" counts as 1, so on a fresh
      // install QPPrompt is copied (its default is 0). Any method other than 1 or 2 gives 0.
      int inputMethod = Speaker.getInstance().getInt("Inputmethod", 1);
      int prompting = 0;
      if (inputMethod == 1) {
        prompting = Speaker.getInstance().getInt("QPPrompt", 0);
      } else if (inputMethod == 2) {
        prompting = Speaker.getInstance().getInt("SPPrompt", 0);
      }
      Speaker.getInstance().putInt("letter_prompting", prompting);
    }
    this.mActivity.enter(new CommonListFragment(this.mActivity)
    {
      // labelIds has seven rows but specs has five. The first five labels match specs by index,
      // while the last two rows open their own submenus instead.
      private int[] labelIds = { R.string.letter_prompting, R.string.mwprompt, R.string.inputsubmiteffect, R.string.speak_for_more_words, R.string.explanationch, R.string.explain_alpha, R.string.explain_symbol };
      private ListItemSpec[] specs = { new ListItemSpec(R.string.letter_prompting, 1, 0, "letter_prompting", new int[] { R.string.promptchinese, R.string.promptalpha }, new int[] { 0, 1 }, null, R.string.letter_prompting_w, ""), new ListItemSpec(R.string.mwprompt, 0, 0, "MWPrompt", new int[] { R.string.open, R.string.close }, null, new boolean[] { true, false }, R.string.mwprompt_w, ""), new ListItemSpec(R.string.inputsubmiteffect, 1, 2, "InputSubmitEffect", new int[] { R.string.speak_effect, R.string.sound_effect }, new int[] { 1, 2 }, null, R.string.inputsubmiteffect_w, ""), new ListItemSpec(R.string.speak_for_more_words, 0, 0, "SpeakDetailForWords", new int[] { R.string.open, R.string.close }, null, new boolean[] { true, false }, R.string.speak_for_more_words_w, ""), new ListItemSpec(R.string.explanationch, 1, 2, "ExplanationChV1", new int[] { R.string.explanationch_all, R.string.explanationch_prompt_only, R.string.explanationch_explain_only }, new int[] { 0, 1, 2 }, null, R.string.explanationch_w, "") };
      
      @Override
      public void fillListView(List<ListItem> list)
      {
        ListItemSpec.buildItems(this.mActivity, this.labelIds, this.specs);
      }
      
      @Override
      public String getPromptText()
      {
        return "提示设置界面";
      }
      
      @Override
      public void onCmdItemClicked(CommandItem item)
      {
        switch (item.cmdStrId)
        {
        default: 
          return;
        case R.string.letter_prompting: 
          // Default index 0 means an unset key counts as 0, the Chinese prompt, so the first click
          // stores 1.
          InputMethodSettingsFragment.this.toggleChoiceSetting("letter_prompting", 0, new int[] { 0, 1 }, new int[] { R.string.promptchinese, R.string.promptalpha }, this, item);
          return;
        case R.string.mwprompt: 
          InputMethodSettingsFragment.this.toggleBooleanSetting("MWPrompt", true, this, item);
          return;
        case R.string.inputsubmiteffect: 
          // With nothing stored the value reads as 2, the sound effect, so the first click stores
          // 1, the speak effect.
          InputMethodSettingsFragment.this.toggleChoiceSetting("InputSubmitEffect", 1, new int[] { 1, 2 }, new int[] { R.string.speak_effect, R.string.sound_effect }, this, item);
          return;
        case R.string.speak_for_more_words: 
          InputMethodSettingsFragment.this.toggleBooleanSetting("SpeakDetailForWords", true, this, item);
          return;
        case R.string.explanationch: 
          // The spec is looked up by the row's position in the list model. explanationch is fifth
          // in labelIds and specs[4] is its spec, so the rows must keep the labelIds order.
          this.specs[getListModel().indexOf(item)].show(this.mActivity);
          return;
        case R.string.explain_alpha: 
          InputMethodSettingsFragment.this.showAlphaExplainSettings();
          return;
        case R.string.explain_symbol: 
          InputMethodSettingsFragment.this.showSymbolExplainSettings();
          return;
        }
      }
    });
  }
  
  private void showSymbolExplainSettings()
  {
    this.mActivity.enter(new CommonListFragment(this.mActivity)
    {
      @Override
      public void fillListView(List<ListItem> list)
      {
        String title = "中英文提示";
        String state = Speaker.getInstance().getBoolean("ExplainSymbolCnEnSensitive", true) ? "开启" : "关闭";
        // This uses the same pattern as the letter screen: ids 0 and 1, with both keys defaulting
        // to true here and in the toggle call.
        list.add(new CommandItem(0, title, state));
        title = "不朗读逗号句号等常用标点";
        state = Speaker.getInstance().getBoolean("NotExplainSymbol", true) ? "开启" : "关闭";
        list.add(new CommandItem(1, title, state));
      }
      
      @Override
      public String getPromptText()
      {
        return "标点符号播报方式设置界面";
      }
      
      @Override
      public void onCmdItemClicked(CommandItem item)
      {
        String key = item.cmdStrId == 0 ? "ExplainSymbolCnEnSensitive" : "NotExplainSymbol";
        InputMethodSettingsFragment.this.toggleBooleanSetting(key, true, this, item);
      }
    });
  }
  
  /**
   * Opens the voice input screen. Its language row leads to one more submenu, so two levels of
   * anonymous fragments are nested here.
   */
  private void showVoiceInputSettings()
  {
    this.mActivity.enter(new CommonListFragment(this.mActivity)
    {
      // labels is indexed by the stored MscLanguage number: 0 mandarin, 1 cantonese, 2 henan, 3
      // english, 4 sichuan, the same numbers the language submenu writes. Besides returning a
      // label, the method may rewrite the stored value, so showing this screen can change the
      // setting.
      private int getMscLanguageLabel(VoiceEngine engine)
      {
        int[] labels = { R.string.msc_mandarin, R.string.msc_cantonese, R.string.msc_henan, R.string.msc_english, R.string.msc_sichuan };
        int index = 0;
        int stored = Speaker.getInstance().getInt("MscLanguage", 0);
        switch (engine)
        {
        case IFLY:
          // Sichuanese is not offered in the language list; reset to Mandarin
          if (stored == 4)
          {
            // index stays 0 on this path, so the row shows mandarin, matching the value just
            // stored.
            Speaker.getInstance().putInt("MscLanguage", 0);
            break;
          }
          index = stored;
          break;
        case HUAWEI:
          // Huawei voice input only supports Mandarin
          Speaker.getInstance().putInt("MscLanguage", 0);
          // index is not changed on this path, so mandarin is shown whatever was stored before.
          break;
        default:
          // Other engines use the stored number as it is; for example, a stored 3 shows english.
          index = stored;
          break;
        }
        return labels[index];
      }
      
      private void openMscLanguageSettings()
      {
        // For the HUAWEI engine the language submenu is never entered; only the announcement is
        // made.
        if (VoiceEngineRegistry.getCurrentEngine(getActivity()) == VoiceEngine.HUAWEI)
        {
          Speaker.getInstance().announce("华为语音仅支持普通话!");
          return;
        }
        this.mActivity.enter(new CommonListFragment(this.mActivity)
        {
          // This array is in display order, which differs from the stored numbers.
          // onCmdItemClicked maps each id to its number explicitly, so reordering the array does
          // not change what is stored.
          int[] languageIds = { R.string.msc_mandarin, R.string.msc_cantonese, R.string.msc_henan, R.string.msc_sichuan, R.string.msc_english };
          
          @Override
          public void fillListView(List<ListItem> list)
          {
            for (int i = 0; i < this.languageIds.length; i++)
            {
              // The sichuan id is skipped, so the list shows four languages.
              if (this.languageIds[i] != R.string.msc_sichuan) {
                list.add(new CommandItem(this.languageIds[i], this.mActivity.getString(this.languageIds[i])));
              }
            }
          }
          
          @Override
          public String getPromptText()
          {
            return "语音输入语言设置界面";
          }
          
          @Override
          public void onCmdItemClicked(CommandItem item)
          {
            switch (item.cmdStrId)
            {
            case R.string.msc_cantonese: 
              Speaker.getInstance().putInt("MscLanguage", 1);
              break;
            case R.string.msc_english: 
              Speaker.getInstance().putInt("MscLanguage", 3);
              break;
            case R.string.msc_henan: 
              Speaker.getInstance().putInt("MscLanguage", 2);
              break;
            case R.string.msc_mandarin: 
              Speaker.getInstance().putInt("MscLanguage", 0);
              break;
            case R.string.msc_sichuan: 
              Speaker.getInstance().putInt("MscLanguage", 4);
              break;
            default: 
              break;
            }
            // Every click, including an id with no case, reaches this point, so it commits, speaks
            // success and goes back one level.
            Speaker.getInstance().commit();
            Speaker.getInstance().speak("设置成功");
            this.mActivity.notifyBackToPreviousLevel(this.mActivity);
          }
        });
      }
      
      @Override
      public void fillListView(List<ListItem> list)
      {
        // Computing the label may rewrite "MscLanguage" (see getMscLanguageLabel), so this row
        // shows the corrected value.
        int languageLabel = getMscLanguageLabel(VoiceEngineRegistry.getCurrentEngine(getActivity()));
        list.add(new CommandItem(R.string.msc_language, this.mActivity.getString(R.string.msc_language), this.mActivity.getString(languageLabel)));
        int symbolLabel = Speaker.getInstance().getBoolean("MscHasSymbol", true) ? R.string.msc_has_symbol : R.string.msc_no_symbol;
        list.add(new CommandItem(R.string.msc_symbol, this.mActivity.getString(R.string.msc_symbol), this.mActivity.getString(symbolLabel)));
      }
      
      @Override
      public String getPromptText()
      {
        return this.mActivity.getString(R.string.voice_input_w);
      }
      
      @Override
      public void onCmdItemClicked(CommandItem item)
      {
        String description;
        switch (item.cmdStrId)
        {
        default: 
          return;
        case R.string.voice_input_method: 
          // In the evaluation build the click is ignored and the row is not refreshed.
          if (SoftKeyboard.isEvaluationVersion(this.mActivity)) {
            return;
          }
          VoiceEngine currentEngine = VoiceEngineRegistry.getCurrentEngine(getActivity());
          // Any engine other than HUAWEI switches to HUAWEI, and HUAWEI switches to IFLY. The
          // engine's ordinal is what gets stored.
          VoiceEngine nextEngine = VoiceEngine.HUAWEI;
          if (currentEngine == nextEngine) {
            nextEngine = VoiceEngine.IFLY;
          }
          VoiceEngineRegistry.setCurrentEngine(nextEngine.ordinal());
          Speaker.getInstance().speak("已切换为" + nextEngine.getLabel());
          description = nextEngine.getLabel();
          break;
        case R.string.msc_language: 
          openMscLanguageSettings();
          return;
        case R.string.msc_symbol: 
          if (Speaker.getInstance().getBoolean("MscHasSymbol", true))
          {
            Speaker.getInstance().putBoolean("MscHasSymbol", false);
            Speaker.getInstance().speak("已切换为无标点符号");
          }
          else
          {
            Speaker.getInstance().putBoolean("MscHasSymbol", true);
            Speaker.getInstance().speak("已切换为有标点符号");
          }
          // The label is read back after the write, so it shows the new state.
          description = this.mActivity.getString(Speaker.getInstance().getBoolean("MscHasSymbol", true) ? R.string.msc_has_symbol : R.string.msc_no_symbol);
          break;
        }
        // Both handled branches reach this point with description set; every other case has
        // already returned.
        item.cmdDes = description;
        refreshModel();
      }
    });
  }
  
  @Override
  public void fillListView(List<ListItem> list)
  {
    list.add(new CommandItem(R.string.ime_keyboard_settings, this.mActivity.getString(R.string.ime_keyboard_settings)));
    list.add(new CommandItem(R.string.ime_prompt_settings, this.mActivity.getString(R.string.ime_prompt_settings)));
    // Only the voice input row carries a state: the current engine's label.
    VoiceEngine voiceEngine = VoiceEngineRegistry.getCurrentEngine(getActivity());
    list.add(new CommandItem(R.string.ime_voice_input_settings, this.mActivity.getString(R.string.ime_voice_input_settings), voiceEngine.getLabel()));
    list.add(new CommandItem(R.string.ime_commonphrases_settings, this.mActivity.getString(R.string.ime_commonphrases_settings)));
    list.add(new CommandItem(R.string.ime_sougou_settings, this.mActivity.getString(R.string.ime_sougou_settings)));
    list.add(new CommandItem(R.string.ime_other_settings, this.mActivity.getString(R.string.ime_other_settings)));
  }
  
  @Override
  public String getPromptText()
  {
    return "输入法设置界面";
  }
  
  @Override
  public void onCmdItemClicked(CommandItem item)
  {
    switch (item.cmdStrId)
    {
    default: 
      return;
    case R.string.ime_voice_input_settings: 
      // Each handled row logs its own analytics event before acting.
      MobclickAgent.onEvent(this.mActivity, "shurf_3");
      showVoiceInputSettings();
      return;
    case R.string.ime_commonphrases_settings: 
      MobclickAgent.onEvent(this.mActivity, "shurf_4");
      try
      {
        ComponentName name = new ComponentName("com.elvator.inputmethod", "com.elvator.inputmethod.activities.CommonphrasesSettings");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setComponent(name);
        // NEW_TASK starts the activity in a new task, and SINGLE_TOP reuses an instance already at
        // the top rather than stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.mActivity.startActivity(intent);
        return;
      }
      catch (Exception e)
      {
        // Reached when startActivity throws, for example when that package is not installed. The
        // same message is also spoken.
        Toast.makeText(this.mActivity, "您尚未安装新版示例输入法, 请从示例市场上免费下载安装", Toast.LENGTH_LONG).show();
        Speaker.getInstance().speak("您尚未安装新版示例输入法, 请从示例市场上免费下载安装");
        e.printStackTrace();
        return;
      }
    case R.string.ime_keyboard_settings: 
      MobclickAgent.onEvent(this.mActivity, "shurf_1");
      showKeyboardSettings();
      return;
    case R.string.ime_prompt_settings: 
      MobclickAgent.onEvent(this.mActivity, "shurf_2");
      showPromptSettings();
      return;
    case R.string.ime_other_settings: 
      MobclickAgent.onEvent(this.mActivity, "shurf_6");
      showOtherSettings();
      return;
    case R.string.ime_sougou_settings: 
      MobclickAgent.onEvent(this.mActivity, "shurf_5");
      // Unlike the common phrases entry, this starts a class inside this app, so there is no catch
      // around it.
      Intent intent = new Intent(this.mActivity, SettingsLauncher.class);
      this.mActivity.startActivity(intent);
      return;
    }
  }
}
