/*
 * Plain mutable record of a cover's key, progress, status and image URL.
 */
package bookmodel;

public class BookCoverInfo {

    public int key;
    public float progress;
    public int status;
    public String coverUrl;

    public BookCoverInfo() {
    }

    public BookCoverInfo(int key) {
        this.key = key;
    }
}
