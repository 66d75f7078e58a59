/*
 * Converts text to toneless pinyin using pinyin4j. toPinyin spells out each CJK character in
 * lowercase, and toPinyinInitials keeps only the first letter of each reading in uppercase; other
 * characters are copied as they are. For a character with several readings, the first reading
 * returned is used.
 */
package com.umeng.fb.example.proguard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具类
 */
public class PinyinUtil {

    /**
     * 将字符串转换为拼音
     */
    public static String toPinyin(String input) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as "v", e.g. lü becomes "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String output = "";
        // Only the first character of the untrimmed input is tested; if it is not an ideograph in
        // this range, an ASCII letter or "_", the result is "". An empty input makes substring
        // throw StringIndexOutOfBoundsException.
        String regex = "^[\u4e00-\u9fa5A-Za-z_]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input.substring(0, 1));
        if (matcher.find()) {
            char[] input_array = input.trim().toCharArray();
            try {
                for (int i = 0; i < input_array.length; i++) {
                    if (Character.toString(input_array[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(input_array[i], format);
                        output += temp[0];
                    } else {
                        output += Character.toString(input_array[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        return output;
    }

    /**
     * 将字符串转换为拼音首字母
     */
    public static String toPinyinInitials(String input) {
        char[] input_array = input.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String initials = "";
        for (int i = 0; i < input_array.length; i++) {
            // Any char above 128, not only CJK, is sent to pinyin4j; ASCII characters are copied
            // and keep their case.
            if (input_array[i] > 128) {
                try {
                    initials += PinyinHelper.toHanyuPinyinStringArray(input_array[i], format)[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {
                initials += input_array[i];
            }
        }
        return initials;
    }
}
