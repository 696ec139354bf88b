/*
 * Lists speaking roles with numeric ids and display names, where setting the 0x80 bit marks the
 * high-definition variant of a base id. Each constant carries a mutable support flag that
 * getSpeakingString checks.
 */
package com.elvator.support.tts;

import android.content.Context;

import com.elvator.common.ClipboardUtil;

public enum InVoiceRoler implements IVoiceSetting{
	XIAOYAN(3, "晓燕（女声）"),
	XIAOYAN_HD(3 | 0x80, "晓燕（高清女声）"),
	YUFENG(4, "宇峰（男声）"),
	YUFENG_HD(4 | 0x80, "宇峰（高清男声）"),
	JIUXU(51, "许久（男声）"),
	JIUXU_HD(51 | 0x80, "许久（高清男声）"),
	DUOXU(52, "许多（男声）"),
	DUOXU_HD(52 | 0x80, "许多（高清男声）"),
	XIAOPING(53, "晓萍（女声）"),
	XIAOPING_HD(53 | 0x80, "晓萍（高清女声）"),
	DONALDDUCK(54, "唐老鸭"),
	DONALDDUCK_HD(54 | 0x80, "唐老鸭（高清）"),
	BABYXU(55, "许宝宝（童声）"),
	BABYXU_HD(55 | 0x80, "许宝宝（高清童声）"),
	XIAOMEI(15, "晓美（女声）"),
	XIAOMEI_HD(15 | 0x80, "晓美（高清女声）"),
	DALONG(56, "大龙（男声）"),
	DALONG_HD(56 | 0x80, "大龙（高清男声）"),

	CATHERINE(20, "Catherine（女声）"),
	CATHERINE_HD(20 | 0x80, "Catherine（高清女声）"),
	JOHN(17, "John（男声）"),
	JOHN_HD(17 | 0x80, "John（高清男声）"),

	XIAOYAN_EN(3, "晓燕（女声）"),
	XIAOYAN_EN_HD(3 | 0x80, "晓燕（高清女声）"),
	YUFENG_EN(4, "宇峰（男声）"),
	YUFENG_EN_HD(4 | 0x80, "宇峰（高清男声）")
	;

	/**
	 * For example, XIAOYAN_HD is 3 | 0x80 = 131, which tests true, while 3 tests false.
	 */
	public static boolean isRoleHD(int roleId) {
		return (roleId & 0x80) > 0;					
	}

	public boolean isSupport() {
		return isSupport;
	}

	public void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}

	public static boolean isRoleHDSupport(Context context) {
		return ClipboardUtil.getVersionCode(context, "com.elvator.phoneapp") > 4238 ;
	}

	/**
	 * This returns the first constant in declaration order with that id, so ids shared by the _EN
	 * constants resolve to the earlier ones, and it returns null if none match.
	 */
	public static InVoiceRoler getById(int id) {
		for (InVoiceRoler voiceRoler : values()) {
			if (voiceRoler.getId() == id) {
				return voiceRoler;
			}
		}
		return null;
	}
	
	private final int id;
	private final String name;
	/**
	 * Enum constants are singletons, so setting this flag affects every user of that constant in
	 * the process.
	 */
	private boolean isSupport = true;

	private InVoiceRoler(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getSpeakingString() {
		final int roleId = getId();
		if (isRoleHD(roleId) && !isSupport) {
			return getName() + ",请安装最新版星语读屏后再试!";
		}
		
		// For example, XIAOYAN_HD yields "[m131]" followed by its name.
		return "[m" + roleId + "]" + getName();
	}
}
