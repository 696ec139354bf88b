/*
 * Maps the current input settings to a keyboard-type code, speaks typed characters through
 * Speaker, and rebuilds a pinyin string from candidate segments. getKeyboardType reads
 * InputSettings through isPinyinMode, isSecondLayout, isAltLayout and getEffectiveInputMode, and
 * all four give way to BaseGestureHandler.modeSwitchedByKey. The three announce methods share the
 * static lastChar, so a direction key (codes 19 to 22) repeated twice in a row can be kept silent,
 * and resetLastChar clears it. buildPinyinString walks the segments in order and checks each
 * proposed join against the comma-delimited syllables list.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.common.KeyLayout;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.inputmethod.session.InputSettings;

import java.util.List;

public class PinyinHelper {

	/**
	 * Last character passed to any announce method, silent repeats included; 0 after
	 * resetLastChar.
	 */
	private static char lastChar;

	public static int getKeyboardType(CharacterPanel aPanel)
	{
		// inputMethod is tested first and alone decides the type for 4, 5, 3 and 0. Only the last
		// two returns set aPanel.digitStrokes; every other path leaves it unchanged.
		int inputMethod = InputSettings.getInstance().inputMethod;
		if (inputMethod == 4)
		{
			return 27;
		}
		int doubleInputMode;
		if (inputMethod == 5)
		{
			return 19;
		}
		if (inputMethod == 3)
		{
			return 12;
		}
		// For inputMethod 0 the layout decides: second layout gives 12, alternate gives 22,
		// otherwise 1. With modeSwitchedByKey set, second is false and alternate true, so the
		// result is 22.
		if (inputMethod == 0)
		{
			if (isSecondLayout())
			{
				return 12;
			}
			if (isAltLayout())
			{
				return 22;
			}
			return 1;
		}
		// Example: inputMethod 1, chineseInputMode 3 and no key switch make isPinyinMode false and
		// the effective mode 3, so 12 is returned and digitStrokes is left alone.
		int effectiveInputMode = getEffectiveInputMode();
		if (isPinyinMode())
		{
			if (effectiveInputMode == 5 || effectiveInputMode == 7)
			{
				return 25;
			}
			// Under inputMethod 2, double-input modes 6 and 2 give 28 in pinyin mode. Outside
			// pinyin mode the same test gives 30 with ALTERNATE strokes.
			if (inputMethod == 2)
			{
				doubleInputMode = InputSettings.getInstance().doubleInputMode;
				if (doubleInputMode == 6 || doubleInputMode == 2)
				{
					return 28;
				}
			}
			return 14;	
		}
		// modeSwitchedByKey is false on this path, because isPinyinMode would have returned true,
		// so the effective mode here is just chineseInputMode.
		if (effectiveInputMode == 3)
		{
			return 12;
		}
		if (effectiveInputMode == 5)
		{
			return 23;
		}
		if (effectiveInputMode == 7)
		{
			return 25;
		}
		if (inputMethod == 2)
		{
			doubleInputMode = InputSettings.getInstance().doubleInputMode;
			if (doubleInputMode == 6 || doubleInputMode == 2)
			{
				aPanel.digitStrokes = KeyLayout.ALTERNATE;
				return 30;
			}
		}
		aPanel.digitStrokes = KeyLayout.DEFAULT;
		return 10;	
	}
	
	public static boolean isPinyinMode()
	{
		// While BaseGestureHandler.modeSwitchedByKey is set, these helpers are forced: pinyin mode on,
		// second layout off, alternate layout on, and the effective mode reduced to 7 or 2.
		if(BaseGestureHandler.modeSwitchedByKey)
		{
			return true;			
		}
		
		int curMethod = InputSettings.getInstance().chineseInputMode;
		return curMethod == 2 || curMethod == 7;
	}
	
	public static boolean isSecondLayout()
	{
		if(BaseGestureHandler.modeSwitchedByKey)
		{
			return false;			
		}
		
		return InputSettings.getInstance().bfChineseInputMode == 1;
	}
	
	public static boolean isAltLayout()
	{
		if(BaseGestureHandler.modeSwitchedByKey)
		{
			return true;			
		}
		
		return InputSettings.getInstance().bfChineseInputMode == 2;
	}
	
	/**
	 * Without the key switch this is chineseInputMode unchanged. With it, 5 or 7 become 7 and
	 * anything else becomes 2; for example 3 becomes 2.
	 */
	public static int getEffectiveInputMode()
	{
		int curMethod = InputSettings.getInstance().chineseInputMode;
		if(BaseGestureHandler.modeSwitchedByKey)
		{
			if(curMethod == 5 || curMethod == 7)
			{
				curMethod = 7;
			} else {
				curMethod = 2;				
			}
		} 
		return curMethod;
	}
	
	/**
	 * Queued rather than immediate, because aImmediate is false.
	 */
	public static void announceCharQueued(Context context, char mCharacter) {
		PinyinHelper.announceCharMode(context, mCharacter, false);
	}

	public static String getImeName() {
		return "中文输入";
	}

	/**
	 * Returns the chars before the first NUL. {'n','i',0,'x'} gives "ni", an array with no NUL
	 * gives all of it, and an empty array gives "".
	 */
	public static String charsToString(char charArray[]) {
		int position = 0;
		while (position < charArray.length) {
			if (charArray[position] == 0) {
				break;
			}
			position++;
		}
		return String.copyValueOf(charArray, 0, position);
	}

	/**
	 * Speaks at once with speakNow. Digits are spoken as themselves, codes 1 and 2 use
	 * END_SEPARATOR_LABELS, and backspace uses the context-dependent key name.
	 */
	public static void announceChar(Context context, char cCharacter) {
		if (cCharacter <= '9' && cCharacter >= '0') {
			Speaker.getInstance().speakNow("" + cCharacter);
		} else if (cCharacter == 1) {
			Speaker.getInstance().speakNow(SpecialKeyboardMode.END_SEPARATOR_LABELS[0]);
		} else if (cCharacter == 2) {
			Speaker.getInstance().speakNow(SpecialKeyboardMode.END_SEPARATOR_LABELS[1]);
		} else if (cCharacter == '\b') {
			Speaker.getInstance().speakNow(CandidateCodec.getKeyName(context, cCharacter));
		} else if ((cCharacter == 19) || (cCharacter == 20) || (cCharacter == 21) ||
					(cCharacter == 22)) { // 上、下、左、右
			// A direction key matching lastChar is silent. Any other character in between, or
			// resetLastChar, makes it audible again.
			if (lastChar != cCharacter) {
				Speaker.getInstance().speakNow(CandidateCodec.getCharName(cCharacter));
					}
		} else {		
			Speaker.getInstance().speakNow(CandidateCodec.getCharName(cCharacter));
		}
		lastChar = cCharacter;
	}

	public static void announceCharMode(Context context, char cCharacter,
			boolean aImmediate) {
		// Only digits and the two punctuation branches fill aText, which is spoken at the end by
		// speakNow or speak according to aImmediate. The other branches always queue their speech
		// and leave aText null.
		String aText = null;
		if (cCharacter <= '9' && cCharacter >= '0')
		{
			if (InputSettings.getInstance().mwPrompt)
			{
				// With mwPrompt set, digit d is spoken as digitNames[d], index 0 to 9.
				aText = digitNames[cCharacter - '0'];
			} else {
				aText = "" + cCharacter;
			}
		} else if (cCharacter == '\uff0c') {
			aText = CandidateCodec.getCharName('\uff0c');
		} else if (cCharacter == '\u3002') {
			aText = CandidateCodec.getCharName('\u3002');
		} else if (cCharacter == '\b') {
			Speaker.getInstance().speak(CandidateCodec.getKeyName(context, cCharacter));
		} else if ((cCharacter == 19) || (cCharacter == 20) || (cCharacter == 21)
				|| (cCharacter == 22)) { // 上、下、左、右
			if (lastChar != cCharacter) {
				Speaker.getInstance().speak(CandidateCodec.getCharName(cCharacter));
			}
		} else {
			Speaker.getInstance().speak(CandidateCodec.getCharName(cCharacter));
		}
		// Set before the deferred speech, so lastChar matches announceChar's handling even when
		// aText is spoken.
		lastChar = cCharacter;
		
		if (!TextUtils.isEmpty(aText)) {
			Speaker speaker = Speaker.getInstance();
			if (aImmediate) {
				speaker.speakNow(aText);
			} else {
				speaker.speak(aText);
			}
		}
	}
	
	/**
	 * The surrounding commas force a whole-entry match: "an" is found but "n", which lies inside
	 * "an", is not. An empty spelling searches ",," and is never found.
	 */
	public static boolean isSyllable(String spelling) {
		return syllables.contains("," + spelling + ",");
	}

	/**
	 * Every entry is enclosed by commas. Some ü finals are written with v, such as lv, jv and
	 * qvan, while others use u, such as jue and xue.
	 */
	private static String syllables = ",a,ai,an,ang,ao,ba,bai,ban,bang,bao,bei,ben,beng,bi,bian,biao,bie,bin,bing,bo,bu,ca,cai,can,cang,cao,ce,cen,ceng,cha,chai,chan,chang,chao,che,chen,cheng,chi,chong,chou,chu,chua,chuai,chuan,chuang,chui,chun,chuo,ci,cong,cou,cu,cuan,cui,cun,cuo,da,dai,dan,dang,dao,de,dei,deng,di,dia,dian,diang,diao,die,ding,diu,dong,dou,du,duan,dui,dun,duo,e,ei,en,eng,er,fa,fan,fang,fei,fen,feng,fo,fou,fu,ga,gai,gan,gang,gao,ge,gei,gen,geng,gong,gou,gu,gua,guai,guan,guang,gui,gun,guo,ha,hai,han,hang,hao,he,hei,hen,heng,hong,hou,hu,hua,huai,huan,huang,hui,hun,huo,ji,jia,jian,jiang,jiao,jie,jin,jing,jiong,jiu,jv,jvan,jue,jvn,ka,kai,kan,kang,kao,ke,ken,keng,kong,kou,ku,kua,kuai,kuan,kuang,kui,kun,kuo,la,lai,lan,lang,lao,le,lei,leng,li,lia,lian,liang,liao,lie,lin,ling,liu,lo,long,lou,lu,luan,lun,luo,lv,lve,ma,mai,man,mang,mao,me,mei,men,meng,mi,mian,miao,mie,min,ming,miu,mo,mou,mu,na,nai,nan,nang,nao,ne,nei,nen,neng,ni,nia,nian,niang,niao,nie,nin,ning,niu,nong,nou,nu,nuan,nun,nuo,nv,nve,o,ou,pa,pai,pan,pang,pao,pei,pen,peng,pi,pian,piao,pie,pin,ping,po,pou,pu,qi,qia,qian,qiang,qiao,qie,qin,qing,qiong,qiu,qv,qvan,que,qvn,ran,rang,rao,re,ren,reng,ri,rong,rou,ru,ruan,rui,run,ruo,sa,sai,san,sang,sao,se,sen,seng,sha,shai,shan,shang,shao,she,shei,shen,sheng,shi,shou,shu,shua,shuai,shuan,shuang,shui,shun,shuo,si,song,sou,su,suan,sui,sun,suo,ta,tai,tan,tang,tao,te,tei,teng,ti,tian,tiao,tie,ting,tong,tou,tu,tuan,tui,tun,tuo,wa,wai,wan,wang,wei,wen,weng,wo,wu,xi,xia,xian,xiang,xiao,xie,xin,xing,xiong,xiu,xv,xvan,xue,xvn,ya,yan,yang,yao,ye,yi,yin,ying,yo,yong,you,yu,yuan,yue,yun,za,zai,zan,zang,zao,ze,zei,zen,zeng,zha,zhai,zhan,zhang,zhao,zhe,zhei,zhen,zheng,zhi,zhong,zhou,zhu,zhua,zhuai,zhuan,zhuang,zhui,zhun,zhuo,zi,zong,zou,zu,zuan,zui,zun,zuo,";

	// Joins the segments into a pinyin string, rewriting g/k/h before i and v as j/q/x.
	public static String buildPinyinString(List<CandidateCodec.Segment> theSegments) {
		if (theSegments == null || theSegments.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String lastWord = null;
		boolean firstWord = true;
		for (int i = 0; i < theSegments.size(); i++) {
			// With lastWord null, the concatenation gives ",null,", which never matches, so the
			// flag is false at the start and after a reset.
			boolean bareIInitial = (",z,c,s,zh,ch,sh,r,").contains("," + lastWord + ",");
			CandidateCodec.Segment seg = theSegments.get(i);
			// A kind-0 segment closes the syllable. After z, c, s, zh, ch, sh or r it appends "i",
			// so "zh" becomes "zhi"; otherwise it appends an apostrophe. Then the state is reset.
			if (seg.kind == 0)
			{
				builder.append(firstWord ? "'" : (bareIInitial ? "i" : "'"));
				lastWord = null;
				firstWord = true;
				continue;
			}
			else if (!firstWord)
			{
				// After one of those initials, a following "i" or "v" starts a new syllable: "sh"
				// then "i" gives "sh'yi".
				if(bareIInitial && seg.spelling.equals("i"))
				{
					builder.append("'yi");
				} else if(bareIInitial && seg.spelling.equals("v")) {
					builder.append("'yu");
				} else if (seg.spelling.equals("e") && ("bpmf").contains(lastWord)) {
					builder.append("o");
				} else if (seg.spelling.equals("e")) {
					builder.append("e");
				} else if (seg.spelling.startsWith("i")) {
					String aString = "," + lastWord + seg.spelling + ",";
					if (isSyllable(lastWord + seg.spelling)) {
						builder.append(seg.spelling);
					} else {
						boolean toJqx = false;
						if(lastWord.equals("g")) {
							aString = "j" + seg.spelling + ",";
							toJqx = true;
						} else if(lastWord.equals("k")) {
							aString = "q" + seg.spelling + ",";
							toJqx = true;
						} else if(lastWord.equals("h")) {
							aString = "x" + seg.spelling + ",";
							toJqx = true;
						}
						// If no form is known, the segment starts its own syllable after an
						// apostrophe, and its display text is preferred to its spelling.
						if (!syllables.contains(aString)) {
							if (builder.length() != 0) {
								builder.append("'");
							}
							String stringToAppend = seg.display;
							if (stringToAppend == null) {
								stringToAppend = seg.spelling;
							}
							builder.append(stringToAppend);
						} else {
							String thisWord = seg.spelling;
							if(toJqx) {
								// Removes the one-letter initial already appended, which must
								// still be the builder's last char.
								builder.deleteCharAt(builder.length()-1);
								if(lastWord.equals("g")) {
									builder.append("j");
								} else if(lastWord.equals("k")) {							
									builder.append("q");
								} else if(lastWord.equals("h")) {
									builder.append("x");
								}
							}
							builder.append(thisWord);
						}
					}
				} else if(seg.spelling.equals("v")) {
					if(lastWord.equals("g")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("ju");
					} else if(lastWord.equals("k")) {							
						builder.deleteCharAt(builder.length()-1);
						builder.append("qu");
					} else if(lastWord.equals("h")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("xu");
					} else if(lastWord.equals("n")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("nv");
					} else if(lastWord.equals("l")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("lv");
					} else {
						String aString = "," + lastWord + seg.spelling + ",";
						if (!syllables.contains(aString)) {
							builder.append("'yu");
						} else {
							builder.append("u");
						}
					}
				} else if(seg.spelling.equals("van")) { 
					if(lastWord.equals("g")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("juan");
					} else if(lastWord.equals("k")) {							
						builder.deleteCharAt(builder.length()-1);
						builder.append("quan");
					} else if(lastWord.equals("h")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("xuan");
					} else {
						String aString = "," + lastWord + seg.spelling + ",";
						if (!syllables.contains(aString)) {
							builder.append("'yuan");
						} else {
							builder.append("uan");
						}
					}
				} else if(seg.spelling.equals("vn")) {
					if(lastWord.equals("g")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("jun");
					} else if(lastWord.equals("k")) {							
						builder.deleteCharAt(builder.length()-1);
						builder.append("qun");
					} else if(lastWord.equals("h")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("xun");
					} else {
						String aString = "," + lastWord + seg.spelling + ",";
						if (!syllables.contains(aString)) {
							builder.append("'yun");
						} else {
							builder.append("un");
						}
					}
				} else if(seg.spelling.equals("ve")) {
					if(lastWord.equals("g")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("jue");
					} else if(lastWord.equals("k")) {							
						builder.deleteCharAt(builder.length()-1);
						builder.append("que");
					} else if(lastWord.equals("h")) {
						builder.deleteCharAt(builder.length()-1);
						builder.append("xue");
					} else {
						String aString = "," + lastWord + seg.spelling + ",";
						if (!syllables.contains(aString)) {
							builder.append("'yue");
						} else {
							builder.append("ue");
						}
					}
				} else {
					// Plain join when the pair is listed: "zh" then "ang" gives "zhang". Otherwise
					// a new syllable, for example "b'ong".
					String aString = "," + lastWord + seg.spelling + ",";
					if (!syllables.contains(aString)) {
						if (builder.length() != 0) {
							builder.append("'");
						}
						String stringToAppend = seg.display;
						if (stringToAppend == null) {
							stringToAppend = seg.spelling;
						}
						builder.append(stringToAppend);
					} else {
						builder.append(seg.spelling);
					}
				}
				// takesFinal makes this spelling the initial for the next segment. A lone segment
				// marked alone gets "i" appended, so a single "zh" gives "zhi".
				if (seg.takesFinal) {
					lastWord = seg.spelling;
					if (seg.alone && theSegments.size() == 1) {
						builder.append("i");
					}
				} else {
					// A segment that takes no final makes the next one start afresh.
					firstWord = true;
				}
				continue;
			}
			// Starts a syllable, with an apostrophe unless the builder is empty. firstWord is
			// cleared only when takesFinal holds, so other segments each stand apart.
			if (builder.length() != 0) {
				builder.append("'");
			}
			String display = seg.display;
			if (display == null) {
				display = seg.spelling;
			}
			builder.append(display);
			if (seg.takesFinal) {
				lastWord = seg.spelling;
				if (seg.alone && theSegments.size() == 1) {
					builder.append("i");
				}
				firstWord = false;
			}
		}
		return builder.toString();
	}
	
	/**
	 * All speech here is queued. ',', '.', '?' and '_' are spoken with the names of the full-width
	 * comma, ideographic full stop, full-width question mark and ideographic space, and '\'' is
	 * spoken as "英".
	 */
	public static void announceKeyChar(Context context, char cCharacter) {
		int inputMethod = InputSettings.getInstance().inputMethod;
		// Letters are spoken only for inputMethod 1 or 2. With letterPrompting 0 they use a word from the
		// table, lower-cased first so 'A' and 'a' share index 0.
		if ((cCharacter >= 'a' && cCharacter <= 'z') || (cCharacter >= 'A' && cCharacter <= 'Z')) {
			// Under any other inputMethod a letter is silent, yet lastChar is still updated.
			if (inputMethod == 1) {
				if (InputSettings.getInstance().letterPrompting == 0) {
					Speaker.getInstance().speak(letterCharsA[Character.toLowerCase(cCharacter) - 'a']);
				} else {
					Speaker.getInstance().speak("" + cCharacter);
				}
			} else if (inputMethod == 2) {
				if (InputSettings.getInstance().letterPrompting == 0) {
					Speaker.getInstance().speak(letterCharsB[Character.toLowerCase(cCharacter) - 'a']);
				} else {
					Speaker.getInstance().speak("" + cCharacter);
				}
			}
		} else if (cCharacter == '\'') {
			Speaker.getInstance().speak("英");
		} else if (cCharacter == '\b') {
			Speaker.getInstance().speak(CandidateCodec.getKeyName(context, cCharacter));
		} else if (cCharacter == ',') {
			Speaker.getInstance().speak(CandidateCodec.getCharName('\uff0c'));
		} else if (cCharacter == '.') {
			Speaker.getInstance().speak(CandidateCodec.getCharName('\u3002'));
		} else if (cCharacter == '?') {
			Speaker.getInstance().speak(CandidateCodec.getCharName('\uff1f'));
		} else if (cCharacter == 7) {
			Speaker.getInstance().speak(CommonUtils.getCharName(cCharacter));
		} else if (cCharacter == '_') {
			Speaker.getInstance().speak(CandidateCodec.getCharName('\u3000'));
		} else if (cCharacter == 1) {
			Speaker.getInstance().speak(SpecialKeyboardMode.END_SEPARATOR_LABELS[0]);
		} else if (cCharacter == 2) {
			Speaker.getInstance().speak(SpecialKeyboardMode.END_SEPARATOR_LABELS[1]);
		} else {
			// Unlike the other announce methods, a repeated direction key is still spoken when
			// VoicePromptForNavKeyboard is true, which is the default when the setting is absent.
			boolean voicePromptForNavKeyboard = Speaker.getInstance().getBoolean("VoicePromptForNavKeyboard", true);
			if ((cCharacter == 19) || (cCharacter == 20) || (cCharacter == 21)
					|| (cCharacter == 22)) { // 上、下、左、右
				if (lastChar != cCharacter || voicePromptForNavKeyboard) {
					Speaker.getInstance().speak(CandidateCodec.getCharName(cCharacter));
				}
			} else {
				Speaker.getInstance().speak(CandidateCodec.getCharName(cCharacter));
			}
		}
			
		lastChar = cCharacter;
	}

	/**
	 * The direction codes are never 0, so the next direction key after this is always spoken.
	 */
	public static void resetLastChar() {
		lastChar = 0;
	}

	/**
	 * 26 entries each, indexed by the letter minus 'a'.
	 */
	private static String[] letterCharsA = { "啊", "不", "吃", "大", "饿", "分",
			"给", "好", "爱", "就", "看", "来", "们", "你", "哦", "怕", "请", "人",
			"所", "天", "乌", "雨", "我", "小", "有", "再" };
	private static String[] letterCharsB = { "阿", "不", "从", "的", "而", "分",
			"个", "和", "出", "就", "可", "了", "每", "你", "偶", "平", "起", "人",
			"所", "他", "是", "这", "我", "学", "有", "在" };

	/**
	 * 10 entries, indexed by the digit minus '0'.
	 */
	private static String[] digitNames = { "分隔", "一点", "二点", "三点", "一二点",
			"一三点", "二三点", "一二三点", "空半方", "鸡、七、西、左半方和清声" };
	private static String[] digitNamesA = { "分隔", "四点", "五点", "六点", "四五点",
			"四六点", "五六点", "四五六点", "空半方", "鸡、七、西、左半方和清声" };

}
