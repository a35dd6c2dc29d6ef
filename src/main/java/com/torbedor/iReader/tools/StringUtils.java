package com.torbedor.iReader.tools;

/**
 * 字符串判断
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
