package com.torbedor.iReader.Platform.Share;

import java.util.ArrayList;

public class MessageReqNote extends MessageReq {

    public UIShareCard.ShareContentType mShareType;
    public String mBookName;
    public String mAuthor;
    public String mBookId;
    public String mChapterId;
    public String mIconPath;
    public String mNote;
    public String mIdea;
    public String mPos;
    public String mType;
    public int mNoteType;
    public boolean isHideEdit;
    public final ArrayList<String> mStatistics = new ArrayList<>();

    public MessageReqNote(String title, String note, String idea, String pos, String type, String linkUrl) {
        mTitle = title;
        mNote = note;
        mIdea = idea;
        mContent = idea == null || idea.length() == 0 ? note : idea + "\n" + note;
        mPos = pos;
        mType = type;
        mLinkUrl = linkUrl;
    }

    public void add(String statistics) {
        mStatistics.add(statistics);
    }
}
