package com.elvator.support.tts;

/**
 * The voice used for the app's own speech. The ordinal is what InVoicePreference stores, so the
 * order of the constants must not change; FollowDMVoice, the first, is the default.
 */
public enum InVoiceEngine {
	FollowDMVoice("跟随读屏语音", "使用读屏软件当前的语音设置"),
	Off("关闭", "关闭本应用的语音朗读"),
	SingleVoice("单语音", "中英文使用同一个发音人"),
	DoubleVoice("双语音", "中文和英文分别设置发音人"),
	ThirdVoice("第三方语音库", "使用手机上安装的其它语音库");

	private final String name;
	private final String desc;

	private InVoiceEngine(String name, String desc) {
		this.name = name;
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
