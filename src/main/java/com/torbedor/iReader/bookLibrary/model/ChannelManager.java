/*
 * Keeps the book store's channel list in memory under the key KEY_MY, backed by a cached JSON copy
 * in SPHelper, and remembers which channel the user prefers. The constructor runs once, when the
 * class loads, and reads both the cached list and the preferred id back. refreshChannels downloads
 * the list and parses it in the HTTP callback. It then posts to the main thread, which swaps the
 * map entry, stores the raw text and runs the caller's Runnable. fetchChannelData is the variant
 * whose Runnable sends the refresh message. Position lookups search only the KEY_MY list.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import http.HttpEvent;
import http.HttpEventListener2;

public class ChannelManager {
    private static final String TAG = "ChannelManager";
    public static final String KEY_MY = "channel_my";
    public static final String URL_CHANNELS = URL.URL_BASE + "/store/channels";
    private static final String SP_CHANNELS = "sp_key_book_library_channels";
    private static final String SP_PREFER = "sp_key_book_library_prefer_channel";

    /**
     * Built eagerly, so the SPHelper reads in the constructor happen when the class is first used.
     */
    private static final ChannelManager INSTANCE = new ChannelManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * getChannelMap hands out this same map, so callers see every later replacement of the KEY_MY
     * entry.
     */
    private final Map<String, ArrayList<Channel>> mChannelMap = new HashMap<>();
    private String mPreferChannel;

    private ChannelManager() {
        mPreferChannel = SPHelper.getInstance().getString(SP_PREFER, "");
        // The cached text is parsed the same way as a fresh response, so an empty or unreadable
        // cache gives an empty list, never a null entry.
        mChannelMap.put(KEY_MY, parse(SPHelper.getInstance().getString(SP_CHANNELS, "")));
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public Map<String, ArrayList<Channel>> getChannelMap() {
        return mChannelMap;
    }

    /**
     * An empty preferred id, or one no longer in the list, gives position 0 through
     * getChannelPosition.
     */
    public int getCurrentPosition() {
        return getChannelPosition(mPreferChannel);
    }

    /**
     * Returns the index of the first channel whose id equals channelId, with nulls compared by
     * TextUtils.equals. A missing list or no match also gives 0, so "not found" looks the same as
     * the first channel.
     */
    public int getChannelPosition(String channelId) {
        ArrayList<Channel> channels = mChannelMap.get(KEY_MY);
        for (int i = 0; channels != null && i < channels.size(); i++) {
            if (TextUtils.equals(channels.get(i).id, channelId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Saved both in memory and in SPHelper, so the constructor restores it on the next start.
     */
    public void setPreferChannel(String channelId) {
        mPreferChannel = channelId;
        SPHelper.getInstance().setString(SP_PREFER, channelId);
    }

    public String getRefreshChannelKey() {
        return mPreferChannel;
    }

    public void fetchChannelData(String categoriesParam) {
        refreshChannels(categoriesParam, new Runnable() {
            @Override
            public void run() {
                // the store page on screen shows the new list (its "refresh the channels" message)
                APP.sendEmptyMessage(210006);
            }
        });
    }

    public void refreshChannels(String categoriesParam, final Runnable onDone) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, final Object data) {
                // Only event codes 0 and 5 go on: 5 carries the response text to parse and 0 gives
                // an empty list. For any other code the listener returns early and onDone is not
                // run for that event.
                if (what != 0 && what != 5) {
                    return;
                }
                final ArrayList<Channel> channels = what == 5 ? parse(String.valueOf(data)) : new ArrayList<Channel>();
                // Posting to the main-looper Handler keeps the map swap, the cache write and
                // onDone on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result leaves the old list and the old cache in place, so a
                        // failed or bad response never wipes the channels; onDone still runs.
                        if (!channels.isEmpty()) {
                            mChannelMap.put(KEY_MY, channels);
                            // The raw response is cached rather than the parsed list, so the
                            // constructor can re-parse it with parse.
                            SPHelper.getInstance().setString(SP_CHANNELS, String.valueOf(data));
                        }
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        });
        // categoriesParam is appended to the URL as given, with no separator added; null appends
        // nothing.
        channel.getUrlString(URL.appendURLParamNoSign(URL_CHANNELS) + (categoriesParam == null ? "" : categoriesParam));
    }

    /**
     * Never returns null: empty text, a code other than 0, a missing body or a parse error each
     * end with whatever channels were added so far.
     */
    private static ArrayList<Channel> parse(String text) {
        ArrayList<Channel> channels = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return channels;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A response is used only when its "code" is 0; a missing code reads as -1 and the
            // body is ignored.
            JSONArray body = json.optInt("code", -1) == 0 ? json.optJSONArray("body") : null;
            for (int i = 0; body != null && i < body.length(); i++) {
                // getJSONObject throws when an element is not an object; the catch below then
                // returns the channels read before it.
                JSONObject item = body.getJSONObject(i);
                channels.add(new Channel(item.optString("id"), item.optString("name"), item.optString("url")));
            }
        } catch (Exception e) {
            LOG.E(TAG, "bad channel list", e);
        }
        return channels;
    }
}
