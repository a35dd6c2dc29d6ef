/*
 * Data for one book list comment. Equality and the hash use only id, so a bean with a null id is
 * not equal to any object, not even itself.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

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
