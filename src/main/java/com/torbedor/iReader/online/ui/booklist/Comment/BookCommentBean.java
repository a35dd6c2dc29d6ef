package com.torbedor.iReader.online.ui.booklist.Comment;

/**
 * A comment on a book list as the comment list shows it. Two beans are equal when their ids are.
 */
public class BookCommentBean {
    public String id;
    public String userName;
    public String nickName;
    public String time;
    public String content;
    public String avatarUrl;
    public String avatarFrame;
    public int replyCount;
    public int likeCount;
    /** Set from the comment's detail page when it closes. */
    public int doLike;
    public int commentCount;

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookCommentBean && id != null && id.equals(((BookCommentBean) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
