/*
 * Serializable holder for a list of notification items plus a page result object.
 */
package com.torbedor.iReader.message.data;

import java.io.Serializable;
import java.util.ArrayList;

import msgdata.MsgPageResult;

public class NotifyMsgData implements Serializable {

    public ArrayList<NotifyMsgItemData> mMsgList;
    public MsgPageResult mNewMsgPageInfo;
}
