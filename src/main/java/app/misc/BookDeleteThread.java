/*
 * Runs on its own thread and deletes every book in the shelf manager's book map: database rows,
 * cached and downloaded files, downloads in progress, read records, bookmarks and relations. The
 * handler gets 201 before any work, 204 after each book whose cleanup reaches the end, and 202
 * once the run is over, after a shelf reload has been posted. All database work happens inside one
 * transaction while holding the DBAdapter instance lock. Deleted books are then reported in one
 * "ps05" stats event, and some of their ids are posted to an update-notify URL. The shared book
 * map is emptied before returning.
 */
package app.misc;


import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.book.BookItem2;
import com.torbedor.iReader.DB.ReadRecordManager;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.core.download.Download;
import c6.DownloadManager2;
import tts.TtsSessionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bookshelf.BookShelfManager;



import ia.BitmapUtil;




import store.BookRelationStore;





import k8.BookContent;



import cartoon.CartoonCacheManager;






public class BookDeleteThread extends Thread {
    /**
     * Checked once per book at the top of the loop; books already handled stay deleted and the
     * transaction still commits.
     */
    public boolean cancelled = false;
    public Handler handler;
    /**
     * When false, the book file, cover, chapter list and cartoon folder are kept, but the ".cache"
     * sidecar, database rows and records are still removed.
     */
    public boolean deleteCache = false;//是否需要删除缓存的图书文件
    public BookDeleteThread(Handler handler, boolean deleteCache) {
        this.handler = handler;
        this.deleteCache = deleteCache;
    }

    /**
     * Sends the comma-joined ids with set=0 as a form body; the listener ignores the reply, and a
     * failure while posting is only printed.
     */
    private void notifyUpdateBooks(StringBuffer bookIds) {
        if (bookIds == null)
            return;

        final String url = URL.URL_CHANGE_UPDATE_NOTIFY;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object obj, Object... objects) {
                String str = String.valueOf(obj);
            }
        };
        final Map<String, String> params = new ArrayMap<String, String>();
        params.put("bookId", bookIds.toString());
        params.put("set", "0");
        try {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), listener, null,
                    Util.getUrledParamStr(params));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads are looked up by file path, so the same path used to start a download must be
     * passed here; no-op when none is registered.
     */
    private void cancelDownload(String filePath) {
        Download download = DownloadManager2.getInstance().getDownload(filePath);
        if (download != null) {
            download.cancel();
        }
    }

    private void clearChapterCache(long bookID) {
        //清除章节缓存
        FILE.clearChapCache(bookID);
    }

    /**
     * The flag is reset before starting; a Thread can only be started once, so calling this twice
     * on one instance throws IllegalThreadStateException.
     */
    public void startTask() {
        cancelled = false;
        this.start();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();
        handler.sendEmptyMessage(201);
        // The map belongs to the shelf manager and is emptied at the end of this run.
        ConcurrentHashMap<Long, BookItem2> books = BookShelfManager.getInstance().getBookMap();
        if (books != null && books.size() > 0) {
            StringBuffer ids = new StringBuffer();
            StringBuffer srcs = new StringBuffer();
            StringBuffer bookNames = new StringBuffer();
            StringBuffer bookTypes = new StringBuffer();///<书的类型,以逗号区分每本书>
            StringBuffer notifyIds = new StringBuffer();//需要通知更新的书籍id
            int size = 0;
            // setTransactionSuccessful is reached only when the loop finishes without throwing;
            // endTransaction runs in every case.
            synchronized (DBAdapter.getInstance()) {
                DBAdapter.getInstance().beginTransaction();
                try {
                for (Map.Entry<Long, BookItem2> entry : books.entrySet()) {
                    Long id = entry.getKey();
                    BookItem2 shelfItem = entry.getValue();
                    if (cancelled)
                        break;
                    // Drops queued 204 messages that have not yet been handled before the next
                    // book is processed.
                    handler.removeMessages(204);
                    BookItem bookItem = DBAdapter.getInstance().queryBook(id);
                    // A shelf entry with no book row is removed along with its class (unless that
                    // class is a folder shelf) and skipped: it is not counted in the stats and no
                    // files are touched.
                    if (bookItem == null) {
                        String classId = DBAdapter.getInstance().queryShelfItemClassById(id);
                        DBAdapter.getInstance().deleteShelfItemBookById(id);
                        if (!DBAdapter.isFolderTypeBookShelf(classId)) {
                            LinkedList<String> classIds = new LinkedList<String>();
                            classIds.add(classId);
                            DBAdapter.getInstance().clearInvalidClass(classIds);
                        }
                        BookShelfManager.getInstance().removeBook(id);
                        continue;
                    }


                    // Every field gets a trailing comma, trimmed once after the loop.
                    ids.append(bookItem.mBookID + ",");
                    srcs.append(bookItem.mBookSrc + ",");
                    bookNames.append(bookItem.mName + ",");
                    // Type 26 is reported as "2" and every other type as "1", so types 26 then 3
                    // give "2,1,".
                    bookTypes.append((bookItem.mType == 26 ? "2" : "1") + ",");
                    size++;

                    //从预加载列表中移除
                    FileDownloadManager.getInstance().removeRecommedData(shelfItem);
                    String fileName = bookItem.mFile;

                    // Cartoon books are keyed by bookId and stored in a folder; the cache record
                    // is removed even when the folder is kept, and the id is queued for the update
                    // notify unless mBookOverStatus is 1.
                    if (CartoonTool.isCartoonType(shelfItem.bookType)) {
                        String cartoonPath = PATH.getCartoonDir(String.valueOf(shelfItem.bookId));
                        cancelDownload(cartoonPath);
                        if (deleteCache) {//需要删除缓存文件
                            FILE.deleteDirectorySafe(new File(cartoonPath));

                        }
                        CartoonCacheManager.getInstance().deleteRecord(
                                String.valueOf(shelfItem.bookId));
                        if (bookItem.mBookOverStatus != 1)
                            notifyIds.append(bookItem.mBookID + ",");
                    } else {
                        // Types 26 and 27 lose their chapter cache whatever deleteCache says.
                        if (bookItem.mType == 26 || bookItem.mType == 27) {
                            clearChapterCache(bookItem.mBookID);
                            // Stop the player if a book is being listened to
                            if (BookShelfManager.getInstance().isVoicePlaying()) {
                                // The player is stopped on the handler's thread, not on this
                                // worker thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TtsSessionManager.getInstance().stop();
                                    }
                                });
                            }
                        } else {
                            // Type 24 content is cleared and its id always queued for the update
                            // notify.
                            if (bookItem.mType == 24) {
                                BookContent.clearBookContent(bookItem);
                                    notifyIds.append(bookItem.mBookID + ",");
                            } else if (bookItem.mType == 29) {
                                // A download is cancelled only for a nonzero download status; the
                                // file itself goes only when deleteCache is set.
                                if (bookItem.mDownStatus != 0) {
                                    cancelDownload(bookItem.mFile);
                                }
                                if (deleteCache) {
                                    FILE.deleteFileSafe(fileName);
                                }
                            }
                        }
                    }

                    // Runs for every book, cartoon or not, keyed by the book's own file path.
                    cancelDownload(fileName);
                    // A book whose file is "Net_Book_Path" gets none of the steps below: its row,
                    // records and shelf entry stay and no 204 is sent, though it is already
                    // counted in the stats.
                    if (!fileName.equals("Net_Book_Path")) {
                        // The ".cache" file is removed even when deleteCache is false.
                        FILE.deleteFileSafe(PATH.getBookCachePathName(fileName) + ".cache");
                        if (bookItem.mDownStatus != 0) {
                            cancelDownload(bookItem.mFile);
                        }

                        if (deleteCache && bookItem != null) {
                            //删除章节目录
                            FILE.deleteFileSafe(PATH.getChapListPathName_New(bookItem.mBookID));

                            //删除封面，清空缓存
                            FILE.deleteFileSafe(bookItem.mCoverPath);

                            // The cover is looked up at the shelf's image size, the same size it
                            // is cached under for the shelf, and recycled so the deleted book's
                            // bitmap memory is released.
                            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(
                                    bookItem.mCoverPath,
                                    BookImageView.mImageViewWidth, BookImageView.mImageViewHeight);
                            if (!BitmapUtil.isRecycled(bitmap)) {
                                bitmap.recycle();
                            }

                            // Type 24 keeps its content in a per-book directory; other types keep
                            // a single file plus a temporary download file and a chapter cache.
                            if (bookItem.mType == 24) {
                                //删除本地文件
                                String dirpath = PATH.getSerializedEpubBookDir(bookItem.mBookID);
                                FILE.deleteDirectorySafe(new File(dirpath));
                            } else {
                                FILE.deleteFileSafe(fileName);
                                FILE.deleteFileSafe(DOWNLOAD_INFO
                                        .createTmpPathName(fileName));
                                clearChapterCache(bookItem.mBookID);
                            }
                        }
                        // A failed row delete is only logged, so the remaining cleanup and the
                        // removal from the shelf map still run.
                        try {
                            //删除书籍信息
                            DBAdapter.getInstance().deleteBook(bookItem.mID);
                        } catch (Throwable e) {
                            LOG.e(e);
                        }
                        BookShelfManager.getInstance().removeBook(id);

                        // The recommendation folder is derived from the book's file path and
                        // removed only if it is a directory.
                        File file = new File(PATH.getBookRecomendPath(bookItem.mFile));
                        if (file.exists() && file.isDirectory()) {
                            FILE.deleteDirectorySafe(file);
                        }
                        ReadRecordManager.getInstance().deleteByBookId(String.valueOf(bookItem.mBookID));
                        DBAdapter.getInstance().deleteBookMarkByBookId(bookItem.mID);

                        BookRelationStore.getInstance().deleteRelation(String.valueOf(bookItem.mBookID));

                        // Sent once for each book that finishes all of its cleanup.
                        handler.sendEmptyMessage(204);
                    }
                }

                DBAdapter.getInstance().setTransactionSuccessful();
                } finally {
                    DBAdapter.getInstance().endTransaction();
                }
            }
            // ids is non-empty exactly when size > 0; each buffer drops its last comma, e.g.
            // "12,34," becomes "12,34".
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.lastIndexOf(","));
                srcs.deleteCharAt(srcs.lastIndexOf(","));
                bookNames.deleteCharAt(bookNames.lastIndexOf(","));
                bookTypes.deleteCharAt(bookTypes.lastIndexOf(","));
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("num", String.valueOf(size));
                params.put("bid", ids.toString());
                params.put("src", srcs.toString());
                params.put("bookname", bookNames.toString());
                params.put("ct", bookTypes.toString());
                // Milliseconds since the epoch at the moment the event is built.
                params.put("ti", String.valueOf(System.currentTimeMillis()));
                params.put("uid", Account.getInstance().getUserName());
                BEvent.event("ps05", params);
            }
            if (notifyIds.length() > 0) {
                notifyIds.deleteCharAt(notifyIds.lastIndexOf(","));
                notifyUpdateBooks(notifyIds);
            }
        }
        // Runs even after a cancel, so books that were not reached are also dropped from the map
        // while their rows remain.
        if (books != null) {
            books.clear();
        }
        // The shelf reloads from the database (on the shelf's thread) before 202 redraws it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BookShelf.getInstance().notifyShelfChanged();
            }
        });
        handler.sendEmptyMessage(202);
    }
}
