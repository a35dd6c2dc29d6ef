/*
 * A plain data holder for a book list and its counts. It also carries category and paging fields
 * (className, classId, hasMore, total, size).
 */
package z7;

public class BookListItem {
    public String id;
    public String name;
    public String description;
    public String cover;
    public String type;
    public String createTime;
    public String updateTime;
    public String favoriteTime;
    public String createBy;
    public String isPublic;
    public String userNick;
    public String author;
    public String iconUrl;
    /**
     * These start as empty strings rather than null.
     */
    public String tags = "";
    public String tag = "";
    public int count;
    public int bookCount;
    public int commentNum;
    public int likeNum;
    public int likeCount;
    public int favNum;
    public int collectCount;
    public int userLevel;
    public int level;

    public String className;
    public String classId;
    public String hasMore;
    public int total;
    public int size;
}
