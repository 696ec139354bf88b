/*
 * Shows the in-voice engine choices as a spoken list, saves the picked engine through the shared
 * InVoicePreference, then either returns or opens a deeper settings list. Each item's command id
 * is the enum ordinal, so onCmdItemClicked maps a click back with values()[id]. Single and double
 * voice open InVoiceSettingFragment. ThirdVoice first lists the installed platform engines and
 * saves only once one is picked.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class InVoiceEngineSettingsFragment extends CommonListFragment {

	/**
	 * Every child fragment opened from here gets this same instance, so settings made further down
	 * the flow land in the same store.
	 */
	private final InVoicePreference inVoicePreference;

	public InVoiceEngineSettingsFragment(CommonListActivity activity) {
		super(activity);
		inVoicePreference = new InVoicePreference(activity);
	}
	
	public InVoiceEngineSettingsFragment(CommonListActivity activity, InVoicePreference inVoicePreference) {
		super(activity);
		this.inVoicePreference = inVoicePreference;
	}
	
	/**
	 * In the double voice sub-list, the Chinese item opens InVoiceSettingFragment with mode 1 and
	 * the English item with mode 2, both on the same preference.
	 */
	private void enterDoubleVoiceFragment() {
		mActivity.enter(new CommonListFragment(mActivity) {

			@Override
			public void fillListView(List<ListItem> listItems) {
				listItems.add(new CommandItem(0, "中文发音设置"));
				listItems.add(new CommandItem(1, "英文发音设置"));
			}

			@Override
			public String getPromptText() {
				return "双语音发音设置界面";
			}

			@Override
			public void onCmdItemClicked(CommandItem ci) {
				switch (ci.cmdStrId) {
					case 0:
						mActivity.enter(new InVoiceSettingFragment(mActivity, inVoicePreference, 1));
						break;
					case 1:
						mActivity.enter(new InVoiceSettingFragment(mActivity, inVoicePreference, 2));
						break;
					default:
						break;
				}
			}
		});
	}

	private void enterThirdVoiceEngineFragment() {
		// This short-lived TextToSpeech instance exists only to read the installed engine list and
		// is shut down at once, so no init listener is passed.
		final TextToSpeech tts = new TextToSpeech(mActivity, null);
		final List<TextToSpeech.EngineInfo> engineInfos = tts.getEngines();
		tts.shutdown();
		
		if (Fusion.isEmpty(engineInfos)) {
			Fusion.syncTTS("您手机上未安装语音库");
			return;
		}
		
		mActivity.enter(new CommonListFragment(mActivity) {

			@Override
			public void fillListView(List<ListItem> listItems) {
				for (int i = 0; i < engineInfos.size(); i++) {
					TextToSpeech.EngineInfo ei = engineInfos.get(i);
					listItems.add(new CommandItem(i, ei.label) {

						@Override
						public boolean isSwitchable() {
							return true;
						}
						
					});
				}
				
			}

			@Override
			public String getPromptText() {
				return "语音库选择界面，请选择要使用的语音库";
			}

			@Override
			public void onCmdItemClicked(CommandItem ci) {
				// The command id is the index into engineInfos, so it maps back to the clicked
				// engine; its package name is stored along with the ThirdVoice ordinal.
				TextToSpeech.EngineInfo ei = engineInfos.get(ci.cmdStrId);
				inVoicePreference.setInVoiceEngine(InVoiceEngine.ThirdVoice, ei.name);
				
				Fusion.syncForceTTS("设置成功");
				mActivity.notifyBackToPreviousLevel(mActivity, 2);
			}
		});
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		InVoiceEngine[] engines = InVoiceEngine.values();
		for(int i = 0; i < engines.length; i++) {
			InVoiceEngine inVoiceEngine = engines[i];
			// Off is hidden when the preference disallows it, but ids still use the ordinal i, so
			// skipping it does not shift the mapping used on click.
			if (inVoiceEngine == InVoiceEngine.Off && !inVoicePreference.isOffEnable()) {
				continue;
			}
			
			listItems.add(new CommandItem(i, inVoiceEngine.getName()) {
				
				@Override
				@JSONField(serialize = false)
				public String getDetailedIntro() {
					return inVoiceEngine.getDesc();
				}
			});
		}
	}
	
	@Override
	public String getPromptText() {
		return "语音设置列表界面";
	}
	
	@Override
	public void onCmdItemClicked(CommandItem item) {
		InVoiceEngine inVoiceEngine = InVoiceEngine.values()[item.cmdStrId];
		switch (inVoiceEngine) {
			case FollowDMVoice:
			case Off:
				inVoicePreference.setInVoiceEngine(inVoiceEngine);
				Fusion.syncForceTTS("设置成功");
				mActivity.back();
				break;
			case SingleVoice:
				inVoicePreference.setInVoiceEngine(inVoiceEngine);
				mActivity.enter(new InVoiceSettingFragment(mActivity, inVoicePreference));
				break;
			case DoubleVoice:
				inVoicePreference.setInVoiceEngine(inVoiceEngine);
				enterDoubleVoiceFragment();
				break;
			// Nothing is saved here; the engine is stored only after one is chosen in the next
			// list, so backing out keeps the old setting.
			case ThirdVoice:
				enterThirdVoiceEngineFragment();
				break;
		}
	}
}
