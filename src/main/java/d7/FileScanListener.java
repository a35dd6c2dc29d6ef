package d7;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

/**
 * 读一个目录的回调
 */
public class FileScanListener {

    public interface ScanCallback {
        /**
         * @param isScanning 真的开始读了（目录要读一会儿时显示进度框）
         */
        void onScanStart(boolean isScanning);

        void onScanFinished(ArrayList<FileItem> items, boolean isRoot);

        void onFileFound(FileItem item, int count);
    }
}
