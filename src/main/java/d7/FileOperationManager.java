package d7;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.PluginInstallDialog;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.bookshelf.BookshelfDialogs;
import app.misc.BookShelf;

public class FileOperationManager {

    public interface RenameCallback {
        void onRenamed(FileItem item, String newName);
    }

    public interface ImportCallback {
        void onStart();

        void onItemImported(FileItem item);

        void onImported(ArrayList<FileItem> importedItems, int count);
    }

    public interface DeleteCallback {
        void onStart();

        void onDeleted(ArrayList<FileItem> deletedItems, int count);
    }

    public interface NameCallback {
        void onName(String newName);
    }

    private static final FileOperationManager sInstance = new FileOperationManager();

    public volatile boolean busy;
    public volatile boolean running;

    public static FileOperationManager getInstance() {
        return sInstance;
    }

    public static boolean addToShelf(String path, int bookType) {
        if (TextUtils.isEmpty(path) || !FILE.isExist(path)) {
            return false;
        }
        if (DBAdapter.getInstance().queryBook(path) != null) {
            return true;
        }
        BookItem book = new BookItem(path);
        book.mName = FILE.getNameNoPostfix(path);
        book.mType = bookType;
        book.mClass = DBAdapter.CLASS_SHELF;
        return DBAdapter.getInstance().insertBook(book) >= 0;
    }

    public static void renameInShelf(String oldPath, String newPath) {
        BookItem book = DBAdapter.getInstance().queryBook(oldPath);
        if (book != null) {
            book.mFile = newPath;
            book.mName = FILE.getNameNoPostfix(newPath);
            DBAdapter.getInstance().updateBook(book);
        }
    }

    public static void showNameDialog(final Activity activity, String current, final NameCallback callback) {
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        final EditText input = EditDialogHelper.getView(activity, current, 64);
        input.setText(current);
        AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object data) {
                if (code != 11) {
                    return;
                }
                String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name) || name.contains(File.separator)) {
                    APP.showToast("文件名不能为空");
                    return;
                }
                callback.onName(name);
            }
        });
        controller.showDialog(activity, input, "重命名", "取消", "确定", true);
    }

    public void showPdfPluginDialog(Activity activity) {
        PluginInstallDialog.showPdfPluginDialog();
    }

    public void showDirectoryDialog(final Activity activity, final String path) {
        BookshelfDialogs.showConfirmDialog(activity, "导入文件夹", "把“" + new File(path).getName() + "”里的书都导入书架？",
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int code, Object data) {
                        if (code != 11) {
                            return;
                        }
                        File[] files = new File(path).listFiles();
                        int count = 0;
                        if (files != null) {
                            for (File file : files) {
                                FileItem item = new FileItem(file);
                                if (item.canImport() && addToShelf(item.getFullPath(), item.mBookType)) {
                                    count++;
                                }
                            }
                        }
                        if (count > 0) {
                            BookShelf.getInstance().notifyShelfChanged();
                        }
                        APP.showToast("已导入" + count + "本书");
                    }
                });
    }

    public void openBook(Activity activity, String bookType, String path, Class cls) {
        if (activity == null || cls == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(activity, cls);
        intent.putExtra("FilePath", path);
        intent.putExtra("bookType", bookType);
        activity.startActivity(intent);
    }

    public void loadFiles(final String path, final Handler handler, final FileScanListener.ScanCallback callback, boolean isRefresh) {
        callback.onScanStart(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileItem> items = new ArrayList<>();
                File[] files = TextUtils.isEmpty(path) ? null : new File(path).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().startsWith(".")) {
                            continue;
                        }
                        FileItem item = new FileItem(file);
                        if (item.isDirectory() || item.canImport()) {
                            item.mImport = item.canImport() && DBAdapter.getInstance().queryBook(item.getFullPath()) != null;
                            items.add(item);
                        }
                    }
                }
                int sortType = SPHelper.getInstance().getInt("fileSortType", 2);
                Collections.sort(items, FileComparators.getComparator(sortType, false));
                Runnable finish = new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanFinished(items, false);
                    }
                };
                if (handler != null) {
                    handler.post(finish);
                } else {
                    finish.run();
                }
            }
        }).start();
    }

    public void reverseList(ArrayList<FileItem> items) {
        if (items != null) {
            Collections.reverse(items);
        }
    }

    public void showRenameDialog(Activity activity, final FileItem item, final RenameCallback callback) {
        if (item == null || item.mFile == null) {
            return;
        }
        showNameDialog(activity, item.mFileName, new NameCallback() {
            @Override
            public void onName(String newName) {
                File target = new File(item.mFile.getParentFile(), newName);
                String oldPath = item.getFullPath();
                if (target.exists() || !item.mFile.renameTo(target)) {
                    APP.showToast("改名失败");
                    return;
                }
                renameInShelf(oldPath, target.getAbsolutePath());
                callback.onRenamed(item, newName);
            }
        });
    }

    public void renameFile(String oldPath, ArrayList<FileItem> items, String newName, RenameCallback callback) {
        if (items == null || oldPath == null) {
            return;
        }
        for (FileItem item : items) {
            if (!item.isLabel() && oldPath.equals(item.getFullPath())) {
                item.setFile(new File(item.mFile.getParentFile(), newName), null);
                callback.onRenamed(item, newName);
                return;
            }
        }
    }

    public void importBooks(final ArrayList<FileItem> items, final ImportCallback callback, boolean isFromMenu, boolean isNoCate) {
        if (items == null || busy) {
            return;
        }
        busy = true;
        running = true;
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileItem> imported = new ArrayList<>();
                for (FileItem item : items) {
                    if (!running) {
                        break;
                    }
                    if (!item.canImport() || item.mImport) {
                        continue;
                    }
                    if (addToShelf(item.getFullPath(), item.mBookType)) {
                        item.mImport = true;
                        item.mSelected = false;
                        imported.add(item);
                        callback.onItemImported(item);
                    }
                }
                if (!imported.isEmpty()) {
                    BookShelf.getInstance().notifyShelfChanged();
                }
                busy = false;
                running = false;
                callback.onImported(imported, imported.size());
            }
        }).start();
    }

    public void deleteItems(Activity activity, final ArrayList<FileItem> items, final DeleteCallback callback, boolean afterMenu) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BookshelfDialogs.showConfirmDialog(activity, "删除文件", "确定从手机上删除选中的" + items.size() + "个文件？",
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int code, Object data) {
                        if (code != 11) {
                            return;
                        }
                        callback.onStart();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<FileItem> deleted = new ArrayList<>();
                                int selected = 0;
                                for (FileItem item : items) {
                                    if (item.isLabel() || item.isDirectory()) {
                                        continue;
                                    }
                                    String path = item.getFullPath();
                                    if (FILE.delete(path) || !FILE.isExist(path)) {
                                        DBAdapter.getInstance().deleteBook(path);
                                        deleted.add(item);
                                        if (item.mSelected) {
                                            selected++;
                                        }
                                    }
                                }
                                callback.onDeleted(deleted, selected);
                            }
                        }).start();
                    }
                });
    }

    public void deleteByIndexItems(ArrayList<FileItem> fileItems, ArrayList<FileIndexItem> indexItems, DeleteCallback callback) {
        ArrayList<FileItem> deleted = new ArrayList<>();
        int selected = 0;
        if (fileItems != null && indexItems != null) {
            for (FileIndexItem indexItem : indexItems) {
                for (FileItem item : fileItems) {
                    if (!item.isLabel() && item.getFullPath().equals(indexItem.mFilePath)) {
                        deleted.add(item);
                        if (item.mSelected) {
                            selected++;
                        }
                        break;
                    }
                }
            }
            fileItems.removeAll(deleted);
        }
        callback.onDeleted(deleted, selected);
    }
}
