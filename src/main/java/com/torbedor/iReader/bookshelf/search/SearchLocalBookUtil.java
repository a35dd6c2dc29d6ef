package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 书名的拼音（大写、不带空格），书架与本地书按名称排序、按首字母分组与搜索时用
 */
public class SearchLocalBookUtil {

    private static Transliterator sTransliterator;

    private static synchronized Transliterator transliterator() {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator;
    }

    public static String getPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String latin;
        try {
            latin = transliterator().transliterate(name);
        } catch (Throwable e) {
            latin = name;
        }
        return latin.replace(" ", "").toUpperCase(Locale.US);
    }
}
