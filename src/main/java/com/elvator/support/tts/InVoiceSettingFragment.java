/*
 * Lists one voice's settings and writes each change straight to InVoicePreference, under the
 * single-voice, Chinese or English keys that lang selects. Numeric rows open InVoiceSettingDialog
 * bounded by MINS and MAXS. The role row opens a nested role list, and the engine row, shown only
 * for the single voice, opens the engine level. Every stored change is followed by
 * InVoiceHelper.reloadPrefix and a spoken confirmation.
 */
package com.elvator.support.tts;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.Speaker;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * Voice settings list: the voice role and the seven numeric voice parameters, each stored under the
 * keys of one voice (single voice, or the Chinese or English voice of the double voice). The
 * single-voice list also has the engine entry first.
 */
public class InVoiceSettingFragment extends CommonListFragment {

	/**
	 * Numeric rows use their array index 0 to 7 as their id, so the engine row takes -1 to stay
	 * apart. ROLE is the role's index in every array below.
	 */
	private static final int ID_ENGINE = -1;
	private static final int ROLE = 0;

	// Same order, tags and defaults as InVoiceHelper.reloadPrefix
	private static final String[] NAMES = { "发音人", "语速", "音量", "音调", "数字读法", "单词拼读", "朗读风格", "字间隔" };
	private static final String[] TAGS = { "m", "s", "v", "t", "n", "h", "f", "e" };
	private static final int[] DEFAULTS = { 3, 4, 8, 5, 0, 0, 1, 0 };
	/**
	 * Index 0's min and max are never used, because a click on the role row goes to enterRoleList
	 * instead of the dialog.
	 */
	private static final int[] MINS = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] MAXS = { 0, 10, 10, 10, 2, 1, 2, 5 };

	private final InVoicePreference preference;
	// 0 single voice, 1 Chinese voice, 2 English voice
	private final int lang;

	public InVoiceSettingFragment(CommonListActivity activity, InVoicePreference preference) {
		this(activity, preference, 0);
	}

	public InVoiceSettingFragment(CommonListActivity activity, InVoicePreference preference, int lang) {
		super(activity);
		this.preference = preference;
		this.lang = lang;
	}

	/**
	 * The key names are read on each call, since a host app may remap them.
	 */
	private String[] keys() {
		// Each array follows NAMES order. Any lang other than 1 or 2 gets the single-voice keys.
		InVoicePreference p = preference;
		if (lang == 1) {
			return new String[] { p.PRE_CN_ROLE, p.PRE_CN_SEED, p.PRE_CN_VOLUME, p.PRE_CN_PITCH,
					p.PRE_CN_NUMBER, p.PRE_CN_WORD, p.PRE_CN_STYLE, p.PRE_CN_EFFECT };
		} else if (lang == 2) {
			return new String[] { p.PRE_EN_ROLE, p.PRE_EN_SEED, p.PRE_EN_VOLUME, p.PRE_EN_PITCH,
					p.PRE_EN_NUMBER, p.PRE_EN_WORD, p.PRE_EN_STYLE, p.PRE_EN_EFFECT };
		}
		return new String[] { p.PRE_ROLE, p.PRE_SEED, p.PRE_VOLUME, p.PRE_PITCH,
				p.PRE_NUMBER, p.PRE_WORD, p.PRE_STYLE, p.PRE_EFFECT };
	}

	private String describe(int index) {
		// Shows the stored value, or the row default when none is stored; for example, nothing
		// saved for 语速 shows "4". A role id with no matching InVoiceRoler is shown as the bare
		// number.
		int value = preference.getInt(keys()[index], DEFAULTS[index]);
		if (index == ROLE) {
			InVoiceRoler role = InVoiceRoler.getById(value);
			return role == null ? String.valueOf(value) : role.getName();
		}
		return String.valueOf(value);
	}

	private String describeEngine() {
		InVoiceEngine engine = preference.getInVoiceEngine();
		String thirdName = preference.getThirdTtsName();
		// A third-party engine with a known name reads "第三方语音库,<name>". Otherwise the row shows
		// only the engine name.
		if (engine == InVoiceEngine.ThirdVoice && thirdName != null) {
			return engine.getName() + "," + thirdName;
		}
		return engine.getName();
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		if (lang == 0) {
			listItems.add(new CommandItem(ID_ENGINE, "语音引擎", describeEngine()));
		}
		for (int i = 0; i < NAMES.length; i++) {
			listItems.add(new CommandItem(i, NAMES[i], describe(i)));
		}
	}

	@Override
	public String getPromptText() {
		if (lang == 1) {
			return "中文发音设置界面";
		} else if (lang == 2) {
			return "英文发音设置界面";
		}
		return "语音设置界面";
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		if (item.cmdStrId == ID_ENGINE) {
			mActivity.enter(new InVoiceEngineSettingsFragment(mActivity, preference));
		} else if (item.cmdStrId == ROLE) {
			enterRoleList();
		} else {
			openValueDialog(item);
		}
	}

	private void openValueDialog(final CommandItem item) {
		final int index = item.cmdStrId;
		final String key = keys()[index];
		final InVoiceSettingDialog dialog = new InVoiceSettingDialog(mActivity, TAGS[index],
				NAMES[index], MINS[index], MAXS[index]);
		dialog.setValue(preference.getInt(key, DEFAULTS[index]));
		dialog.setOnResultListener(new FullScreenDialog.onResultListener() {

			@Override
			public void onResult(boolean ok) {
				// Cancel stores nothing. On OK, only this row's description is patched, so
				// refreshModel redraws the list without refilling it.
				if (ok) {
					preference.putInt(key, dialog.getValue());
					InVoiceHelper.reloadPrefix(preference);
					item.cmdDes = String.valueOf(dialog.getValue());
					refreshModel();
					Speaker.getInstance().speak("设置成功");
				}
			}
		});
		dialog.show();
	}

	/**
	 * The English voice offers the roles from CATHERINE on, the others the roles before it. HD
	 * roles are marked unsupported when the companion is too old; picking one only speaks why.
	 */
	private void enterRoleList() {
		// HD support is checked once each time the list opens and written onto each shown role,
		// where the click handler reads it back.
		final boolean hdSupport = InVoiceRoler.isRoleHDSupport(mActivity);
		mActivity.enter(new CommonListFragment(mActivity) {

			@Override
			public void fillListView(List<ListItem> listItems) {
				int english = InVoiceRoler.CATHERINE.ordinal();
				for (final InVoiceRoler role : InVoiceRoler.values()) {
					// Lang 2 keeps the roles at or after CATHERINE's ordinal, and the other voices
					// keep the roles before it.
					if ((lang == 2) != (role.ordinal() >= english)) {
						continue;
					}
					role.setSupport(hdSupport);
					listItems.add(new CommandItem(role.ordinal(), role.getName()) {

						@Override
						protected String getSpeakString() {
							return role.getSpeakingString();
						}
					});
				}
			}

			@Override
			public String getPromptText() {
				return "发音人选择界面";
			}

			@Override
			public void onCmdItemClicked(CommandItem ci) {
				// Row ids are ordinals, while the value stored is getId, which may differ from the
				// ordinal.
				InVoiceRoler role = InVoiceRoler.values()[ci.cmdStrId];
				if (InVoiceRoler.isRoleHD(role.getId()) && !role.isSupport()) {
					Speaker.getInstance().speak(role.getSpeakingString());
					return;
				}
				// Going back shows the parent level, whose list is filled again, so its role row
				// shows the new name.
				preference.putInt(keys()[ROLE], role.getId());
				InVoiceHelper.reloadPrefix(preference);
				Speaker.getInstance().speak("设置成功");
				mActivity.back();
			}
		});
	}
}
