/*
 * Plain holder for a book id, a chapter id and a from value.
 */
package m3;

public class ShareParams {

    public String bookId;
    public String chapterId;
    public String from;
}
