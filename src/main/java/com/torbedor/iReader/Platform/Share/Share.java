package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import share.ShareCallback;

/**
 * Shares through the apps of the device: a web page (title, text and address) goes to the
 * system's chooser.
 */
public class Share {

    private static Share sInstance;

    /** The share in progress that waits for sign-in; none here yet. */
    private Object mBase;

    public static synchronized Share getInstance() {
        if (sInstance == null) {
            sInstance = new Share();
        }
        return sInstance;
    }

    public Object getmBase() {
        return mBase;
    }

    /** json holds "title", "content", "url" and "imageUrl". */
    public void shareWeb(Activity activity, JSONObject json, ShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, json.optString("title"));
        send.putExtra(Intent.EXTRA_TEXT, json.optString("content") + "\n" + json.optString("url"));
        try {
            activity.startActivity(Intent.createChooser(send, json.optString("title")));
            callback.onShareResult(true);
        } catch (Exception e) {
            callback.onShareResult(false);
        }
    }
}
