/*
 * Fetches a list of search hint words from the server and cycles through them. loadSearchPreWords
 * replaces mWords when the HTTP callback arrives, getSearchShowKey reads the current word, and
 * getNextSearchKey advances mIndex and wraps it at the list size. Both readers return an empty
 * string until a non-empty list has arrived.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.HttpEvent;
import http.HttpEventListener2;

public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> {
    public static final String URL_SEARCH_PRE_WORDS = URL.URL_BASE + "/search/prewords";

    /**
     * Volatile and replaced as a whole, never changed in place, so a reader that copies it to a
     * local works on one consistent list.
     */
    private volatile List<String> mWords = new ArrayList<>();
    private int mIndex;

    public BookLibraryPresenter(BookLibraryFragment view) {
        super(view);
    }

    public void loadSearchPreWords() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Only events whose what code is 5 are parsed; every other event is ignored.
                if (what != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONArray body = json.optJSONArray("body");
                    List<String> words = new ArrayList<>();
                    for (int i = 0; body != null && i < body.length(); i++) {
                        words.add(body.getString(i));
                    }
                    mWords = words;
                } catch (Exception e) {
                    // Malformed JSON clears the words, so both getters fall back to an empty
                    // string.
                    mWords = new ArrayList<>();
                }
            }
        });
        channel.getUrlString(URL.appendURLParamNoSign(URL_SEARCH_PRE_WORDS));
    }

    public String getSearchShowKey() {
        List<String> words = mWords;
        // The modulo keeps a stale mIndex in range after a shorter list arrives: mIndex 4 with 3
        // words reads index 1.
        return words.isEmpty() ? "" : words.get(mIndex % words.size());
    }

    public String getNextSearchKey() {
        List<String> words = mWords;
        if (words.isEmpty()) {
            return "";
        }
        // Example: mIndex 2 with 3 words wraps to 0.
        mIndex = (mIndex + 1) % words.size();
        return words.get(mIndex);
    }
}
