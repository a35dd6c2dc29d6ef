package com.torbedor.iReader.message.data;

/**
 * One notification: its id, title, text, when it was sent and whether it was read (1) or not (0).
 */
public class NotifyMsgItemData extends BaseHolderData {

    public String mId;
    public String mTitle;
    public String mContent;
    public String mPublishTime;
    public int mIsRead;
}
