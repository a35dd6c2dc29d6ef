/*
 * One notification message; mIsRead is an int flag, and the publish time is kept as text.
 */
package com.torbedor.iReader.message.data;

public class NotifyMsgItemData extends BaseHolderData {

    public String mId;
    public String mTitle;
    public String mContent;
    public String mPublishTime;
    public int mIsRead;
}
