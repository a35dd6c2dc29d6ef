/*
 * Turns a name into a search key: ICU converts Han to Latin, then Latin to ASCII, and spaces are
 * removed before uppercasing. For example, "ab c" becomes "ABC".
 */
package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

public class SearchLocalBookUtil {

    private static Transliterator sTransliterator;

    /**
     * Created lazily once under the class lock, so concurrent callers share one instance.
     */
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
