package com.torbedor.iReader.Platform.Share;

/**
 * What is shared: a title, a text, an address and a picture, and where it goes.
 */
public class MessageReq {

    public String mTitle;
    public String mContent;
    public String mLinkUrl;
    public String mImageURL;
    public ShareEnum mEnum;
}
