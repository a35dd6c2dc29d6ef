/*
 * Handles actions on a list of scanned book files: renaming, importing to the bookshelf and
 * deleting. Import and confirmed deletion do their work on a new thread. Their onStart callback
 * runs before that thread starts, and the result callback runs on the worker thread. The busy flag
 * blocks a second import, and clearing running stops the current one. Each operation that walks a
 * list skips title rows.
 */
package c7;

import android.app.Activity;
import android.widget.EditText;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;

import app.bookshelf.BookshelfDialogs;
import app.misc.BookShelf;
import d7.FileOperationManager;
import d7.FilePathUtil;

public class IndexFileManager {

    public interface ItemCallback {
        void onRenamed(FileIndexItem item, String newName);
    }

    public interface ImportCallback {
        void onStart();

        void onImported(ArrayList<FileIndexItem> importedItems, int count);
    }

    public interface DeleteCallback {
        void onStart();

        void onDeleted(ArrayList<FileIndexItem> deletedItems, int count);
    }

    private static final IndexFileManager sInstance = new IndexFileManager();

    public volatile boolean busy;
    public volatile boolean running;

    public static IndexFileManager getInstance() {
        return sInstance;
    }

    public void startScan(boolean wifiSendMode, String[] extensions) {
        // The scan covers the storage roots that FilePathUtil reports. Results arrive through
        // FileScanner's callback, not through this method.
        FileScanner.scan(FilePathUtil.getStorageRoots(), extensions);
    }

    public void showRenameDialog(Activity activity, final FileIndexItem item, final ItemCallback callback) {
        if (item == null) {
            return;
        }
        FileOperationManager.showNameDialog(activity, item.mFileName, new FileOperationManager.NameCallback() {
            @Override
            public void onName(String newName) {
                File file = new File(item.mFilePath);
                // The new name stays in the same directory. If the target exists or renameTo
                // fails, a toast is shown and neither the item nor the callback is touched.
                File target = new File(file.getParentFile(), newName);
                if (target.exists() || !file.renameTo(target)) {
                    APP.showToast("改名失败");
                    return;
                }
                // The shelf record is moved while item.mFilePath still holds the old path, before
                // the lines below overwrite it.
                FileOperationManager.renameInShelf(item.mFilePath, target.getAbsolutePath());
                item.mFileName = newName;
                item.mFilePath = target.getAbsolutePath();
                callback.onRenamed(item, newName);
            }
        });
    }

    /**
     * Updates only the in-memory entry for a file that was renamed elsewhere and touches nothing
     * on disk. The first non-title item at oldPath gets the new name and path, then the method
     * returns.
     */
    public void renameFile(String oldPath, ArrayList<FileIndexItem> items, String newName, ItemCallback callback) {
        if (items == null || oldPath == null) {
            return;
        }
        for (FileIndexItem item : items) {
            if (!item.isTitle() && oldPath.equals(item.mFilePath)) {
                item.mFileName = newName;
                item.mFilePath = new File(new File(oldPath).getParentFile(), newName).getAbsolutePath();
                callback.onRenamed(item, newName);
                return;
            }
        }
    }

    public void importBooks(final ArrayList<FileIndexItem> items, final ImportCallback callback, boolean isFromMenu, boolean isNoCate) {
        // A call made while an import is busy returns without calling the callback.
        if (items == null || busy) {
            return;
        }
        busy = true;
        running = true;
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileIndexItem> imported = new ArrayList<>();
                for (FileIndexItem item : items) {
                    // running is public and is checked on every pass, so setting it false ends the
                    // loop early. Items added before that stay imported.
                    if (!running) {
                        break;
                    }
                    if (item.isTitle() || item.mIsImport) {
                        continue;
                    }
                    if (FileOperationManager.addToShelf(item.mFilePath, item.mBookType)) {
                        item.mIsImport = true;
                        item.mSelect = false;
                        imported.add(item);
                    }
                }
                // The shelf is notified only when at least one book was added.
                if (!imported.isEmpty()) {
                    BookShelf.getInstance().notifyShelfChanged();
                }
                // Both flags are cleared before onImported, so the callback can start another
                // import. The count passed always equals the list size.
                busy = false;
                running = false;
                callback.onImported(imported, imported.size());
            }
        }).start();
    }

    public void deleteItems(Activity activity, final ArrayList<FileIndexItem> items, final DeleteCallback callback, boolean afterMenu) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BookshelfDialogs.showConfirmDialog(activity, "删除文件", "确定从手机上删除选中的" + items.size() + "个文件？",
                new com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener() {
                    @Override
                    public void onEvent(int code, Object data) {
                        // Any event code other than 11 returns without deleting anything.
                        if (code != 11) {
                            return;
                        }
                        callback.onStart();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<FileIndexItem> deleted = new ArrayList<>();
                                int selected = 0;
                                for (FileIndexItem item : items) {
                                    if (item.isTitle()) {
                                        continue;
                                    }
                                    // A file already gone from disk also counts as deleted, so its
                                    // database record is still removed.
                                    if (FILE.delete(item.mFilePath) || !FILE.isExist(item.mFilePath)) {
                                        DBAdapter.getInstance().deleteBook(item.mFilePath);
                                        deleted.add(item);
                                        if (item.mSelect) {
                                            selected++;
                                        }
                                    }
                                }
                                // The second argument counts the deleted items that were selected,
                                // not all deleted items. The items list itself is left unchanged
                                // here.
                                callback.onDeleted(deleted, selected);
                            }
                        }).start();
                    }
                });
    }

    /**
     * Runs on the caller's thread. Each FileItem path is matched to the first non-title index item
     * with that path, and matches are removed from indexItems. The callback always runs, with an
     * empty list and 0 if either list is null. For three file items where two match and one of
     * those is selected, it reports two items and a count of 1.
     */
    public void deleteByFileItems(ArrayList<FileIndexItem> indexItems, ArrayList<FileItem> fileItems, DeleteCallback callback) {
        ArrayList<FileIndexItem> deleted = new ArrayList<>();
        int selected = 0;
        if (indexItems != null && fileItems != null) {
            for (FileItem fileItem : fileItems) {
                String path = fileItem.getFullPath();
                for (FileIndexItem item : indexItems) {
                    if (!item.isTitle() && path.equals(item.mFilePath)) {
                        deleted.add(item);
                        if (item.mSelect) {
                            selected++;
                        }
                        break;
                    }
                }
            }
            indexItems.removeAll(deleted);
        }
        callback.onDeleted(deleted, selected);
    }
}
