/*
 * Result built from a book id, a chapter id and an int code.
 */
package q9;

public class ReceiveResult {

    public ReceiveResult(int bookId, int chapterId, int code) {
    }
}
