package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import m3.ShareParams;
import share.ShareCallback;

public class Share {

    private static Share sInstance;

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

    public void recycle() {
        mBase = null;
    }

    public void onShare(Activity activity, ShareEnum to, MessageReq req, ShareCallback callback) {
        onShare(activity, to, req, callback, true);
    }

    public void onShare(Activity activity, ShareEnum to, MessageReq req, ShareCallback callback, boolean showCard) {
        if (activity == null || req == null) {
            if (callback != null) {
                callback.onShareResult(false);
            }
            return;
        }
        if (to == ShareEnum.NOTE && req instanceof MessageReqNote && showCard) {
            MessageReqNote note = (MessageReqNote) req;
            ShareParams params = new ShareParams();
            params.bookId = note.mBookId;
            params.chapterId = note.mChapterId;
            params.from = note.mPos;
            android.os.Bundle args = UIShareCard.createArguments(note.mTitle, note.mBookName, note.mBookId, note.mChapterId,
                    note.mIdea, note.mNote, note.mAuthor, note.mLinkUrl, note.mImageURL, note.mIconPath, 0, note.mNoteType);
            new UIShareCard(activity, 0, params, args, note.mShareType).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("title", req.mTitle == null ? "" : req.mTitle);
            json.put("content", req.mContent == null ? "" : req.mContent);
            json.put("url", req.mLinkUrl == null ? "" : req.mLinkUrl);
            json.put("imageUrl", req.mImageURL == null ? "" : req.mImageURL);
        } catch (Exception e) {
            // plain strings never fail
        }
        shareWeb(activity, json, callback == null ? new ShareCallback() : callback);
    }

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
