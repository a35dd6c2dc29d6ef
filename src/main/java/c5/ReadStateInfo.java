/*
 * Reader settings for one book in one orientation, as ReadStateStore saves and finds them.
 */
package c5;

public class ReadStateInfo {
    public String bookId;
    public int openType;
    public int pageMode;
    public int readType;
    public int orientation;
}
