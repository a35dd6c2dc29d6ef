/*
 * Comment node that holds two lists of child CommentDetailBean, both empty and non-null when
 * constructed. Equality and the hash use only id, so a bean with a null id is not equal to any
 * object, not even itself.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import java.util.ArrayList;

public class CommentDetailBean {
    public String id;
    public String userName;
    public String nickName;
    public String time;
    public String content;
    public String replyToId;
    public int replyCount;
    public ArrayList<CommentDetailBean> replies = new ArrayList<CommentDetailBean>();
    public ArrayList<CommentDetailBean> allReplies = new ArrayList<CommentDetailBean>();

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommentDetailBean && id != null && id.equals(((CommentDetailBean) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
