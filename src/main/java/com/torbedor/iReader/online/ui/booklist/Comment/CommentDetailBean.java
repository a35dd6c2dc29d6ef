package com.torbedor.iReader.online.ui.booklist.Comment;

import java.util.ArrayList;

/**
 * A reply on a comment's detail page, with the replies made to it (replies, replyCount on the
 * server). Parsed from a whole page, it holds the page's replies, and allReplies holds them with
 * theirs. Two beans are equal when their ids are.
 */
public class CommentDetailBean {
    public String id;
    public String userName;
    public String nickName;
    public String time;
    public String content;
    /** The id of the comment or reply this one answers. */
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
