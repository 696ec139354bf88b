/*
 * Starts the Chinese engine with the given settings, types pinyin and checks what is spoken and
 * committed. Two tests write a small cell dictionary with writeScel. One installs it directly; the
 * other lists it in the celldicetinstalled preference for the start-up rebuild. Both expect its
 * word to appear as a candidate.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.alpha.ChineseCase;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The engine as the service sets it up: settings read at start, cell dictionaries built into it. */
public class ChineseEngineTest extends ChineseCase {

	private final File scel = new File(android.os.Environment.getExternalStorageDirectory(), "sogou/scel/words.scel");

	@Test
	public void fuzzyPinyinTraditionalOutputNoRareCharactersAndNoFollowUpWordsAsSet() {
		// These preferences are read at start. With them, "zongguo" yields the traditional 中國.
		startChinese("fuzzySet", 1, "jianfanSet", 1, "AssociatingEnabled", false, "showRarewordSet", 0);
		type("zongguo");
		assertEquals("中國,中國", lastSpoken());
		// The ideographic space commits the candidate and is spoken as 空格.
		press('\u3000');
		assertEquals("中國", host.text());
		assertEquals("空格", lastSpoken());
		type("eng");
		assertEquals("给", lastSpoken());
	}

	@Test
	public void anInstalledCellDictionaryGivesItsWords() throws IOException {
		writeScel(scel, "long'ao'tian", "龙傲天");
		startChinese();
		assertTrue(host.ime.installCellDicts(Collections.singletonList(scel.getName())));
		// The installed list keeps each file name followed by ';'.
		assertEquals(scel.getName() + ";", Speaker.getInstance().getString("celldicetinstalled", ""));
		type("longaotian");
		assertEquals("龙傲天,龙傲天", lastSpoken());
	}

	@Test
	public void installedCellDictionariesStillThereAreBuiltAgainAtStart() throws IOException {
		writeScel(scel, "long'ao'tian", "龙傲天");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("celldicetinstalled", "gone.scel;" + scel.getName() + ";").commit();
		startChinese();
		host.idle(3000);
		assertEquals(scel.getName() + ";", Speaker.getInstance().getString("celldicetinstalled", ""));
		type("longaotian");
		assertEquals("龙傲天,龙傲天", lastSpoken());
	}

	/** A cell dictionary in the .scel format holding the given words, each under its pinyin (syllables joined by '). */
	private static void writeScel(File file, String... pinyinAndWords) throws IOException {
		// Each word group holds: short 1, a short with the byte length of the syllable indexes,
		// the indexes as shorts, a short with the word's byte length, the UTF-16LE word, short 10,
		// and ten zero bytes. For example, "long'ao'tian" with 龙傲天 takes 4+6+2+6+2+10 = 30 bytes.
		List<String> syllables = new ArrayList<>();
		ByteArrayOutputStream groups = new ByteArrayOutputStream();
		for (int i = 0; i < pinyinAndWords.length; i += 2) {
			String[] pinyin = pinyinAndWords[i].split("'");
			byte[] word = pinyinAndWords[i + 1].getBytes(StandardCharsets.UTF_16LE);
			ByteBuffer g = ByteBuffer.allocate(4 + 2 * pinyin.length + 2 + word.length + 2 + 10).order(ByteOrder.LITTLE_ENDIAN);
			g.putShort((short) 1).putShort((short) (2 * pinyin.length));
			for (String s : pinyin) {
				// Syllables are numbered by first appearance across all words, for example long 0,
				// ao 1, tian 2.
				if (!syllables.contains(s)) {
					syllables.add(s);
				}
				g.putShort((short) syllables.indexOf(s));
			}
			g.putShort((short) word.length).put(word).putShort((short) 10);
			groups.write(g.array());
		}
		// The header bytes go at 0, and the syllable count and table (index, byte length, UTF-16LE
		// text) at 0x1540. The groups go at 0x2628 and end the file; the gaps stay zero.
		ByteBuffer b = ByteBuffer.allocate(0x2628 + groups.size()).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[]{0x40, 0x15, 0, 0, 0x44, 0x43, 0x53, 0x01, 0x01, 0, 0, 0});
		b.position(0x1540);
		b.putInt(syllables.size());
		for (int i = 0; i < syllables.size(); i++) {
			byte[] s = syllables.get(i).getBytes(StandardCharsets.UTF_16LE);
			b.putShort((short) i).putShort((short) s.length).put(s);
		}
		b.position(0x2628);
		b.put(groups.toByteArray());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), b.array());
	}
}
