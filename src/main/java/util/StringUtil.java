package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串判断与处理
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    /**
     * null 或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null、空串或字面值 "null"
     */
    public static boolean isNull(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEmptyNull(String str) {
        return isNull(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 按 UTF-8 做 URL 编码，null 编码为空串
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 标题去掉首尾空白，null 为空串
     */
    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }

    /**
     * 只由拉丁字母（可含连字符、撇号）组成的一个英文单词
     */
    public static boolean isSingleWord(String str) {
        if (isBlank(str)) {
            return false;
        }
        String word = str.trim();
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            if (!letter && c != '-' && c != '\'') {
                return false;
            }
        }
        return true;
    }

    /**
     * 空白、标点、符号这类无须翻译的字符
     */
    public static boolean isIgnoredChar(char c) {
        if (Character.isWhitespace(c) || Character.isISOControl(c)) {
            return true;
        }
        switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.MATH_SYMBOL:
            case Character.CURRENCY_SYMBOL:
            case Character.MODIFIER_SYMBOL:
            case Character.OTHER_SYMBOL:
                return true;
            default:
                return false;
        }
    }
}
