package com.torbedor.iReader.Platform.Share;

public class MessageReqLink extends MessageReq {

    public String mSummary;
    public String mImagePath;

    public MessageReqLink(String title, String content, String summary, String pos, String type, String linkUrl,
            String imagePath) {
        mTitle = title;
        mContent = content;
        mSummary = summary;
        mLinkUrl = linkUrl;
        mImagePath = imagePath;
        mImageURL = imagePath;
    }
}
