/*
 * Provides null-tolerant string checks and conversions, several of which are aliases that delegate
 * to another method.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // trim strips characters up to and including the space character, so " \t\n" counts as
        // blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNull(String str) {
        // Also treats the literal word "null" in any case, with surrounding spaces, as empty, so "
        // NULL " returns true.
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEmptyNull(String str) {
        return isNull(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Uses form-style UTF-8 encoding: "a b&c" becomes "a+b%26c", with the space turned
            // into "+".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }

    /**
     * After trimming, only ASCII letters, hyphens and apostrophes are allowed. "don't" and
     * "e-mail" pass, while "café" and "two words" fail.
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

    public static boolean isIgnoredChar(char c) {
        // Whitespace, control characters and the punctuation and symbol categories are ignored,
        // while letters, digits and marks are not. For example, a full-width comma is
        // OTHER_PUNCTUATION and returns true, but a CJK ideograph returns false.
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
