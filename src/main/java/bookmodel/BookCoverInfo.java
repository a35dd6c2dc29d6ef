package bookmodel;

/**
 * 书封面上显示的状态：下载进度（0 到 1）和下载状态（status，取值同 DOWNLOAD_INFO 的 STATUS_*）
 */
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
