/*
 * Holds the fields of one comment as public values that are read and written directly;
 * replenishBooks starts as an empty list rather than null.
 */
package a8;

import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;

import java.util.ArrayList;

public class CommentBean {
    public String id;
    public String userName;
    public String nickName;
    public String time;
    public String content;
    public String avatarUrl;
    public String frame;
    public int likeCount;
    public int replyCount;
    public ArrayList<BeanDetailBook> replenishBooks = new ArrayList<BeanDetailBook>();

    public String getContent() {
        return content;
    }
}
