/*
 * Looks up words: it builds search URLs for two public sites and asks the app server for a
 * translation through an asynchronous HttpChannel. translateWord parses a string reply into a
 * DictParaphrasisInfo and posts the outcome to the main thread, where the listener gets
 * TranslateOk with the parsed info or TranslateError. A null word is encoded as an empty string in
 * all three URLs.
 */
package com.torbedor.iReader.dict;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import http.HttpEvent;
import http.HttpEventListener2;

public class DictWrapper {

    public static final String URL_TRANSLATE = URL.URL_BASE + "/dict/translate?word=";
    public static final String URL_BAIKE = "https://baike.baidu.com/search?word=";
    public static final String URL_ICIBA = "https://www.iciba.com/word?w=";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void initDict(String dir, boolean ready) {
    }

    public static String generateBaikeSearchUrl(String word) {
        // Uri.encode percent-escapes the word, so a space becomes %20.
        return URL_BAIKE + Uri.encode(word == null ? "" : word);
    }

    public static String generateIcibaSearchUrl(String word) {
        return URL_ICIBA + Uri.encode(word == null ? "" : word);
    }

    public static void translateWord(String word, final TranslateWordListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Only codes 5 and 0 reach the listener. A 5 is parsed here on the network
                // callback thread; a 0 or an unparsable reply both give a null info and so
                // TranslateError. Any other code is dropped without a callback.
                final DictParaphrasisInfo info = what == 5 ? parse(String.valueOf(data)) : null;
                if (what != 5 && what != 0) {
                    return;
                }
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread; with a null listener the result is simply
                        // discarded.
                        if (listener == null) {
                            return;
                        }
                        if (info == null) {
                            listener.TranslateError();
                        } else {
                            listener.TranslateOk(info);
                        }
                    }
                });
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_TRANSLATE + Uri.encode(word == null ? "" : word)));
    }

    /**
     * Returns null on any exception, on a missing or non-zero code, or when body is absent; the
     * caller turns null into TranslateError.
     */
    private static DictParaphrasisInfo parse(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
            if (body == null) {
                return null;
            }
            DictParaphrasisInfo.CCSpell spell = new DictParaphrasisInfo.CCSpell();
            spell.mSpell = body.optString("spell");
            JSONArray means = body.optJSONArray("means");
            // A missing means array gives zero meanings rather than a failure; means ["a","b"]
            // gives mMeans {a, b}.
            int count = means == null ? 0 : means.length();
            spell.mMeans = new String[count];
            // mWords has the same length as mMeans, filled with empty strings, so readers that
            // pair the two by index never meet a null.
            spell.mWords = new String[count];
            for (int i = 0; i < count; i++) {
                spell.mMeans[i] = means.optString(i);
                spell.mWords[i] = "";
            }
            DictParaphrasisInfo info = new DictParaphrasisInfo();
            info.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
            info.mCCInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{spell};
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
