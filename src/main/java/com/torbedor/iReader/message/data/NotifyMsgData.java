package com.torbedor.iReader.message.data;

import java.io.Serializable;
import java.util.ArrayList;

import msgdata.MsgPageResult;

/**
 * A notification list as the page keeps it across a restart: the rows and where the next page
 * starts.
 */
public class NotifyMsgData implements Serializable {

    public ArrayList<NotifyMsgItemData> mMsgList;
    public MsgPageResult mNewMsgPageInfo;
}
