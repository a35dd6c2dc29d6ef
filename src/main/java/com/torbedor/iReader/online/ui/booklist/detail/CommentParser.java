/*
 * Parses reply JSON into CommentDetailBean trees. parseReplyList maps each object in an array
 * through parseReply, and parseReply calls parseReplyList again on the nested reply_list array, so
 * replies to replies keep their nesting.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.CommentDetailBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class CommentParser {

    public static ArrayList<CommentDetailBean> parseReplyList(JSONArray array) {
        ArrayList<CommentDetailBean> list = new ArrayList<CommentDetailBean>();
        // A null array, which is what optJSONArray gives when reply_list is absent, yields an
        // empty list and ends the recursion.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (jo != null) {
                list.add(parseReply(jo));
            }
        }
        return list;
    }

    private static CommentDetailBean parseReply(JSONObject jo) {
        CommentDetailBean bean = new CommentDetailBean();
        bean.id = jo.optString(ActivityComment.CommentKeys.keyId);
        bean.content = jo.optString(ActivityComment.CommentKeys.keyContent);
        bean.time = jo.optString(ActivityComment.CommentKeys.keyTime);
        bean.nickName = jo.optString(ActivityComment.CommentKeys.keyUserNick);
        bean.userName = jo.optString(ActivityComment.CommentKeys.keyUserName);
        bean.replyToId = jo.optString(ActivityComment.CommentKeys.keyParent);
        bean.replyCount = jo.optInt(ActivityComment.CommentKeys.keyReply);
        bean.replies = parseReplyList(jo.optJSONArray("reply_list"));
        return bean;
    }
}
