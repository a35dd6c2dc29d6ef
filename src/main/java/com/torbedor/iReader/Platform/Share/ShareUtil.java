package com.torbedor.iReader.Platform.Share;

import android.os.Bundle;

import com.torbedor.iReader.Platform.SharePageView;

public class ShareUtil {

    public static final String POS_READING = "reading";
    public static final String TYPE_NOTE = "note";

    public static String getPosReading() {
        return POS_READING;
    }

    public static String getTypeNote() {
        return TYPE_NOTE;
    }

    public static String getShareType(int type) {
        switch (type) {
            case 0:
                return "weixin";
            case 1:
                return "weixin_friend";
            default:
                return "save";
        }
    }

    public static MessageReqNote getReqFromBundle(SharePageView pageView, Bundle args) {
        MessageReqNote req = new MessageReqNote(args.getString(UIShareCard.KEY_TITLE), args.getString(UIShareCard.KEY_DIGEST),
                args.getString(UIShareCard.KEY_IDEA), POS_READING, TYPE_NOTE, args.getString(UIShareCard.KEY_BOOK_URL));
        req.mBookId = args.getString(UIShareCard.KEY_BOOK_ID);
        req.mBookName = args.getString(UIShareCard.KEY_BOOK_NAME);
        req.mAuthor = args.getString(UIShareCard.KEY_AUTHOR);
        req.mChapterId = args.getString(UIShareCard.KEY_CHAPTER_ID);
        req.mImageURL = args.getString(UIShareCard.KEY_IMAGE_URL);
        req.mIconPath = args.getString(UIShareCard.KEY_IMAGE_PATH);
        req.mNoteType = args.getInt(UIShareCard.KEY_IDEA_TYPE);
        req.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        req.mEnum = ShareEnum.NOTE;
        return req;
    }
}
