package v8;

/**
 * 等着买的一章（版权保护的章节要先买才能听）
 */
public class DrmBuyInfo {

    public int bookId;
    public int chapterId;

    public DrmBuyInfo(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
