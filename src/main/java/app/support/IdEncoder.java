/*
 * Rewrites the digit characters of a string and copies every other character unchanged. encrypt
 * puts PREFIX in front of the output and maps each digit d to encodeDigit(d) * 3 % 10. decrypt
 * strips a leading PREFIX and maps each digit d to encodeDigit(decodeDigit(d)). Both switch tables
 * send any value outside 0 to 9 to 0, and a null input yields an empty string.
 */
package app.support;

import com.torbedor.iReader.tools.LOG;

/**
 * 字符串中数字字符的加密与解密
 */
public class IdEncoder {

    public static final String PREFIX = "__";

    /**
     * 加密
     */
    public static String encrypt(String string) {
        if (string == null)
            return "";

        int count = string.length();
        StringBuilder result = new StringBuilder(count);

        result.append(PREFIX);
        for (int i = 0; i < count; i++) {
            int c = string.charAt(i);
            // 48 and 57 are the char codes of '0' and '9', so only ASCII digits are rewritten.
            // Example: '3' becomes 3, encodeDigit gives 7, and 7 * 3 % 10 = 1, so "a3" encrypts to
            // "__a1".
            if (c >= 48 && c <= 57) {
                c -= 48;
                c = encodeDigit(c) * 3 % 10;
                result.append(String.valueOf(c));
            } else {
                result.append(String.valueOf((char) c));
            }
        }
        LOG.E("encryptP7", result.toString());
        return result.toString();
    }

    public static int encryptDigit(int c) {
        // Applies decodeDigit and then encodeDigit to a digit value, the same mapping decrypt uses
        // for each character; for 1 this gives decodeDigit 7, then encodeDigit 3.
        return encodeDigit(decodeDigit(c));
    }

    /**
     * 解密
     */
    public static String decrypt(String string) {
        if (string == null)
            return "";

        // startsWith makes indexOf return 0, so the substring drops exactly the leading PREFIX; a
        // string without it is processed whole.
        if (string.startsWith(PREFIX))
            string = string.substring(string.indexOf(PREFIX) + PREFIX.length());

        int count = string.length();
        StringBuilder result = new StringBuilder(count);

        for (int i = 0; i < count; i++) {
            int c = string.charAt(i);
            if (c >= 48 && c <= 57) {
                c -= 48;
                // Adding 48 turns the mapped value back into a digit character, so digits stay
                // digits in the output.
                c = encodeDigit(decodeDigit(c)) + 48;
            }
            result.append(String.valueOf((char) c));
        }
        return result.toString();
    }

    public static int decodeDigit(int digit) {
        switch (digit) {
            case 1:
                return 7;
            case 2:
                return 4;
            case 3:
                return 1;
            case 4:
                return 8;
            case 5:
                return 5;
            case 6:
                return 2;
            case 7:
                return 9;
            case 8:
                return 6;
            case 9:
                return 3;
            case 0:
                return 0;
        }
        return 0;
    }

    public static int encodeDigit(int digit) {
        switch (digit) {
            case 1:
                return 9;
            case 2:
                return 8;
            case 3:
                return 7;
            case 4:
                return 6;
            case 5:
                return 5;
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
                return 2;
            case 9:
                return 1;
        }
        return 0;
    }
}
