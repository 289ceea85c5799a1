/*
 * Converts text to pinyin one character at a time with pinyin4j, through a single shared instance
 * whose output format is fixed in the private constructor. convert yields the first reading of one
 * character or null; getSelling joins these into a full spelling, and contains compares either
 * full spellings or initials with a search string, ignoring case.
 */
package com.rentelin.help;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(由pinyin4j完成)。多音字取第一个读音，非汉字原样保留。
 */
public class CharacterParser {
    private static CharacterParser characterParser = new CharacterParser();

    /**
     * Lowercase, no tone marks, and ü written as v.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 单个字符的拼音，非汉字返回null
     */
    private String convert(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 整个字符串的拼音，如 "张三a" → "zhangsana"
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // chs must not be null. Example: "李a1" becomes "lia1", since a and 1 have no reading and
        // are kept.
        for (char c : chs.toCharArray()) {
            String pinyin = convert(c);
            sb.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * name的拼音是否包含search(大写比较)。
     *
     * @param fullSpell true 比较全拼；false 比较每个字的首字母，如 "张三" → "ZS"
     */
    public boolean contains(String name, String search, boolean fullSpell) {
        String spell;
        if (fullSpell) {
            spell = getSelling(name);
        } else {
            StringBuilder sb = new StringBuilder();
            for (char c : name.toCharArray()) {
                String pinyin = convert(c);
                // First letter of each reading, other characters kept, so "张三b" gives "zsb".
                sb.append(pinyin != null ? pinyin.charAt(0) : c);
            }
            spell = sb.toString();
        }
        // Upper-casing both sides makes the match case-insensitive: "zs" matches "张三" when
        // fullSpell is false.
        return spell.toUpperCase().contains(search.toUpperCase());
    }
}
