package com.sohu.inputmethod.engine;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the native pinyin engine behind IMEInterface (see ShadowIMEInterface):
 * reads a cell dictionary in the public .scel format. Little-endian; the file starts 40 15 00 00
 * and then 44 or 45. At 0x1540 the pinyin table: a count (4 bytes), then entries of index (2),
 * byte length (2) and the syllable in UTF-16LE. The word groups start at 0x2628 (0x26C4 when the
 * fifth byte is 45): number of words (2), byte length of the pinyin (2), the pinyin as table
 * indexes (2 each), then for each word its byte length (2), the word in UTF-16LE, the length of
 * an extra field (2) and that field. A "DELTBL" section, when present, ends the groups.
 */
final class ScelReader {

    private ScelReader() {
    }

    /** Pairs of pinyin (syllables joined by ') and word, or null when the file is not a .scel. */
    static List<String[]> read(File file) {
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 0x2628 || b.getInt(0) != 0x1540 || (data[4] != 0x44 && data[4] != 0x45)) {
            return null;
        }
        int wordsAt = data[4] == 0x45 ? 0x26C4 : 0x2628;
        Map<Integer, String> table = new HashMap<Integer, String>();
        int p = 0x1544;
        while (p + 4 <= wordsAt) {
            int index = b.getShort(p) & 0xffff;
            int len = b.getShort(p + 2) & 0xffff;
            if (len == 0 || p + 4 + len > wordsAt) {
                break;
            }
            table.put(index, new String(data, p + 4, len, StandardCharsets.UTF_16LE));
            p += 4 + len;
        }
        List<String[]> words = new ArrayList<String[]>();
        p = wordsAt;
        while (p + 4 <= data.length && !new String(data, p, Math.min(6, data.length - p), StandardCharsets.ISO_8859_1).equals("DELTBL")) {
            int same = b.getShort(p) & 0xffff;
            int pyLen = b.getShort(p + 2) & 0xffff;
            p += 4;
            if (same == 0 || pyLen == 0 || p + pyLen > data.length) {
                break;
            }
            StringBuilder pinyin = new StringBuilder();
            boolean known = true;
            for (int k = 0; k < pyLen / 2; k++) {
                String s = table.get(b.getShort(p + 2 * k) & 0xffff);
                known &= s != null;
                pinyin.append(k > 0 ? "'" : "").append(s);
            }
            p += pyLen;
            for (int w = 0; w < same; w++) {
                if (p + 2 > data.length) {
                    return words;
                }
                int len = b.getShort(p) & 0xffff;
                if (p + 2 + len + 2 > data.length) {
                    return words;
                }
                String word = new String(data, p + 2, len, StandardCharsets.UTF_16LE);
                p += 2 + len;
                p += 2 + (b.getShort(p) & 0xffff);
                if (known && word.length() == pyLen / 2) {
                    words.add(new String[]{pinyin.toString(), word});
                }
            }
        }
        return words;
    }
}
