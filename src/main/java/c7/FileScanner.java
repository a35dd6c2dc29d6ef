/*
 * Searches storage roots on a background thread for non-empty files whose extension is in a given
 * list. Each file found is marked as imported if the database already has a book at its path. The
 * finished list goes to a registered callback. A static flag stops a second scan from starting
 * while one is running.
 */
package c7;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileScanner {

    public interface ResultCallback {
        void onScanResult(ArrayList<FileIndexItem> items);
    }

    private static final int MAX_DEPTH = 8;

    public static volatile boolean isScanning;
    private static volatile ResultCallback sResultCallback;

    public static void setResultCallback(ResultCallback callback) {
        sResultCallback = callback;
    }

    public static void scan(final String[] roots, final String[] extensions) {
        // A call made while a scan is running is dropped, not queued.
        if (isScanning) {
            return;
        }
        isScanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileIndexItem> items = new ArrayList<>();
                try {
                    if (roots != null) {
                        for (String root : roots) {
                            if (root != null) {
                                walk(new File(root), extensions, items, 0);
                            }
                        }
                    }
                    for (FileIndexItem item : items) {
                        item.mIsImport = DBAdapter.getInstance().queryBook(item.mFilePath) != null;
                    }
                } finally {
                    // The flag is reset even if a database lookup throws, but in that case the
                    // callback is never reached.
                    isScanning = false;
                }
                // The callback runs on the scan thread. It is read once, so a concurrent
                // setResultCallback(null) cannot clear it between the check and the call.
                ResultCallback callback = sResultCallback;
                if (callback != null) {
                    callback.onScanResult(items);
                }
            }
        }, "local-book-scan").start();
    }

    private static void walk(File dir, String[] extensions, ArrayList<FileIndexItem> out, int depth) {
        File[] files = dir.listFiles();
        // Roots are depth 0, so directories down to depth 8 are listed, nine levels in all. An
        // unreadable directory gives null and is skipped.
        if (files == null || depth > MAX_DEPTH) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, extensions, out, depth + 1);
            } else if (matches(file.getName(), extensions) && file.length() > 0) {
                out.add(new FileIndexItem(file));
            }
        }
    }

    /**
     * Compares the lowercased text after the last dot with the entries exactly as given. The
     * entries must therefore be lowercase and have no dot: "Book.EPUB" matches "epub", and
     * "a.tar.gz" is tested as "gz".
     */
    private static boolean matches(String name, String[] extensions) {
        int dot = name.lastIndexOf('.');
        if (dot < 0 || extensions == null) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String key : extensions) {
            if (ext.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
