/*
 * Tracks one Chinese input session: the typed keys, the text sent to the native engine, the parsed
 * segments and the candidate list that DrawView shows and Speaker reads aloud. Each key handler
 * appends to inputText and then either replays the text into the engine through refreshView, or
 * first parses a digit sequence with CandidateCodec through tryMatchPhrase, which then calls
 * refreshView. commitSelected sends the chosen engine index back to the engine and commits the
 * text through SoftKeyboard. It may show association candidates and then resets the input fields.
 * The two char buffers are reused by every fetch and composing read. candidateIndex carries the
 * engine position of the next fetched candidate across fetchCandidates, loadCandidates and
 * findCandidateIndex.
 */
package com.elvator.inputmethod.alpha;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.elvator.common.CommonUtils;
import com.elvator.common.ClipboardUtil;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.CandidateCodec;
import com.elvator.inputmethod.session.CandidateCodec.Segment;
import com.elvator.inputmethod.session.CandidateGroup;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.phoneapp.InputService;
import com.sohu.inputmethod.engine.IMEInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 候选词管理器，负责管理候选词列表和分词状态。
 */
public class CandidateManager {
	
	/**
	 * The candidates shown to the user, each holding its text and its position in the engine's
	 * list; commitSelected treats an index of Integer.MAX_VALUE as having no engine position and
	 * looks such entries up by text.
	 */
	public ArrayList<Candidate> candidates;
	
	/**
	 * inputText holds the keys as typed, with '\'' as the separator; spellText is what is
	 * displayed or fed to the engine, and tryMatchPhrase rebuilds it as the pinyin string of the
	 * parsed segments.
	 */
	public String inputText;
	public String spellText;
	
	public boolean composing = false;
	/**
	 * Replaced as a whole by tryMatchPhrase and appended to by addSegment; startInput,
	 * commitSelected and the '\b' path call clear() on it, so it must be non-null by then.
	 */
	public List<Segment> segments;
	/** 当前匹配的候选组 */
	public CandidateGroup currentMatch;
	/**
	 * Set when the last digit sequence failed to parse; while it is true, onDigitInput rejects
	 * every key with an error sound until a commit or startInput clears it.
	 */
	public boolean pending = false;
	
	/**
	 * selectedIndex indexes candidates; candidateCount is the word count returned by the last
	 * engine fetch; candidateIndex is the engine position to assign to the next fetched candidate;
	 * pageOffset is only reset here, on commit.
	 */
	public int selectedIndex = 0, candidateCount, candidateIndex = 0, pageOffset;
	public int candidateTapCount = 0;
	/** 按指定字符串排在前面的单字候选数 */
	private int exactCount = 0;
	/**
	 * The last character appended to the input; every handler compares it with '\'' to refuse two
	 * separators in a row.
	 */
	public char lastChar = 0;
	public boolean autoSelect;
	/** 是否处于符号查询子模式 */
	public boolean inLookupMode = false;
	public int inputMode;
	
	/**
	 * Shared scratch buffers: candidateBuffer receives the engine's candidate list, and
	 * composingBuffer its composing text, which is zero-filled before each read.
	 */
	private final char[] candidateBuffer = new char[1024];
	private final char[] composingBuffer = new char[128];
	/**
	 * A fetch that returns exactly this many words is taken as a full page, so findCandidateIndex
	 * keeps asking the engine for more.
	 */
	static final int MAX_CANDIDATES = 32;
	
	/**
	 * Stores the given references as they are, so the lists stay shared with the caller.
	 */
	public CandidateManager(ArrayList<Candidate> candidates, int selectedIndex, 
			String inputText, String spellText, boolean composing,
			List<Segment> segments, CandidateGroup currentMatch,
			int candidateCount, boolean autoSelect, int inputMode, int pageOffset) {
		this.candidates = candidates;
		this.selectedIndex = selectedIndex;
		this.inputText = inputText;
		this.spellText = spellText;
		this.composing = composing;
		this.segments = segments;
		this.currentMatch = currentMatch;
		this.candidateCount = candidateCount;
		this.autoSelect = autoSelect;
		this.inputMode = inputMode;
		this.pageOffset = pageOffset;
	}
	
	/**
	 * 重置输入状态，清空所有候选词和分词信息。
	 */
	public void startInput(SoftKeyboard keyboard) {
		inputText = "";
		spellText = "";
		segments.clear();
		composing = false;
		candidates.clear();
		selectedIndex = 0;
		currentMatch = null;
		pending = false;
		
		// Picks the engine mode from the configured method and the effective mode. For example,
		// method 2 with effective mode 5 gives setImeMode(2, 5), method 1 with mode 7 gives (2,
		// 1), method 2 with any other mode gives (2, 4), and every other pair gives (2, 2). Both
		// method-2 branches also pass the double-input setting to the engine.
		int im = InputSettings.getInstance().inputMethod;
		int effectiveMode = PinyinHelper.getEffectiveInputMode();
		if ((im == 1 || im == 2) && (effectiveMode == 5 || effectiveMode == 7)) {
			if(im == 1) keyboard.setImeMode(2, 1);
			else {
				keyboard.setImeMode(2, 5);
				keyboard.getImeInterface().setdouleinputtype(InputSettings.getInstance().doubleInputMode);
			}
		} else {
			if(im != 2) keyboard.setImeMode(2, 2);
			else {
				keyboard.setImeMode(2, 4);
				keyboard.getImeInterface().setdouleinputtype(InputSettings.getInstance().doubleInputMode);
			}
		}
	}
	
	/**
	 * 发送键码到输入法引擎并刷新视图。
	 */
	void refreshView(SoftKeyboard keyboard, DrawView dv, String speakOnNoMatch,
			boolean encodeInput, String inputForEngine, String composingSuffix) {
		refreshView(keyboard, dv, speakOnNoMatch, encodeInput, inputForEngine, composingSuffix, null);
	}

	/**
	 * Rebuilds the engine state from scratch: it resets the engine, replays every character of the
	 * (optionally encoded) input, sends -221, and only then reads candidates, with highlightStr's
	 * characters placed first. When speakOnNoMatch is given, a match is spoken through speakHint;
	 * no match speaks the string plus the no-match phrase. The display shows the engine's
	 * composing text, followed by composingSuffix when one is given.
	 */
	private void refreshView(SoftKeyboard keyboard, DrawView dv, String speakOnNoMatch,
			boolean encodeInput, String inputForEngine, String composingSuffix, String highlightStr) {
		IMEInterface imef = keyboard.getImeInterface();
		keyboard.pendingText = "";
		imef.reset();
		String engineInput = encodeInput ? StringEncoder.encode(inputForEngine) : inputForEngine;
		for (int i = 0; i < engineInput.length(); i++) {
			imef.handleInput(engineInput.charAt(i), 0, 0);
		}
		imef.handleInput(-221, 0, 0);
		loadCandidates(keyboard, highlightStr);
		int count = candidates.size();
		if (speakOnNoMatch != null) {
			if (count > 0) speakHint(speakOnNoMatch, getSelectedCandidate(true));
			else Speaker.getInstance().speak(speakOnNoMatch + "," + "没有匹配");
		} else if (count > 0) {
			getSelectedCandidate(false);
		}
		dv.setChineseCandidateList(this);
		// Zero-filling first keeps characters from a longer earlier composing text from remaining
		// after the newly written ones.
		Arrays.fill(composingBuffer, (char) 0);
		imef.getComposingTextNativePublic(composingBuffer, composingBuffer.length);
		dv.setInputedAlphaStr(composingSuffix != null
				? PinyinHelper.charsToString(composingBuffer) + composingSuffix
				: PinyinHelper.charsToString(composingBuffer));
		dv.hideHighlight();
	}

	/**
	 * 从引擎读取候选词填充 candidates 列表；指定字符串时，其中的单字排在最前面。
	 */
	private void loadCandidates(SoftKeyboard keyboard, String highlightStr) {
		candidates.clear();
		// exactCount, candidateIndex and selectedIndex restart at zero, so an empty engine result
		// leaves an empty list with no exact range.
		exactCount = candidateIndex = selectedIndex = 0;
		List<CharSequence> cands = fetchCandidates(keyboard, false);
		int candSize = cands.size();
		if (candSize <= 0) return;

		// Orders the list as follows: engine single characters found in highlightStr, in engine
		// order; then highlight characters the engine did not return, without an engine index;
		// then every other engine entry. For example, highlight "他她" with engine list [她们, 他, 它,
		// 她] gives 他(1), 她(3), 她们(0), 它(2), with exactCount 2. Repeated highlight characters count
		// once.
		if (highlightStr != null && highlightStr.length() > 0) {
			HashMap<Character, Integer> singleCharPosMap = new HashMap<Character, Integer>();
			List<Character> charList = new ArrayList<Character>();
			int charIndex = 0;
			if (highlightStr != null && highlightStr.length() > 0) {
				for (int i = 0; i < highlightStr.length(); i++) {
					char c = highlightStr.charAt(i);
					if (!singleCharPosMap.containsKey(c)) {
						singleCharPosMap.put(c, charIndex);
						charList.add(c);
						charIndex++;
					}
				}
				exactCount = charList.size();
			}

			for (int i = 0; i < candSize; i++) {
				CharSequence text = cands.get(i);
				if (text.length() == 1) {
					char c = text.charAt(0);
					if (singleCharPosMap.containsKey(c)) {
						int idx = singleCharPosMap.get(c);
						// A zeroed slot marks a highlight character the engine did return, so the
						// next loop adds only the missing ones.
						charList.set(idx, (char) 0);
						Candidate cand = new Candidate(text.toString(), i);
						candidates.add(cand);
					}
				}
			}

			if (singleCharPosMap.size() > 0) {
				for (Character c : charList) {
					if (c != (char) 0) {
						Candidate cand = new Candidate(c.toString());
						candidates.add(cand);
					}
				}
			}

			for (int i = 0; i < candSize; i++) {
				CharSequence text = cands.get(i);
				boolean isSingleCharAndOnHighlight = text.length() == 1
						&& singleCharPosMap.containsKey(text.charAt(0));

				if (!isSingleCharAndOnHighlight) {
					Candidate cand = new Candidate(text.toString(), i);
					candidates.add(cand);
				}
			}

			// Later paging continues numbering after every entry of this fetch.
			candidateIndex = cands.size();
		} else {
			// Entries starting with a literal backslash-u are left out, but candidateIndex still
			// advances, so each kept entry keeps its true engine position.
			for (CharSequence text : cands) {
				if (!text.toString().startsWith("\\u")) {
					Candidate cand = new Candidate(text.toString(), candidateIndex);
					candidates.add(cand);
				}
				candidateIndex++;
			}
		}
	}
	
	/**
	 * Used after a partial commit. It returns false and leaves the list untouched when the engine
	 * returns nothing, or a single empty string. It relies on composingBuffer having been filled
	 * by the caller before the display is updated.
	 */
	private boolean refreshCandidates(SoftKeyboard keyboard, DrawView dv) {
		List<CharSequence> cands = fetchCandidates(keyboard, false);
		int candSize = cands.size();
		if (candSize <= 0 || (candSize == 1 && cands.get(0).length() == 0)) {
			return false;
		}

		candidates.clear();
		candidateIndex = 0;
		for (CharSequence cand : cands) {
			if (!cand.toString().startsWith("\\u")) {
				Candidate candidate = new Candidate(cand.toString(), candidateIndex);
				candidates.add(candidate);
			}
			candidateIndex++;
		}
		selectedIndex = 0;
		if (candidates.size() > 0) getSelectedCandidate(false);
		dv.setChineseCandidateList(this);
		
		if (currentMatch != null && currentMatch.getTitle() != null) {
			dv.setInputedAlphaStr(PinyinHelper.charsToString(composingBuffer) + currentMatch.getTitle());
		} else {
			dv.setInputedAlphaStr(PinyinHelper.charsToString(composingBuffer));
		}
		dv.hideHighlight();
		return true;
	}
	
	/**
	 * 在候选词列表中查找指定词的索引，必要时继续向引擎翻页。
	 */
	int findCandidateIndex(SoftKeyboard keyboard, String word, int startIndex) {
		int targetIndex = -1;
		for (int i = startIndex; i < candidates.size(); i++) {
			Candidate cand = candidates.get(i);
			if (word.equals(cand.text)) return cand.index;
		}
		while (candidateCount == MAX_CANDIDATES && targetIndex == -1) {
			keyboard.getImeInterface().handleInput(-222, 0, 0);
			List<CharSequence> cands = fetchCandidates(keyboard, false);
			for (CharSequence cand : cands) {
				candidates.add(new Candidate(cand.toString(), candidateIndex));
				if (word.equals(cand.toString())) {
					targetIndex = candidateIndex;
					break;
				}
				candidateIndex++;
			}
		}
		return targetIndex;
	}
	
	/**
	 * 获取当前选中候选词的播报文本，readOnly 为 false 时同时播报。
	 */
	public String getSelectedCandidate(boolean readOnly) {
		String candidate = null;
		if (candidates.size() > 0 && selectedIndex < candidates.size()) {
			candidate = candidates.get(selectedIndex).text;
			String desc = "";
			if (InputSettings.getInstance().speakDetailForWords || candidate.length() <= 2) {
				if (candidate.length() > 1) desc = candidate + ",";
				for (int i = 0; i < candidate.length(); i++) {
					desc += CandidateCodec.describeChar(candidate.charAt(i));
				}
				candidate = desc;
			}
			if(!readOnly && candidate.length() > 0) Speaker.getInstance().speak(candidate);
		}
		return candidate;
	}
	
	/**
	 * 从引擎读取候选词列表。
	 */
	public List<CharSequence> fetchCandidates(SoftKeyboard keyboard, boolean append) {
		List<CharSequence> cands = new ArrayList<CharSequence>();
		keyboard.getImeInterface().getCandidatesNativePublic(candidateBuffer, IMEInterface.MAX_CODE_LENGTH,
				candidateBuffer.length, IMEInterface.IME_CANDIDATE_CODE);
		candidateCount = keyboard.getImeInterface().getCandidatesNativePublic(candidateBuffer,
				IMEInterface.CANDIDATES_CAPACITY, candidateBuffer.length, IMEInterface.IME_CANDIDATE_WORD);
		keyboard.getImeInterface().splitCandidatesPublic(candidateBuffer, candidateCount, cands, cands.size());
		if(append) {
			for (CharSequence cand : cands) {
				if (!cand.toString().startsWith("\\u")) {
					Candidate candidate = new Candidate(cand.toString(), candidateIndex);
					candidates.add(candidate);
				}
				candidateIndex++;
			}
		}
		return cands;
	}

	/**
	 * 笔画模式下的按键输入。
	 */
	public void handleStrokeKey(SoftKeyboard kb, DrawView dv, char primaryCode) {
		if (InputSettings.getInstance().inputMethod == 5) {
			// Outside inputMethod 5 the key is ignored. Input cannot begin with key '\1' or '\2'.
			if("".equals(inputText) && (primaryCode == '\1' || primaryCode == '\2')) {
				ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
				return;
			}
			dv.clearCandidates();
			String bakInput = inputText;
			String bakSpell = spellText;
			// '\1' becomes '0' and '\2' becomes the separator; for example, '\2' after a separator
			// is refused by the next check.
			char mapped = primaryCode == '\1' ? '0' : (primaryCode == '\2' ? '\'' : primaryCode);
			if (lastChar != '\'' || mapped != '\'') {
				lastChar = mapped;
				inputText += mapped;
				spellText += mapped;
				candidateCount = 0;
				// 按键 1、2、3 对应模式 1，其余为模式 2
				int dmMod = 2;
				// '\1' and any key other than 1 to 6 also get mode 2. The mode is written into the
				// cached special key and slot 1 of PHONE_SPECIAL_KEYS only when a cached key
				// exists.
				if (primaryCode == '\1' || primaryCode == '4' || primaryCode == '5' || primaryCode == '6') dmMod = 2;
				else if (primaryCode == '1' || primaryCode == '2' || primaryCode == '3') dmMod = 1;
				if (SpecialKeyboardMode.cachedKey != null) {
					SpecialKeyboardMode.cachedKey.alpha = (char)dmMod;
					SpecialKeyboardMode.PHONE_SPECIAL_KEYS[1] = (char)dmMod;
				}
				// A sequence that does not parse is undone by restoring the backed-up texts, so
				// the rejected key leaves no trace.
				if (!tryMatchPhrase(kb, dv, null, inputText, null)) {
					inputText = bakInput;
					spellText = bakSpell;
					candidateCount = 0;
					ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
				}
			} else {
				ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
			}
		}
	}

	/**
	 * 追加分词并刷新候选词视图。
	 */
	public void addSegment(SoftKeyboard kb, DrawView dv, Segment seg) {
		if (segments == null) segments = new ArrayList<Segment>();
		segments.add(seg);
		inputText = PinyinHelper.buildPinyinString(segments);
		refreshView(kb, dv, null, false, inputText, null);
	}

	/**
	 * 数字序列输入，转换为笔画编码后匹配候选词。
	 * @param kb 键盘实例
	 * @param dv 候选词视图
	 * @param speakOnNoMatch 没有匹配时的播报字符串
	 * @param numSequence 数字序列
	 */
	public void handleSequenceInput(SoftKeyboard kb, DrawView dv, String speakOnNoMatch,
			String numSequence) {
		int seqLen = numSequence.length();
		String bfDef = null;
		// 长度为 3 或 5 时查询附加候选，命中则去掉最后一位
		if ((seqLen == 3 || seqLen == 5) && (bfDef = InputService.JniGetCandidateBF(numSequence)) != null )
			numSequence = numSequence.substring(0, numSequence.length()-1);
		// Each digit is mapped with an alternating 0/1 selector that advances only on digits 1 to
		// 9. For example, "23'4" uses selector 0 for '2', 1 for '3', 0 for '\'' and 0 for '4'.
		StringBuilder inputBuilder = new StringBuilder();
		int idx = 0;
		for (int i = 0, n = numSequence.length(); i < n; i++) {
			char digit = numSequence.charAt(i);
			inputBuilder.append(StrokeCodes.getStrokeCode(idx%2, digit));
			if(digit>='1'&&digit<='9') ++idx;
		}
		// The extra definition bfDef, when found, is passed on as the highlight string, so its
		// characters lead the list.
		pending = !tryMatchPhrase(kb, dv, speakOnNoMatch, inputBuilder.toString(), bfDef);
	}

	/**
	 * The "[n1]" prefix is added to every spoken text. The hint is spoken only when no candidate
	 * speech is given and the selected candidate has text.
	 */
	public void speakHint(String hint, String candidateSpeech) {
		if (candidateSpeech != null && candidateSpeech.length() > 0) {
			Speaker.getInstance().speak("[n1]" + candidateSpeech);
		} else if (candidates.size() > 0 && 
				selectedIndex < candidates.size()) {
			String s = candidates.get(selectedIndex).text;
			if (s != null && s.length()>0) {
				Speaker.getInstance().speak("[n1]" + hint);
			}
		}
	}

	/**
	 * Returns false without touching state when the selection is out of range. Without an
	 * InputConnection nothing is committed, but the input is still cleared and true is returned.
	 */
	public boolean commitSelected(SoftKeyboard kb, DrawView dv) {
		if (candidates.size() <= 0 || selectedIndex < 0 || 
				selectedIndex >= candidates.size()) {
			return false;
		}

		InputConnection ic = kb.getCurrentInputConnection();
		if (ic != null) {
			if (InputSettings.getInstance().inputMethod == 0 && inLookupMode) {
				String content = candidates.get(selectedIndex).text;
				// In symbol lookup mode under method 0, the symbol text is committed directly with
				// the speech of its first character, and the engine is bypassed.
				SoftKeyboard.commitWithAssociateFlag(ic, CandidateCodec.charToSpeech(content.charAt(0)), content.subSequence(0, content.length()), 1, true);
				candidates.clear();
			} else {
				Candidate candidate = candidates.get(selectedIndex);
				int engineIndex = candidate.index;
				// 端点候选无原始索引，按词面在非精确范围内查找
				if (engineIndex == Integer.MAX_VALUE) {
					// The search starts after the exact range, so the highlight entries themselves
					// are not matched again.
					engineIndex = findCandidateIndex(kb, candidate.text, exactCount);
				}
				if (engineIndex >= 0) {
					boolean associatingEnabled = InputSettings.getInstance().associatingEnabled;
					if (associatingEnabled) {
						// The index goes in the high 16 bits for -254 and in the low bits, with 1
						// << 16 set, for -255. For example, index 3 gives 0x30001 and 0x10003.
						kb.getImeInterface().handleInputNativePublic(-254, 0, (engineIndex << 16) | 1);
						kb.getImeInterface().getCandidateInfo(engineIndex, 1);
					}
					kb.getImeInterface().handleInputNativePublic(-255, 0, engineIndex | 1 << 16);
					int unCommittedCount = kb.getImeInterface().getUnCommittedLengthNative();
					Arrays.fill(composingBuffer, (char) 0);
					kb.getImeInterface().getComposingTextNativePublic(composingBuffer, composingBuffer.length);

					// 部分上屏时尝试刷新候选词
					if (unCommittedCount > 0) {
						// A successful refresh returns early, keeping inputText, segments and
						// pending for the rest of the phrase.
						if (refreshCandidates(kb, dv)) {
							return true;
						}
					}

					String strSelection = PinyinHelper.charsToString(composingBuffer);
					int cLength = strSelection.length();
					// Trailing uncommitted characters are cut off. For example, composing text
					// "你好ma" (4 chars) with 2 uncommitted commits "你好".
					if (unCommittedCount > 0) {
						if (cLength - unCommittedCount > 0) {
							strSelection = strSelection.substring(0, cLength - unCommittedCount);
						}
					}
					// 精确范围内选择，使用候选词值而非编码
					if (exactCount > 0 && selectedIndex < exactCount) {
						strSelection = candidates.get(selectedIndex).text;
					}
					
					ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
					SoftKeyboard.commitWithAssociateFlag(ic, strSelection.length() == 1 
							? CandidateCodec.charToSpeech(strSelection.charAt(0)) : strSelection, strSelection.subSequence(0, strSelection.length()), 1, true);
					candidates.clear();
					// candidateIndex restarts at zero so that association candidates appended by
					// fetchCandidates are numbered from the engine's start.
					selectedIndex = pageOffset = 0;
					candidateIndex = 0;
					if (associatingEnabled) {
						fetchCandidates(kb, true);
						if (candidates.size() > 0) getSelectedCandidate(false);
					}
					kb.getImeInterface().saveUserDict();
				}
			}
		}
		// Reached by every path past the range check except the early return above, including an
		// engine index of -1, where nothing was committed.
		inputText = "";
		pending = false;
		spellText = "";
		segments.clear();
		candidateCount = 0;
		
		dv.setChineseCandidateList(this);
		dv.setInputedAlphaStr(inputText);
		dv.hideHighlight();
		return true;
	}

	/**
	 * Returns false with currentMatch left null when the sequence does not parse. With no
	 * segments, the engine gets empty input and the display shows spellText. Otherwise spellText
	 * becomes the segments' pinyin and the group title is shown after the composing text.
	 */
	public boolean tryMatchPhrase(SoftKeyboard kb, DrawView dv, String speakOnNoMatch,
			String numSequence, String bfDef) {
		currentMatch = CandidateCodec.parseSequence(numSequence);
		if (currentMatch == null) return false;
		segments = currentMatch.getItems();
		if (segments == null || segments.size() <= 0) {
			if (segments == null) segments = new ArrayList<Segment>();
			refreshView(kb, dv, speakOnNoMatch, false, "", null, bfDef);
			dv.setInputedAlphaStr(spellText);
			dv.hideHighlight();
		} else {
			dv.clearCandidates();
			spellText = PinyinHelper.buildPinyinString(segments);
			refreshView(kb, dv, speakOnNoMatch, false, spellText,
					currentMatch.getTitle(), bfDef);
		}
		return true;
	}
	
	public void onDigitInput(SoftKeyboard kb, DrawView dv, char primaryCode) {
		// Lookup mode lasts only until the next digit key.
		inLookupMode = false;
		if (pending) {
			ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
			return;
		}
		
		if (primaryCode >= '1' && primaryCode <= '9') {
			lastChar = primaryCode;
			inputText += primaryCode;
			spellText += primaryCode;
			candidateCount = 0;
			// Input starting with "8" is first looked up as a symbol code. A non-empty result is a
			// comma-separated list that becomes the candidates, in order, and turns on lookup
			// mode. An empty result falls back to sequence matching, which returns early on
			// success. On failure the list is emptied and the raw input is shown, while pending
			// stays set.
			if (inputText.startsWith("8")) {
				String codes = SymbolTable.getSymbols(inputText);
				if ("".equals(codes)) {
					dv.clearCandidates();
					handleSequenceInput(kb, dv, null, inputText);
					if (!pending) return;
					selectedIndex = 0;
					candidates.clear();
				} else {
					inLookupMode = true;
					selectedIndex = candidateIndex = 0;
					candidates.clear();
					for (String code : codes.split(",")) {
						Candidate cd = new Candidate(code, candidateIndex);
						candidates.add(cd);
						candidateIndex++;
					}
					if (candidates.size() > 0) getSelectedCandidate(false);
				}
				dv.setChineseCandidateList(this);
				dv.setInputedAlphaStr(inputText);
				dv.hideHighlight();
			} else {
				dv.clearCandidates();
				handleSequenceInput(kb, dv, null, inputText);
			}
		} else if (primaryCode == '0') {
			// '0' adds a separator; it is refused on empty input or right after another separator.
			if("".equals(inputText) || lastChar == '\'') {
				ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
				return;
			}
			dv.clearCandidates();
			inputText += "'";
			spellText += "'";
			candidateCount = 0;
			lastChar = '\'';
			handleSequenceInput(kb, dv, null, inputText);
		} else if (primaryCode == '，' || primaryCode == '。') {
			SoftKeyboard.commitChar(kb, CandidateCodec.charToSpeech(primaryCode), primaryCode);
		}
	}
	
	public void onLetterInput(SoftKeyboard kb, DrawView dv, char primaryCode) {
		int inputMethod = InputSettings.getInstance().inputMethod;
		// Under method 2 an empty input rejects a, e, '\7', '\'' and '1', while 'o' is spoken and
		// then accepted.
		if(inputMethod == 2 && "".equals(inputText)) {
			if(primaryCode == 'a' || primaryCode == 'e' || primaryCode == '\7' || primaryCode == '\'' || primaryCode == '1') {
				ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
				return;
			} else if(primaryCode == 'o') Speaker.getInstance().speak("欧");
		}
		// Letters, digits and '\7' are ignored under method 0; '1' and '\7' both act as the
		// separator. Only inputText changes here, not spellText.
		if (primaryCode == '\7' || primaryCode >= 'a' && primaryCode <= 'z' || primaryCode <= '9' && primaryCode >= '0') {
			if(inputMethod == 0) return;
			dv.clearCandidates();
			char mapped = primaryCode;
			if (mapped == '1') {
				mapped = '\'';
			}
			if (mapped == '\7') {
				mapped = '\'';
			}
			if (lastChar == '\'' && mapped == '\'') {
				ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
			} else {
				lastChar = mapped;
				inputText += mapped;
				refreshView(kb, dv, null, false, inputText, null);
			}
			return;
		} else if (primaryCode == '\b') {
			if (inputText != null && inputText.length()>0) {
				InputConnection ic = kb.getCurrentInputConnection();
				if (ic != null) {
					SoftKeyboard.commitWithAssociateFlag(ic, inputText, inputText, 1, true);
				}
				inputText = "";
				spellText = "";
				pending = false;
				segments.clear();
				candidates.clear();
				selectedIndex = 0;
				dv.setChineseCandidateList(this);
				dv.setInputedAlphaStr(inputText);
				dv.hideHighlight();
			} else {
				KeyHandler.sendKeyToEditor(kb, KeyEvent.KEYCODE_ENTER);
			}
			return;
		} else if (primaryCode != '\'') {
			lastChar = primaryCode;
			SoftKeyboard.commitChar(kb, CommonUtils.symbolToSpeech(lastChar), lastChar);
			return;
		}
		if (lastChar == '\'') {
			ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
			return;
		}
		lastChar = primaryCode;
		dv.clearCandidates();
		inputText += primaryCode;
		refreshView(kb, dv, null, false, inputText, null);
	}
	
	public void onSpellInput(SoftKeyboard kb, DrawView dv, char primaryCode) {
		// Only method 4 reacts. It replays the encoded input into the engine like refreshView, but
		// displays the raw inputText instead of the engine's composing text, and does not speak a
		// no-match message.
		if(InputSettings.getInstance().inputMethod == 4) {
			dv.clearCandidates();
			if (lastChar == '\'' && primaryCode == '\'') {
				ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
				return;
			}
			lastChar = primaryCode;
			inputText += primaryCode;
			String engInput = StringEncoder.encode(inputText);
			kb.pendingText = "";
			kb.getImeInterface().reset();
			for (int i = 0; i < engInput.length(); i++) {
				kb.getImeInterface().handleInput(engInput.charAt(i), 0, 0);
			}
			kb.getImeInterface().handleInput(-221, 0, 0);
			loadCandidates(kb, null);
			if (candidates.size() > 0) getSelectedCandidate(false);
			dv.setChineseCandidateList(this);
			dv.setInputedAlphaStr(inputText);
			dv.hideHighlight();
		}
	}
}
