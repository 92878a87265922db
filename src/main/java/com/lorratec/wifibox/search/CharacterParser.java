/*
 * Converts text to pinyin through one shared instance whose pinyin4j output format is set once in
 * the private constructor and reused by every call. getSelling walks the string one char at a
 * time, appends the first spelling pinyin4j gives, and appends the char itself when there is none.
 */
package com.lorratec.wifibox.search;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into its pinyin spelling (lower case, no tones); other characters pass through
 * unchanged, so "儿歌abc" gives "ergeabc".
 */
public class CharacterParser {
	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, ü is written as v, so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * Spells each Chinese character with its first reading.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] spellings = null;
			try {
				// If the format throws, the trace is printed and spellings stays null, so the char
				// is appended as it is.
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// For a character with several readings only the first is used. A null or empty array,
			// as for a non-Chinese char, keeps the char.
			if (spellings != null && spellings.length > 0) {
				buffer.append(spellings[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
