/*
 * Turns a JSON array of comment objects into BookCommentBean instances, reading each field by the
 * key names in ActivityComment.CommentKeys.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.BookCommentBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class BookCommentParser {

    public static ArrayList<BookCommentBean> parseCommentList(JSONArray array) {
        ArrayList<BookCommentBean> list = new ArrayList<BookCommentBean>();
        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // array. An empty array gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            BookCommentBean bean = new BookCommentBean();
            // optString and optInt do not throw on a missing key; they yield an empty string or 0,
            // so a sparse object still produces a bean.
            bean.id = jo.optString(ActivityComment.CommentKeys.keyId);
            bean.content = jo.optString(ActivityComment.CommentKeys.keyContent);
            bean.time = jo.optString(ActivityComment.CommentKeys.keyTime);
            bean.avatarUrl = jo.optString(ActivityComment.CommentKeys.keyAvatar);
            bean.avatarFrame = jo.optString(ActivityComment.CommentKeys.keyAvatarFrame);
            bean.nickName = jo.optString(ActivityComment.CommentKeys.keyUserNick);
            bean.userName = jo.optString(ActivityComment.CommentKeys.keyUserName);
            bean.replyCount = jo.optInt(ActivityComment.CommentKeys.keyReply);
            bean.likeCount = jo.optInt(ActivityComment.CommentKeys.keyAgree);
            list.add(bean);
        }
        return list;
    }
}
