package com.torbedor.iReader.Platform.Share;

public class MessageReq {

    public String mTitle;
    public String mContent;
    public String mLinkUrl;
    public String mImageURL;
    public ShareEnum mEnum;
}
