package h5;

/**
 * 漫画各话的下载状态：目录加载后按磁盘上已下载的话重算（DownloadCenter 里）
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void refresh(String cartoonId) {
        DownloadCenter.getInstance().refresh(cartoonId);
    }
}
