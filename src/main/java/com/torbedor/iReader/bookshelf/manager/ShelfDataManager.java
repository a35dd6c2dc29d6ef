/*
 * Keeps the bookshelf in memory and syncs it with a cloud backup. It also stores the per-book
 * reading-status strings the shelf displays. reloadShelf loads ShelfStore and swaps in three
 * things together under one lock: the top-level entries, the folder-to-books map and the display
 * list. The download path fetches a backup pointer (a URL plus a message) and shows it in a
 * SyncDialog or parks it as a pending dialog cached on disk. A restore then fetches the gzip
 * backup, merges or replaces the local shelf, saves it and reloads. Upload builds JSON from the
 * current entries, gzips it and posts it as a signed multipart form. Reading statuses are
 * '#'-joined values in ReadStatusPrefs whose last field is the display text.
 */
package com.torbedor.iReader.bookshelf.manager;

import shelfdata.ShelfReloadHandler;
import shelfdata.ShelfRestoreHandler;
import shelfdata.ShelfStore;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener2;

import dialog.SyncDialog;

import util.GzipUtil;

import auth.LoginGuard;
import s3.RequestSigner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import reader.ReadPositionUtil;

import popup.ShelfPopup;

import prefs.ReadStatusPrefs;

public class ShelfDataManager {
    /**
     * Created lazily by getInstance. Every other member works on this one shared object.
     */
    private static ShelfDataManager instance;
    /**
     * Monitor shared by reloadShelf and loadFolderBooks, so a single folder's list is not put into
     * the map while the whole shelf is being replaced.
     */
    private Object lock = new Object();
    /**
     * Top-level shelf entries, both books and folders, in shelf order. It is null until the first
     * reload and is replaced wholesale by reloadShelf, but mergeShelfBeans and removeAddEntry
     * remove items from this live list.
     */
    private volatile CopyOnWriteArrayList<ShelfBean> shelfBeans;
    /**
     * Books inside each folder, keyed by the folder entry's shelfItemClass; getBookCount,
     * buildShelfJson and mergeShelfBeans all read folder contents from here rather than from
     * ShelfBean.folderBooks.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> folderBookMap;
    /**
     * Separate list taken from ShelfStore for display, read only through getDisplayShelfBean and
     * getDisplayShelfCount.
     */
    private volatile CopyOnWriteArrayList<ShelfBean> displayShelfBeans;
    /**
     * Starts true so the first resumeSync loads the shelf. markShelfDirty sets it again and
     * reloadShelf clears it.
     */
    private volatile boolean shelfDirty = true;
    private ShelfStore shelfStore = new ShelfStore();
    /**
     * Backup pointer from an automatic download, held until it can be shown. saveCloudCache
     * persists it and discardCloudCache drops both the field and the file.
     */
    private DialogBean pendingDialog;
    /**
     * While true, an automatic download shows its dialog at once and a finished restore sends
     * message 10112. reloadIfDirty sets it and pauseSync clears it.
     */
    private boolean syncPaused;
    /**
     * True while a SyncDialog is on screen; deferDialog consults it to hold back other popups
     * until the dialog's listener clears it.
     */
    private boolean syncInProgress;
    /**
     * At most one popup held back by deferDialog. The sync dialog's listener shows it and clears
     * this field.
     */
    private ShelfPopup deferredDialog;
    /**
     * Channel of the latest download or restore, replaced by each new request; the progress-dialog
     * cancel listener cancels whichever channel is current.
     */
    private HttpChannel httpChannel;
    /**
     * Volatile because it is set from the UI cancel listener and read inside network callbacks;
     * once set, later events of the running request are ignored.
     */
    private volatile boolean syncCancelled;

    private ShelfDataManager() {
    }

    /**
     * Unit of both the upload JSON and the restored list; the JSON names item, book and folder fix
     * the wire format. folderBooks is filled only for folders, by buildShelfJson or
     * mergeShelfBeans, from folderBookMap.
     */
    public static class ShelfBean {
        @JSONField(name = "item")
        public ShelfItem item;
        @JSONField(name = "book")
        public BookHolder bookHolder;
        @JSONField(name = "folder")
        public ArrayList<BookHolder> folderBooks;
    }

    /**
     * url is the address the backup bytes are fetched from and msg is the text shown in the
     * dialog. needUpload is left out of the JSON, so the cache file keeps only url and msg and
     * loadCloudCache sets it true on reading.
     */
    public static class DialogBean {
        public String url;
        public String msg;
        @JSONField(serialize = false)
        public boolean needUpload;
    }

    /**
     * Remembers which folder a local book came from during a merge, so the book can be taken out
     * of that folder's list when the cloud list claims it.
     */
    public static class FolderBookTmp {
        public BookHolder bookHolder;
        public String folderName;

        private FolderBookTmp() {
        }
    }

    /**
     * Placeholder written by initReadStatus for a book with no status yet. "####".split("#")
     * yields an empty array, so readers that index the split fields throw on it and stop in their
     * catch.
     */
    private static final String EMPTY_STATUS_MARK = "####";
    public static final String SYNC_TIP_KEY = "KEY_SHOW_SYNC_TIP";
    public static final String SYNC_RESTORE_TIP_KEY = "KEY_SHOW_SYNC_RESTORE_TIP";
    public static final String AUTO_SYNC_BOOK_DATE_KEY = "KEY_AUTO_SYNC_BOOK_DATE";

    /**
     * Values of the "code" field in server replies; CODE_BOOKSHELF_EMPTY means there is no backup
     * to restore.
     */
    private static final int CODE_OK = 0;
    private static final int CODE_BOOKSHELF_EMPTY = 20711;
    /**
     * Values of ShelfItem.shelfItemType; other values such as 5 and 6 are also handled in
     * getBookCount and removeAddEntry.
     */
    private static final int SHELF_TYPE_BOOK = 1;
    private static final int SHELF_TYPE_FOLDER = 2;
    /**
     * MERGE keeps local entries and folds them into the cloud list, while REPLACE returns the
     * cloud list unchanged.
     */
    private static final int RESTORE_MODE_MERGE = 0;
    private static final int RESTORE_MODE_REPLACE = 1;

    /**
     * Appended to both the upload and download URLs after URL.appendURLParam.
     */
    private static final String SYNC_URL_PARAM = "&enableSync=1";

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer one from each creating an instance.
     */
    public static ShelfDataManager getInstance() {
        if (instance == null) {
            synchronized (ShelfDataManager.class) {
                if (instance == null) {
                    instance = new ShelfDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reloads only when marked dirty, and notifies ShelfReloadHandler after the new lists are in
     * place.
     */
    public void resumeSync() {
        if (shelfDirty) {
            reloadShelf();
            ShelfReloadHandler.getInstance().onReloaded();
        }
    }

    /**
     * Drops any parked backup pointer and its file first, then starts an automatic download unless
     * the launch itself came from cloud sync.
     */
    public void onLauncherStart(LauncherByType launcherByType) {
        discardCloudCache();
        if (launcherByType != LauncherByType.CloudSync) {
            scheduleDownloadBookshelf(true);
        }
    }

    /**
     * Manual calls go through LoginGuard so the download runs once the user is logged in;
     * automatic calls either run the same path for a logged-in user or stop.
     */
    public void scheduleDownloadBookshelf(final boolean auto) {
        // An automatic sync does not ask a guest to sign in, as the upload path does not
        if (auto && !Account.getInstance().isLoggedIn()) {
            return;
        }
        LoginGuard.runWithLogin(APP.getCurrActivity(), new Runnable() {
            @Override
            public void run() {
                downloadBookshelf(auto);
            }
        }, 0, 500, false, LauncherByType.CloudSync);
    }

    public boolean isLiteMode() {
        return FreeControl.getInstance().isCurrentLiteMode();
    }

    /**
     * Clears syncPaused, so later automatic downloads are parked in pendingDialog and the cache
     * file instead of being shown.
     */
    public void pauseSync() {
        this.syncPaused = false;
    }

    /**
     * Sets syncPaused and replays a parked pointer as an automatic dialog. showSyncDialog ends
     * with discardCloudCache, which clears pendingDialog so the pointer is offered once.
     */
    public void reloadIfDirty() {
        this.syncPaused = true;
        if (this.pendingDialog != null) {
            showSyncDialog(pendingDialog.msg, pendingDialog.url, pendingDialog.needUpload, true);
        }
    }

    /**
     * Fetches the cloud backup pointer. Auto runs show it at once while syncPaused is set, else
     * store it as a pending dialog and on disk; manual runs show it, or report empty or failure
     * with toasts.
     */
    private void downloadBookshelf(final boolean auto) {
        // Reset so that a cancel from an earlier request does not silence this one.
        syncCancelled = false;
        if (!auto) {
            // Only manual runs show a cancelable progress dialog; cancelling sets the flag checked
            // in the listener and stops the channel.
            APP.showProgressDialog("", new APP.OnProgressCancelListener() {
                @Override
                public void onCancel(Object o) {
                    syncCancelled = true;
                    httpChannel.cancel();
                }
            });
        }
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent source, int what, Object msg) {
                // Events that arrive after a cancel are dropped, so no toast or dialog appears
                // once the user has backed out.
                if (syncCancelled) {
                    return;
                }
                switch (what) {
                    // Event 0 is treated as a network failure; only a manual run tells the user.
                    case 0:
                        APP.hideProgressDialog();
                        if (!auto) {
                            APP.showToast(R.string.online_net_error_tip);
                        }
                        break;
                    // Event 5 carries the reply text as a String, parsed as JSON with code, body
                    // (the backup URL) and msg.
                    case 5:
                        APP.hideProgressDialog();
                        JSONObject jsonObject = null;
                        String dataString = null, msgString = null;
                        // Starts at -1 so a reply that fails to parse matches neither CODE_OK nor
                        // CODE_BOOKSHELF_EMPTY and takes the failure branch. org.json's optInt
                        // gives 0 for a missing "code", which counts as success.
                        int dataInt = -1;
                        try {
                            jsonObject = new JSONObject((String) msg);
                            dataInt = jsonObject.optInt("code");
                            dataString = jsonObject.optString("body");
                            msgString = jsonObject.optString("msg");
                        } catch (JSONException e) {
                            LOG.E("log", e.getMessage());
                        }
                        if (dataInt == CODE_BOOKSHELF_EMPTY) {
                            if (!auto) {
                                APP.showToast(R.string.bookshelf_sync_restore_book_empty);
                            }
                        } else if (dataInt == CODE_OK) {
                            if (auto) {
                                // While syncPaused is set, an auto download's result is shown at
                                // once; otherwise it is stored as a pending dialog.
                                if (syncPaused) {
                                    showSyncDialogOnUiThread(msgString, dataString, true);
                                } else {
                                    pendingDialog = new DialogBean();
                                    pendingDialog.url = dataString;
                                    pendingDialog.msg = msgString;
                                    // Persisting the pointer lets it survive a restart;
                                    // loadCloudCache reads it back and marks it for upload.
                                    saveCloudCache();
                                }
                            } else {
                                // A manual run always shows the dialog, passing auto=false so an
                                // empty shelf restores straight away without asking.
                                showSyncDialogOnUiThread(msgString, dataString, false);
                            }
                        } else {
                            if (!auto) {
                                APP.showToast(APP.getString(R.string.bookshelf_sync_restore_fail));
                            }
                        }
                        break;
                }
            }
        });
        // The reply arrives through the listener above; this call only starts the request.
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD) + SYNC_URL_PARAM);
    }

    // The download answers on the network thread; the dialog is shown on the UI thread.
    private void showSyncDialogOnUiThread(final String msg, final String finalUrl, final boolean auto) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSyncDialog(msg, finalUrl, false, auto);
            }
        });
    }

    /**
     * Decides whether to back up now. A manual call always uploads after login. An automatic call
     * uploads at most once per calendar day per user, and only when the shelf holds at least
     * KEY_BOOKSYNC_AUTO_UPLOAD_NUM books. Example: the setting is 5, the shelf has 7 books and the
     * stored date is yesterday, so it uploads; a second call later the same day is skipped.
     */
    public void uploadBookshelfIfNeeded(final boolean auto) {
        syncCancelled = false;
        // Loads the shelf first so that shelfStore's book count and the entries that
        // buildShelfJson reads are filled.
        if (shelfBeans == null || shelfBeans.size() == 0) {
            reloadShelf();
        }
        boolean upload = false;
        if (auto) {
            String curDate = DATE.getDateYMD();
            String uname = Account.getInstance().getUserName();
            // The last auto-upload date is stored per user name; the upload callback writes it
            // only after an automatic request gets a response.
            String lastDate = SPHelperTemp.getInstance().getString(uname + "_" + AUTO_SYNC_BOOK_DATE_KEY, "");
            int autoUploadNum = SPHelper.getInstance().getInt("KEY_BOOKSYNC_AUTO_UPLOAD_NUM", Integer.MAX_VALUE);
            // A missing setting or a stored 0 both become Integer.MAX_VALUE, which in effect
            // switches off automatic uploads.
            if (autoUploadNum == 0) {
                autoUploadNum = Integer.MAX_VALUE;
            }
            if (!curDate.equals(lastDate) && shelfStore.getBookCount() >= autoUploadNum) {
                upload = true;
            }
        } else {
            upload = true;
        }
        if (upload) {
            if (auto) {
                // Automatic uploads never prompt a login; a guest is silently skipped.
                if (Account.getInstance().isLoggedIn()) {
                    uploadBookshelf(auto);
                }
            } else {
                LoginGuard.runWithLogin(APP.getCurrActivity(), new Runnable() {
                    @Override
                    public void run() {
                        uploadBookshelf(auto);
                    }
                }, 0, 500, false, LauncherByType.CloudSync);
            }
        }
    }

    /**
     * Sends the backup. The labeled block lets an empty shelf leave early with a toast on manual
     * runs. Otherwise it records a begin event, builds the encoded JSON, gzips it and posts it as
     * the "file" part of a multipart form. The MD5 of the gzipped bytes and the user name go along
     * as signed form fields.
     */
    private void uploadBookshelf(final boolean auto) {
        valid:
        {
            if (shelfStore.getBookCount() == 0) {
                if (!auto)
                    APP.showToast(R.string.bookshelf_sync_book_empty);
                break valid;
            }
            {
                if (!auto) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "backup");
                    map.put("cli_res_type", "backup");
                    map.put("status", "begin");
                    BEvent.clickEvent(map, true, null);
                }
                // Null when no entry has a usable book ID; in that case nothing is sent and no
                // message is shown.
                String json = buildShelfJson();
                byte[] gzBytes = null;
                if (json != null) {
                    try {
                        gzBytes = GzipUtil.compress(json.getBytes("UTF-8"));
                    } catch (IOException e) {
                        LOG.E("log", e.getMessage());
                    }
                    String url = URL.appendURLParam(URL.URL_BOOKSHELF_UPLOAD) + SYNC_URL_PARAM;
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), gzBytes);
                    MultipartBody.Builder multiPart = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "a.gzip", fileBody);
                    // The signature covers the compressed bytes actually sent, not the JSON text.
                    String md5 = MD5.fileMD5(new ByteArrayInputStream(gzBytes));
                    ArrayMap<String, String> fopts = new ArrayMap<String, String>();
                    String uname = Account.getInstance().getUserName();
                    // The request is only built when both the hash and the user name are present;
                    // otherwise the method ends without sending.
                    if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(uname)) {
                        fopts.put("fileSign", md5);
                        fopts.put("usr", uname);
                        // RequestSigner works on fopts in place, and every entry left in it,
                        // including any it adds, becomes its own form field below.
                        RequestSigner.sign(fopts);
                        for (String key : fopts.keySet()) {
                            multiPart.addFormDataPart(key, fopts.get(key));
                        }
                        Request postRequest = new Request.Builder().url(url).post(multiPart.build()).build();
                        // A fresh client per upload with 30-second connect and write limits;
                        // enqueue runs the call off the calling thread and answers through the
                        // callback.
                        Call call = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .build()
                                .newCall(postRequest);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Automatic uploads fail silently and leave the per-day date
                                // unset, so a later automatic check can try again the same day.
                                if (!auto) {
                                    APP.hideProgressDialog();
                                    APP.showToast(R.string.backup_error_try);
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Manual runs report the server result: code 0 shows the success
                                // toast, and any other code shows the server's own msg.
                                if (!auto) {
                                    try {
                                        APP.hideProgressDialog();
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        if (jsonObject.optInt("code") == 0) {
                                            APP.showToast(R.string.bookshelf_sync_backup_success);
                                        } else {
                                            APP.showToast(jsonObject.optString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        LOG.E("log", e.getMessage());
                                    }
                                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                                    map.put("page_type", "backup");
                                    map.put("cli_res_type", "backup");
                                    map.put("status", "finish");
                                    BEvent.clickEvent(map, true, null);
                                } else {
                                    // Recorded for any response, not only code 0, which stops
                                    // further automatic uploads that day.
                                    SPHelperTemp.getInstance().setString(Account.getInstance().getUserName() + "_" + AUTO_SYNC_BOOK_DATE_KEY, DATE.getDateYMD());
                                }
                            }
                        });
                        // Shown right after enqueueing, so it normally appears before the
                        // callback's result toast.
                        if (!auto) {
                            APP.showToast(APP.getString(R.string.bookshelf_sync_backuping));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the upload payload from the current entries. Null entries and books with ID 0 are
     * dropped. A folder is sent with those of its books that have a non-zero ID, and is dropped if
     * none remain. Example: [book 12, book 0, folder A holding 0 and 34] yields [book 12, folder A
     * with 34]. The list goes through fastjson and Util.encrypt; it returns null when nothing
     * qualifies.
     */
    private String buildShelfJson() {
        final ArrayList<ShelfBean> list = new ArrayList<ShelfBean>();
        for (int i = 0; i < shelfBeans.size(); i++) {
            ShelfBean shelfBean = shelfBeans.get(i);
            if (shelfBean != null) {
                ShelfItem item = shelfBean.item;
                if (item.shelfItemType == SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> books = folderBookMap.get(item.shelfItemClass);
                    if (books != null) {
                        ArrayList<BookHolder> tmpList = new ArrayList<BookHolder>();
                        for (int j = 0; j < books.size(); j++) {
                            if (books.get(j).mBookId != 0) {
                                tmpList.add(books.get(j));
                            }
                        }
                        if (tmpList.size() > 0) {
                            // Writes onto the live shelf bean, so its folderBooks keeps this
                            // filtered copy after the upload.
                            shelfBean.folderBooks = tmpList;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if (shelfBean.bookHolder.mBookId == 0) {
                    continue;
                }
            } else {
                continue;
            }
            list.add(shelfBean);
        }
        if (list.size() == 0) return null;
        return Util.encrypt(JSON.toJSONString(list));
    }

    /**
     * Null-safe test; a bean without an item is not a folder.
     */
    public static boolean isFolderBean(ShelfBean shelfBean) {
        if (shelfBean == null || shelfBean.item == null) return false;
        ShelfItem item = shelfBean.item;
        if (item.shelfItemType == SHELF_TYPE_FOLDER) return true;
        return false;
    }

    /**
     * Clears both the in-memory pointer and its file, so the same backup is neither shown again
     * nor reloaded at the next start.
     */
    private void discardCloudCache() {
        pendingDialog = null;
        FILE.delete(PATH.getCloudCachePath());
    }

    /**
     * Downloads backup bytes from url and applies them with the given restore mode. When upload is
     * true, an automatic upload check follows a successful restore so the resulting shelf is
     * backed up. Start and finish are reported as click events. Any failure in decoding, parsing
     * or merging shows the failure toast, whose wording depends on auto.
     */
    private void restoreBookshelf(final String url, final int restoreType, final boolean upload, final boolean auto) {
        final ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "recovery");
        map.put("cli_res_type", "recovery");
        map.put("status", "begin");
        BEvent.clickEvent(map, true, null);
        APP.showToast(R.string.bookshelf_sync_restoring);
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent source, int what, Object msg) {
                if (syncCancelled) {
                    return;
                }
                switch (what) {
                    case 0:
                        APP.showToast(auto ? R.string.bookshelf_sync_restore_bookshelf_fail : R.string.bookshelf_sync_restore_fail);
                        break;
                    case 6:
                        try {
                            // Event 6 carries the body as bytes. It is gunzipped and read as
                            // UTF-8, then Util.encrypt is applied, the same call used when
                            // building the upload, before parsing.
                            byte[] unzip = GzipUtil.decompress((byte[]) msg);
                            String json = new String(unzip, "UTF-8");
                            List<ShelfBean> beans = JSON.parseArray(Util.encrypt(json), ShelfBean.class);
                            beans = mergeShelfBeans(beans, restoreType);
                            // The merged list is saved before reloadShelf, because the reload
                            // reads the shelf back from ShelfStore.
                            shelfStore.saveShelfBeans(beans);
                            ShelfRestoreHandler.getInstance().onRestored();
                            reloadShelf();
                            APP.hideProgressDialog();
                            APP.showToast(auto ? R.string.bookshelf_sync_restore_success_tip2 : R.string.bookshelf_sync_restore_success);
                            if (syncPaused) {
                                // Sent only while syncPaused is set.
                                APP.sendEmptyMessage(10112);
                            }
                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("page_type", "recovery");
                            map.put("cli_res_type", "recovery");
                            map.put("status", "finish");
                            BEvent.clickEvent(map, true, null);
                            if (upload) {
                                uploadBookshelfIfNeeded(true);
                            }
                        } catch (Exception e) {
                            LOG.E("log", e.getMessage());
                            APP.showToast(auto ? R.string.bookshelf_sync_restore_bookshelf_fail : R.string.bookshelf_sync_restore_fail);
                        }
                        break;
                }
            }
        });
        httpChannel.getUrlBytes(url);
    }

    /**
     * Writes the placeholder only when the book has no status yet, so an existing status is never
     * overwritten. Appending "" turns a null path into the text "null" as a key, in the same way
     * as removeReadStatus.
     */
    public void initReadStatus(String bookPath) {
        if (TextUtils.isEmpty(bookPath)) return;
        ReadStatusPrefs pref = ReadStatusPrefs.getInstance();
        String key = readStatusKey(bookPath + "");
        String value = pref.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            ReadStatusPrefs.getInstance().putString(key, EMPTY_STATUS_MARK);
        }
    }

    /**
     * Moves a stored status forward when reading advances in a non-local book. It acts only when a
     * status already exists and the new chapter index is greater than the stored one in field 0.
     * It keeps the stored total from field 1. Example: stored "3#10#0.25#false#…" and index 5
     * gives saveReadStatus(…, 5, 10, 0.25f, false, false, false) for a non-TXT book.
     */
    public void updateReadStatus(int bookId, String bookPath, int curChapterIndex, boolean isTXT, boolean isLocal) {
        if (TextUtils.isEmpty(bookPath) || bookId <= 0) return;
        if (!isLocal) {
            String key = readStatusKey(bookPath);
            String value = ReadStatusPrefs.getInstance().getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    String[] split = value.split("#");
                    int curChapter = Integer.parseInt(split[0]);
                    // Only forward moves are stored; reopening an earlier chapter leaves the
                    // status unchanged.
                    if (curChapterIndex <= curChapter) return;
                    int totalCount = Integer.parseInt(split[1]);
                    if (isTXT) {
                        saveReadProgress(bookPath, curChapterIndex, totalCount);
                    } else {
                        Book_Property bookProperty = LayoutCore.getFileBookProperty(bookPath);
                        // Books whose property reports isFineBookNotFromEbk keep their status as
                        // it is.
                        if (bookProperty != null && bookProperty.isFineBookNotFromEbk) return;
                        saveReadStatus(bookId, bookPath, curChapterIndex, totalCount, Float.parseFloat(split[2]), false, false, false);
                    }
                } catch (Exception e) {
                    LOG.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Stores "chapter#total#percent#isLast#text", where the last field is what getLastReadStatus
     * shows. Automatic saves for books with an ID get chapter-based text. Example: index 4, total
     * 9, not the last chapter, book 100 gives "4#9#0.5#false#" plus READ_CHAPTER_FORMAT filled
     * with 10. User-initiated saves, and books with ID 0, get percent-based text from
     * formatReadPercent.
     */
    public void saveReadStatus(int bookId, String bookPath, int curChapterIndex, int totalCount, float readPercent, boolean isLastChapter, boolean fromUser, boolean isTXT) {
        if (TextUtils.isEmpty(bookPath)) return;
        ReadStatusPrefs pref = ReadStatusPrefs.getInstance();
        String key = readStatusKey(bookPath);
        StringBuilder builder = new StringBuilder();
        builder.append(curChapterIndex).append("#").append(totalCount).append("#").append(readPercent).append("#").append(isLastChapter).append("#");
        if (!fromUser && bookId != 0) {
            if (isLastChapter) {
                builder.append(isTXT ? BookImageView.READ_STATUS_FINISHED : BookImageView.READ_STATUS_UP_TO_DATE);
            } else if (totalCount >= 858993458) {
                builder.append(BookImageView.READ_STATUS_UNREAD);
            } else {
                builder.append(String.format(BookImageView.READ_CHAPTER_FORMAT, totalCount + 1));
            }
        } else {
            if (isLastChapter) {
                builder.append(BookImageView.READ_STATUS_FINISHED);
            } else {
                // bookId == 0 is passed as formatReadPercent's fromUser flag, so for such books a
                // full read always shows the finished text.
                builder.append(formatReadPercent(readPercent, isTXT, bookId == 0));
            }
        }
        pref.putString(key, builder.toString());
    }

    /**
     * Advances a listening status stored under the book ID. The stored value is read as
     * oldChapter#oldTotal#text, and it only moves forward. For type 26 it shows up-to-date when
     * the old total is at least the new index, or else how far the index is past it. For other
     * types it adds the chapters moved to the count in the old text. Example: stored text holds 2,
     * old chapter 3, new 5, so it shows 4.
     */
    public void updateReadProgress(int bookId, int curChapterIndex, int bookType) {
        if (bookId <= 0) return;
        String key = readStatusKey(bookId + "");
        String value = ReadStatusPrefs.getInstance().getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] split = value.split("#");
                int oldChapter = Integer.parseInt(split[0]);
                int oldTotalChapter = Integer.parseInt(split[1]);
                if (curChapterIndex <= oldChapter) {
                    return;
                }
                StringBuilder builder = new StringBuilder();
                builder.append(curChapterIndex).append("#").append(oldTotalChapter).append("#");
                if (bookType == 26) {
                    if (oldTotalChapter >= curChapterIndex) {
                        builder.append(BookImageView.LISTEN_STATUS_UP_TO_DATE);
                    } else {
                        builder.append(String.format(BookImageView.LISTEN_REMAINING_FORMAT, curChapterIndex - oldTotalChapter));
                    }
                } else {
                    String oldKey = split[2];
                    // The up-to-date text counts as 0; any other text has all non-digits stripped
                    // and the rest parsed. Text without digits throws, which the catch absorbs,
                    // leaving the status unchanged.
                    int oldRest = BookImageView.LISTEN_STATUS_UP_TO_DATE.equals(oldKey) ? 0 : Integer.parseInt(oldKey.replaceAll("[^0-9]", ""));
                    builder.append(String.format(BookImageView.LISTEN_REMAINING_FORMAT, oldRest + (curChapterIndex - oldChapter)));
                }
                ReadStatusPrefs.getInstance().putString(key, builder.toString());
            } catch (Exception e) {
                LOG.e(e.getMessage());
            }
        }
    }

    /**
     * Stores "chapter#total#text" for TXT books. When the total is at least the chapter index the
     * book is up to date; otherwise it shows the difference. Example: chapter 12 of total 10 gives
     * READ_REMAINING_FORMAT with 2.
     */
    public void saveReadProgress(String bookPath, int curChapterIndex, int totalCount) {
        if (TextUtils.isEmpty(bookPath)) return;
        ReadStatusPrefs pref = ReadStatusPrefs.getInstance();
        String key = readStatusKey(bookPath);
        StringBuilder builder = new StringBuilder();
        builder.append(curChapterIndex).append("#").append(totalCount).append("#");
        if (totalCount >= curChapterIndex) {
            builder.append(BookImageView.READ_STATUS_UP_TO_DATE);
        } else {
            builder.append(String.format(BookImageView.READ_REMAINING_FORMAT, curChapterIndex - totalCount));
        }
        pref.putString(key, builder.toString());
    }

    /**
     * Stores a listening status under the book ID as "size#chapterId#text". For non-26 types the
     * current chapter is located by ID and the text counts the chapters after it. Example: 10
     * chapters, found at index 7, gives 2 remaining; the last index gives up-to-date. Type 26 uses
     * chapterId itself as a position: 10 chapters and chapterId 4 give 6, and 10 or more gives
     * up-to-date. A null or empty list writes nothing.
     */
    public void saveVoiceReadStatus(int bookId, int bookType, int chapterId, List<ChapterBean> chapters) {
        if (chapters != null && !chapters.isEmpty()) {
            ReadStatusPrefs pref = ReadStatusPrefs.getInstance();
            String key = readStatusKey(String.valueOf(bookId));
            String prefix = chapters.size() + "#" + chapterId + "#";
            String value;
            if (bookType != 26) {
                // 找到当前章节的位置，找不到时按第一章计
                int index = 0;
                for (; index < chapters.size(); index++) {
                    ChapterBean chapter = chapters.get(index);
                    if (chapter != null && chapterId == chapter.mChapterId) {
                        break;
                    }
                }
                if (index >= chapters.size()) {
                    index = 0;
                }
                value = index == chapters.size() - 1 ? prefix + BookImageView.LISTEN_STATUS_UP_TO_DATE
                        : prefix + String.format(BookImageView.LISTEN_REMAINING_FORMAT, chapters.size() - index - 1);
            } else {
                value = chapterId >= chapters.size() ? prefix + BookImageView.LISTEN_STATUS_UP_TO_DATE
                        : prefix + String.format(BookImageView.LISTEN_REMAINING_FORMAT, chapters.size() - chapterId);
            }
            pref.putString(key, value);
        }
    }

    /**
     * Appending "" keeps a null path on the same "null" key that initReadStatus would have used.
     */
    public void removeReadStatus(String bookPath) {
        ReadStatusPrefs pref = ReadStatusPrefs.getInstance();
        String key = readStatusKey(bookPath + "");
        pref.remove(key);
    }

    /**
     * Turns a 0–1 fraction into display text. Values of 1 or more show finished, or up-to-date for
     * automatic non-TXT saves; values of 0 or less show unread. Values in between are clamped to
     * [0.001, 0.999] and floored to one decimal of percent. Example: 0.12345 gives
     * floor(123.45)/10 = 12.3, shown as "12.3" inside READ_PERCENT_FORMAT, then "%". Clamping
     * keeps 0.9999 at 99.9 and 0.0004 at 0.1. Locale.CHINA fixes '.' as the decimal separator.
     */
    private String formatReadPercent(float readPercent, boolean isTXT, boolean fromUser) {
        String percentStr;
        if (readPercent >= 1f) {
            if (fromUser) {
                percentStr = BookImageView.READ_STATUS_FINISHED;
            } else {
                percentStr = isTXT ? BookImageView.READ_STATUS_FINISHED : BookImageView.READ_STATUS_UP_TO_DATE;
            }
        } else if (readPercent <= 0) {
            percentStr = BookImageView.READ_STATUS_UNREAD;
        } else {
            readPercent = readPercent < 0.001f ? 0.001f : readPercent;
            readPercent = readPercent > 0.999f ? 0.999f : readPercent;
            readPercent = (float) (Math.floor(readPercent * 1000) / 10f);
            String decimalStr = String.format(Locale.CHINA, "%.1f", readPercent);
            percentStr = String.format(BookImageView.READ_PERCENT_FORMAT, decimalStr) + "%";
        }
        return percentStr;
    }

    /**
     * Paths and stringified book IDs go through the same prefix and hash, so both kinds of key
     * live in one ReadStatusPrefs namespace.
     */
    private String readStatusKey(String bookPath) {
        return MD5.md5("read_status_" + bookPath);
    }

    /**
     * Returns the last '#' field of the stored value, the field where every writer in this class
     * puts the display text. It returns "" when there is no record. The placeholder maps to the
     * listening unread text when isTXT is set; getReadStatusText passes its voice flag here.
     */
    private String getLastReadStatus(String key, boolean isTXT) {
        if (TextUtils.isEmpty(key)) return "";
        String value = ReadStatusPrefs.getInstance().getString(readStatusKey(key), "");
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (EMPTY_STATUS_MARK.equals(value)) {
            return isTXT ? BookImageView.LISTEN_STATUS_UNREAD : BookImageView.READ_STATUS_UNREAD;
        }
        String[] values = value.split("#");
        if (values.length > 0) {
            return values[values.length - 1];
        }
        return "";
    }

    /**
     * 根据BookHolder获取指定阅读信息
     */
    public String getReadToText(BookHolder bookHolder) {
        String result = null;
        String chapterName;
        if (bookHolder != null) {
            int bookId = bookHolder.mBookId;
            // Books without an ID are keyed by the hashed path and others by the ID, matching
            // saveChapterName; the result is null when no name has been saved.
            if (bookId == 0) {
                String key = readStatusKey(bookHolder.mBookPath);
                chapterName = ReadStatusPrefs.getInstance().getString("chapterNameKey" + key, "");
            } else {
                chapterName = ReadStatusPrefs.getInstance().getString("chapterNameKey" + bookId, "");
            }
            if (!TextUtils.isEmpty(chapterName))
                result = "已读至 " + chapterName;
        }
        return result;
    }

    /**
     * 根据bookHolder获取阅读状态文案
     */
    public String getReadStatusText(BookHolder bookHolder) {
        boolean defaultTheme = isDefaultTheme2();
        String readText = "";
        // Outside the default theme no status text is shown at all.
        if (!defaultTheme) {
            return readText;
        }
        boolean isVoice = false;
        if (bookHolder != null) {
            int type = bookHolder.mBookType;
            isVoice = isVoiceType(type);
            String key = bookHolder.mBookPath;
            int bookId = bookHolder.mBookId;
            // Types outside type 0 and isSupportedType get no text. For voice types the unread
            // checks are skipped and the stored status is looked up by book ID; all others are
            // looked up by path.
            if (type == 0 || isSupportedType(type)) {
                if (type != 27 && type != 26) {
                    // Chapter-based files count as unread when they have no read position, or when
                    // the position's first number is 0.
                    if (ReadPositionUtil.isChapterFile(bookHolder.mDownTotalSize)) {
                        if (TextUtils.isEmpty(bookHolder.mReadPosition)) {
                            readText = BookImageView.READ_STATUS_UNREAD;
                        } else {
                            int[] readInt = ReadPositionUtil.parsePosition(bookHolder.mReadPosition);
                            if (readInt[0] == 0) {
                                readText = BookImageView.READ_STATUS_UNREAD;
                            }
                        }
                    } else {
                        float readPercent = parseReadPercent(bookHolder.mReadPercent);
                        // Other files count as unread only when the stored percent is 0 and there
                        // is no read position; a percent that cannot be parsed also reads as 0.
                        if (readPercent == 0 && TextUtils.isEmpty(bookHolder.mReadPosition)) {
                            readText = BookImageView.READ_STATUS_UNREAD;
                        }
                    }
                }
                if (TextUtils.isEmpty(readText)) {
                    // Falls back to the stored status; this may still be "" when nothing was ever
                    // saved for the book.
                    readText = getLastReadStatus(isVoice ? String.valueOf(bookId) : key, isVoice);
                }
            } else {
                readText = "";
            }
        }
        return readText;
    }

    /**
     * Blank or unparsable text gives 0 instead of throwing.
     */
    private float parseReadPercent(String readPercent) {
        if (TextUtils.isEmpty(readPercent)) {
            return 0;
        }
        float readFloat = 0;
        try {
            readFloat = Float.parseFloat(readPercent);
        } catch (Exception e) {

        }
        return readFloat;
    }

    public boolean isDefaultTheme2() {
        return ThemeManager.getInstance().isDefaultTheme();
    }

    public boolean isVoiceType(int type) {
        return type == 26
                || type == 27;
    }

    public boolean isSupportedType(int type) {
        return type == 1
                || type == 5
                || type == 8
                || type == 9
                || type == 10
                || type == 23
                || type == 24
                || type == 26
                || type == 27
                || type == 25
                || type == 2
                || type == 28;
    }

    /**
     * 书架根据位置获取shelfBean
     */
    public ShelfBean getShelfBean(int position) {
        ShelfBean shelfBean = null;
        if (shelfBeans != null && position >= 0 && position < shelfBeans.size()) {
            shelfBean = shelfBeans.get(position);
        }
        return shelfBean;
    }

    /**
     * 书架根据位置获取shelfBean
     */
    public ShelfBean getDisplayShelfBean(int position) {
        ShelfBean shelfBean = null;
        if (displayShelfBeans != null && position >= 0 && position < displayShelfBeans.size()) {
            shelfBean = displayShelfBeans.get(position);
        }
        return shelfBean;
    }

    public int getShelfCount() {
        return shelfBeans == null ? 0 : shelfBeans.size();
    }

    public int getDisplayShelfCount() {
        return displayShelfBeans == null ? 0 : displayShelfBeans.size();
    }

    /**
     * Reads ChapterNamePrefs by book ID only, unlike getReadToText, which reads ReadStatusPrefs
     * and uses the path for books with ID 0. An empty name gives null.
     */
    public String getChapterName(BookHolder bookHolder) {
        if (bookHolder != null) {
            int bookId = bookHolder.mBookId;
            String chapterName = prefs.ChapterNamePrefs.getInstance().getString("chapterNameKey" + bookId, "");
            if (TextUtils.isEmpty(chapterName)) {
                return null;
            }
            return chapterName;
        }
        return null;
    }

    /**
     * Folders add the number of books in their folderBookMap list, entries of type 5 add nothing
     * and every other entry adds one. Example: [book, folder with 3 books, type-5 entry] gives 4.
     */
    public int getBookCount() {
        if (shelfBeans == null) return 0;
        int count = 0;
        for (ShelfBean shelfBean : shelfBeans) {
            if (shelfBean != null && shelfBean.item != null) {
                if (shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> folderBooks = getFolderBooks(shelfBean.item.shelfItemClass);
                    if (folderBooks != null) {
                        count += folderBooks.size();
                    }
                } else if (shelfBean.item.shelfItemType != 5) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Stops at the first non-local book, looking inside folders book by book.
     */
    public boolean hasOnlineBook() {
        if (shelfBeans == null) return false;
        for (ShelfBean shelfBean : shelfBeans) {
            if (shelfBean != null && shelfBean.item != null) {
                if (shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> folderBooks = getFolderBooks(shelfBean.item.shelfItemClass);
                    for (BookHolder book : folderBooks) {
                        if (!book.isLocalBook()) return true;
                    }
                } else {
                    if (!shelfBean.bookHolder.isLocalBook()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live list, so changes by the caller affect the manager's state directly.
     */
    public CopyOnWriteArrayList<ShelfBean> getShelfBeans() {
        return shelfBeans;
    }

    /**
     * Builds entries from BookHolderCache rather than from the shelf, keeping only syncable books,
     * and sets no position. It returns null when the cache is empty but an empty list when the
     * cache holds only unsyncable books. The order follows the ConcurrentHashMap's iteration,
     * which is not the shelf order.
     */
    public List<SimilarityBook> getSimilarBooksFromCache() {
        if (cache.BookHolderCache.getInstance().getCount() <= 0) {
            return null;
        }
        ConcurrentHashMap<Long, BookHolder> holderMap = cache.BookHolderCache.getInstance().getBookHolders();
        Iterator<BookHolder> iterator = holderMap.values().iterator();
        List<SimilarityBook> similarityBooks = new ArrayList<SimilarityBook>();
        while (iterator.hasNext()) {
            BookHolder holder = iterator.next();
            if (!isSyncableBook(holder)) {
                continue;
            }
            SimilarityBook similarityBook = new SimilarityBook();
            similarityBook.bookId = holder.mBookId;
            similarityBook.bookName = holder.mBookName;
            similarityBook.bookAuthor = holder.mAuthor;
            similarityBook.bookCoverPath = holder.mCoverPath;
            similarityBook.bookType = holder.mBookType;
            similarityBooks.add(similarityBook);
        }
        return similarityBooks;
    }

    /**
     * Walks the shelf in order, opening folders in place, and collects up to num syncable books.
     * position is the book's index in the result. Example: num 3 on [book, folder of 4] gives the
     * book and the folder's first two syncable books. A num of 0 or less gives an empty list.
     */
    public List<SimilarityBook> getSimilarBooks(int num) {
        List<SimilarityBook> similarityBooks = new ArrayList<SimilarityBook>();
        ShelfBean shelfBean;
        if (shelfBeans != null && shelfBeans.size() > 0) {
            final int size = shelfBeans.size();
            int index = 0;
            for (int i = 0; i < size; i++) {
                if (index >= num) {
                    break;
                }
                shelfBean = shelfBeans.get(i);
                if (shelfBean != null && shelfBean.item != null && shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> books = getFolderBooks(shelfBean.item.shelfItemClass);
                    if (books != null && books.size() > 0) {
                        for (int j = 0; j < books.size(); j++) {
                            if (index >= num) {
                                break;
                            }
                            BookHolder curBookHolder = books.get(j);
                            if (!isSyncableBook(curBookHolder)) {
                                continue;
                            }
                            SimilarityBook similarityBook = new SimilarityBook();
                            similarityBook.bookId = curBookHolder.mBookId;
                            similarityBook.bookName = curBookHolder.mBookName;
                            similarityBook.bookAuthor = curBookHolder.mAuthor;
                            similarityBook.bookCoverPath = curBookHolder.mCoverPath;
                            similarityBook.position = index;
                            similarityBook.bookType = curBookHolder.mBookType;
                            similarityBooks.add(similarityBook);
                            index++;
                        }
                    }
                } else {
                    BookHolder curBookHolder = shelfBean.bookHolder;
                    if (!isSyncableBook(curBookHolder)) {
                        continue;
                    }
                    SimilarityBook similarityBook = new SimilarityBook();
                    similarityBook.bookId = curBookHolder.mBookId;
                    similarityBook.bookName = curBookHolder.mBookName;
                    similarityBook.bookAuthor = curBookHolder.mAuthor;
                    similarityBook.bookCoverPath = curBookHolder.mCoverPath;
                    similarityBook.position = index;
                    similarityBook.bookType = curBookHolder.mBookType;
                    similarityBooks.add(similarityBook);
                    index++;
                }
            }
        }
        return similarityBooks;
    }

    /**
     * Flattens every syncable book in shelf order and returns at most maxNum of them around
     * bookId. pos is the index of the last match, or 0 when the ID is absent, which yields the
     * first maxNum. All books are returned when there are no more than maxNum.
     */
    public List<SimilarityBook> getSimilarBooksAround(int maxNum, int bookId) {
        ShelfBean shelfBean;
        List<SimilarityBook> similarityBooks = new ArrayList<SimilarityBook>();
        int pos = 0;
        if (shelfBeans != null && shelfBeans.size() > 0) {
            final int size = shelfBeans.size();
            int index = 0;
            for (int i = 0; i < size; i++) {
                shelfBean = shelfBeans.get(i);
                if (shelfBean != null && shelfBean.item != null && shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> books = getFolderBooks(shelfBean.item.shelfItemClass);
                    if (books != null && books.size() > 0) {
                        for (int j = 0; j < books.size(); j++) {
                            BookHolder curBookHolder = books.get(j);
                            if (!isSyncableBook(curBookHolder)) {
                                continue;
                            }
                            SimilarityBook similarityBook = new SimilarityBook();
                            similarityBook.bookId = curBookHolder.mBookId;
                            similarityBook.bookName = curBookHolder.mBookName;
                            similarityBook.bookAuthor = curBookHolder.mAuthor;
                            similarityBook.bookCoverPath = curBookHolder.mCoverPath;
                            similarityBook.position = index;
                            similarityBook.bookType = curBookHolder.mBookType;
                            similarityBooks.add(similarityBook);
                            if (similarityBook.bookId == bookId) {
                                pos = similarityBooks.size() - 1;
                            }
                            index++;
                        }
                    }
                } else {
                    BookHolder curBookHolder = shelfBean.bookHolder;
                    if (!isSyncableBook(curBookHolder)) {
                        continue;
                    }
                    SimilarityBook similarityBook = new SimilarityBook();
                    similarityBook.bookId = curBookHolder.mBookId;
                    similarityBook.bookName = curBookHolder.mBookName;
                    similarityBook.bookAuthor = curBookHolder.mAuthor;
                    similarityBook.bookCoverPath = curBookHolder.mCoverPath;
                    similarityBook.position = index;
                    similarityBook.bookType = curBookHolder.mBookType;
                    similarityBooks.add(similarityBook);
                    if (similarityBook.bookId == bookId) {
                        pos = similarityBooks.size() - 1;
                    }
                    index++;
                }
            }
        }
        if (similarityBooks.size() <= maxNum) return similarityBooks;
        // Half-width of the window. Example: maxNum 10 with 30 books gives count 4. pos 2 (not
        // above 3) takes [0,10). pos 15 gives r = 20 and takes [11,20). pos 27 gives r = 32, past
        // the end, so it takes [20,30).
        int count = maxNum / 2 - 1;
        // 取以指定书为中心的一段，超出末尾时取最后maxNum本
        int r = 0;
        int t = maxNum;
        if (pos > count - 1) {
            r = pos + count + 1;
            if (r >= similarityBooks.size()) {
                r = similarityBooks.size();
                t = similarityBooks.size() - maxNum;
                return new ArrayList<SimilarityBook>(similarityBooks.subList(t, r));
            } else {
                t = pos - count;
                t = t >= 0 ? t : 0;
                r = r < similarityBooks.size() ? r : similarityBooks.size();
                return new ArrayList<SimilarityBook>(similarityBooks.subList(t, r));
            }
        } else {
            return new ArrayList<SimilarityBook>(similarityBooks.subList(0, maxNum));
        }
    }

    public boolean isShelfDirty() {
        return shelfDirty;
    }

    /**
     * Null before the first load and for an unknown folder name.
     */
    public CopyOnWriteArrayList<BookHolder> getFolderBooks(String folderName) {
        if (folderBookMap == null) return null;
        return folderBookMap.get(folderName);
    }

    /**
     * Reloads one folder from ShelfStore and installs it in the map under the lock shared with
     * reloadShelf. The list is returned even when the map does not exist yet.
     */
    public CopyOnWriteArrayList<BookHolder> loadFolderBooks(String folderName) {
        synchronized (lock) {
            CopyOnWriteArrayList<BookHolder> books = shelfStore.loadFolderBooks(folderName);
            if (folderBookMap != null) folderBookMap.put(folderName, books);
            return books;
        }
    }

    /**
     * Removes the last entry of type 6 from the live list. The loop keeps the latest match, so if
     * several exist only one is removed per call.
     */
    public void removeAddEntry() {
        if (shelfBeans != null) {
            ShelfBean addEntry = null;
            for (ShelfBean shelfBean : shelfBeans) {
                if (shelfBean != null && shelfBean.item != null) {
                    if (shelfBean.item != null && 6 == shelfBean.item.shelfItemType) {
                        addEntry = shelfBean;
                    }
                }
            }
            if (addEntry != null) {
                shelfBeans.remove(addEntry);
            }
        }
    }

    /**
     * Copies through the iterator, which for a CopyOnWriteArrayList gives a snapshot unaffected by
     * later changes; null stays null.
     */
    private ArrayList<BookHolder> toArrayList(CopyOnWriteArrayList<BookHolder> books) {
        if (books == null) return null;
        ArrayList<BookHolder> result = new ArrayList<BookHolder>();
        Iterator<BookHolder> iterator = books.iterator();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }

    /**
     * Combines a downloaded list with the local shelf. Merge mode drops cloud books of type above
     * 27 and empty folders, and swaps in the local holder for every book that exists both in the
     * cloud and locally. It then appends the local entries left over. The local list and folder
     * lists are changed in place along the way.
     */
    private List<ShelfBean> mergeShelfBeans(List<ShelfBean> bookshelfCloudList, int restoreMode) {
        // Duplicate removal runs for both modes, so a replace still gets each book ID only once.
        if (bookshelfCloudList != null && bookshelfCloudList.isEmpty() == false) {
            removeDuplicateBooks(bookshelfCloudList);
        }
        if (restoreMode == RESTORE_MODE_REPLACE) return bookshelfCloudList;
        // Falls back to the local list when the cloud has nothing, or to null when the shelf was
        // never loaded.
        if (bookshelfCloudList == null || bookshelfCloudList.size() == 0) return shelfBeans;
        if (shelfBeans == null) {
            return shelfBeans;
        }
        HashMap<String, ArrayList<BookHolder>> replaceBooks = new HashMap<String, ArrayList<BookHolder>>();
        // Runs backwards so that remove(i) only shifts entries already visited. Folders that keep
        // books are recorded in replaceBooks by class, so local books of the same folder can be
        // added to them later.
        for (int i = bookshelfCloudList.size() - 1; i >= 0; i--) {
            ShelfBean shelfBean = bookshelfCloudList.get(i);
            if (shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                ArrayList<BookHolder> folderBooks = shelfBean.folderBooks;
                for (int j = folderBooks.size() - 1; j >= 0; j--) {
                    if (folderBooks.get(j).mBookType > 27) {
                        folderBooks.remove(j);
                    }
                }
                if (folderBooks.size() > 0) {
                    replaceBooks.put(shelfBean.item.shelfItemClass, folderBooks);
                } else {
                    bookshelfCloudList.remove(i);
                }
            } else {
                if (shelfBean.bookHolder.mBookType > 27) {
                    bookshelfCloudList.remove(i);
                }
            }
        }
        // Index of local top-level books with a non-zero ID and, next, of local foldered books
        // with a positive ID together with their folder. Both are keyed by book ID for the lookups
        // below.
        SparseArray<ShelfBean> books = new SparseArray<ShelfBean>(shelfBeans.size());
        SparseArray<FolderBookTmp> folderBooks = new SparseArray<FolderBookTmp>(folderBookMap.size() * 2);
        // 缓存所有图书
        for (ShelfBean shelfBean : shelfBeans) {
            if (shelfBean.item.shelfItemType == SHELF_TYPE_BOOK) {
                if (shelfBean.bookHolder.mBookId != 0) {
                    books.put(shelfBean.bookHolder.mBookId, shelfBean);
                }
            }
        }
        // 缓存所有文件夹下图书
        for (String key : folderBookMap.keySet()) {
            CopyOnWriteArrayList<BookHolder> cur = folderBookMap.get(key);
            Iterator<BookHolder> iterator = cur.iterator();
            while (iterator.hasNext()) {
                BookHolder next = iterator.next();
                if (next.mBookId > 0) {
                    FolderBookTmp tmp = new FolderBookTmp();
                    tmp.bookHolder = next;
                    tmp.folderName = key;
                    folderBooks.put(next.mBookId, tmp);
                }
            }
        }
        for (int i = 0; i < bookshelfCloudList.size(); i++) {
            // Ends the walk once both indexes are empty; only folderBooks loses entries as matches
            // are found.
            if (books.size() <= 0 && folderBooks.size() <= 0) break;
            ShelfBean shelfBean = bookshelfCloudList.get(i);
            if (shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                ArrayList<BookHolder> bookHolders = bookshelfCloudList.get(i).folderBooks;
                for (int j = 0; j < bookHolders.size(); j++) {
                    BookHolder bookHolder = bookHolders.get(j);
                    // A cloud folder book found on the local shelf is replaced in place by the
                    // local holder, so local fields such as path survive. The add-then-remove pair
                    // swaps position j without shifting the rest, and the local top-level entry is
                    // removed so it is not appended again at the end.
                    int index = books.indexOfKey(bookHolder.mBookId);
                    if (index >= 0) {
                        ShelfBean tmp = books.valueAt(index);
                        shelfBeans.remove(tmp);
                        bookHolders.add(j, tmp.bookHolder);
                        bookHolders.remove(j + 1);
                    } else {
                        index = folderBooks.indexOfKey(bookHolder.mBookId);
                        if (index >= 0) {
                            FolderBookTmp tmp = folderBooks.valueAt(index);
                            folderBooks.remove(bookHolder.mBookId);
                            // The local copy leaves its old folder and takes the cloud book's slot
                            // in this folder.
                            folderBookMap.get(tmp.folderName).remove(tmp.bookHolder);
                            bookHolders.add(j, tmp.bookHolder);
                            bookHolders.remove(j + 1);
                        }
                    }
                }
            } else {
                BookHolder bookHolder = shelfBean.bookHolder;
                int index = books.indexOfKey(bookHolder.mBookId);
                if (index >= 0) {
                    ShelfBean tmp = books.valueAt(index);
                    shelfBeans.remove(tmp);
                    // Same in-place swap for a top-level cloud book, using the whole local bean.
                    bookshelfCloudList.add(i, tmp);
                    bookshelfCloudList.remove(i + 1);
                } else {
                    index = folderBooks.indexOfKey(bookHolder.mBookId);
                    if (index >= 0) {
                        FolderBookTmp tmp = folderBooks.valueAt(index);
                        // 移除文件夹中图书
                        folderBookMap.get(tmp.folderName).remove(tmp.bookHolder);
                        // 将被移除的图书添加到合并结果中
                        ShelfBean sbean = new ShelfBean();
                        sbean.bookHolder = tmp.bookHolder;
                        sbean.item = new ShelfItem();
                        sbean.item.shelfItemType = SHELF_TYPE_BOOK;
                        bookshelfCloudList.add(i, sbean);
                        bookshelfCloudList.remove(i + 1);
                    }
                }
            }
        }
        // Appends what remains locally. Example: cloud [book 7, folder A[9]] with local [book 7,
        // book 3, folder A[5], folder B[9]] ends as [book 7 (local), folder A[9,5], book 3], with
        // folder B dropped once empty.
        for (int i = 0; i < shelfBeans.size(); i++) {
            ShelfBean shelfBean = shelfBeans.get(i);
            ShelfItem item = shelfBean.item;
            if (item.shelfItemType == SHELF_TYPE_BOOK) {
                bookshelfCloudList.add(shelfBean);
            } else if (item.shelfItemType == SHELF_TYPE_FOLDER) {
                // Refreshed from the map after the removals above, so books already moved into the
                // cloud list are not counted twice.
                shelfBean.folderBooks = toArrayList(folderBookMap.get(shelfBean.item.shelfItemClass));
                if (replaceBooks.containsKey(shelfBean.item.shelfItemClass)) {
                    // A local folder whose class also exists in the cloud adds its remaining books
                    // to the cloud folder's list instead of becoming a second entry.
                    replaceBooks.get(shelfBean.item.shelfItemClass).addAll(shelfBean.folderBooks);
                } else if (shelfBean.folderBooks.size() > 0) {
                    bookshelfCloudList.add(shelfBean);
                }
            }
        }
        return bookshelfCloudList;
    }

    /**
     * Keeps the first occurrence of each book ID across folders and top-level books, using one
     * shared ID list. Null entries are dropped, and so are folders left empty. Example: [book 4,
     * folder X[4, 8], book 8] becomes [book 4, folder X[8]]. Books with ID 0 are treated alike, so
     * only the first of them stays.
     */
    private void removeDuplicateBooks(List<ShelfBean> bookshelfCloudList) {
        ArrayList<Integer> existBooks = new ArrayList<Integer>();
        Iterator<ShelfBean> iterator = bookshelfCloudList.iterator();
        while (iterator.hasNext()) {
            ShelfBean next = iterator.next();
            if (next == null) {
                iterator.remove();
                continue;
            }
            if (next.item.shelfItemType == SHELF_TYPE_FOLDER) {
                ArrayList<BookHolder> folderBooks = next.folderBooks;
                Iterator<BookHolder> iterator1 = folderBooks.iterator();
                while (iterator1.hasNext()) {
                    BookHolder next1 = iterator1.next();
                    if (next1 == null) {
                        iterator1.remove();
                        continue;
                    }
                    if (existBooks.contains(next1.mBookId)) {
                        iterator1.remove();
                    } else {
                        existBooks.add(next1.mBookId);
                    }
                }
                if (folderBooks.isEmpty()) {
                    iterator.remove();
                }
            } else {
                if (existBooks.contains(next.bookHolder.mBookId)) {
                    iterator.remove();
                } else {
                    existBooks.add(next.bookHolder.mBookId);
                }
            }
        }
    }

    /**
     * Updates path and cover of the first book matching the item's ID, checking top-level books
     * before folders; without a match nothing changes.
     */
    public void updateBookPath(BookItem item) {
        for (ShelfBean shelfBean : shelfBeans) {
            if (shelfBean.item.shelfItemType == SHELF_TYPE_BOOK) {
                if (item.mBookID == shelfBean.bookHolder.mBookId) {
                    shelfBean.bookHolder.mBookPath = item.mFile;
                    shelfBean.bookHolder.mCoverPath = item.mCoverPath;
                    return;
                }
            }
        }
        for (CopyOnWriteArrayList<BookHolder> books : folderBookMap.values()) {
            for (BookHolder book : books) {
                if (book.mBookId == item.mBookID) {
                    book.mBookPath = item.mFile;
                    book.mCoverPath = item.mCoverPath;
                    return;
                }
            }
        }
    }

    public void setPlayingVoice(int bookId, boolean isPlaying) {
        CopyOnWriteArrayList<BookHolder> bookHolders = shelfStore.getBookHolders();
        if (bookHolders == null) return;
        for (int i = 0; i < bookHolders.size(); i++) {
            // Every holder is rewritten, so starting one book clears the flag on all others, and
            // isPlaying false clears it everywhere.
            bookHolders.get(i).mIsPlayingVoice = bookId == bookHolders.get(i).mBookId && isPlaying;
        }
    }

    /**
     * Types 27 and 26 use the voice cover address with type=1 and type=2. Other types use the
     * cover download address, or none for ID 0. Non-empty URLs get the screen-type parameter.
     * Example: type 26, ID 55 gives URL_VOICE_COVER + "55&type=2&p5=" + LCD type.
     */
    public static String getCoverUrl(int bookType, int bookId) {
        String url = "";
        switch (bookType) {
            case 27:
                url = URL.URL_VOICE_COVER + bookId + "&type=1";
                break;
            case 26:
                url = URL.URL_VOICE_COVER + bookId + "&type=2";
                break;
            default:
                url = bookId == 0 ? "" : URL.URL_COVER_DOWNLOAD + bookId;
                break;
        }
        return TextUtils.isEmpty(url) ? "" : (url + "&p5=" + DeviceInfor.getLCDType());
    }

    /**
     * Uses the same keys that getReadToText reads; an empty name is not stored, so an older name
     * stays in place.
     */
    public void saveChapterName(int bookId, String chapterName, String bookPath) {
        if (TextUtils.isEmpty(chapterName)) return;
        if (bookId == 0) {
            String key = readStatusKey(bookPath);
            ReadStatusPrefs.getInstance().putString("chapterNameKey" + key, chapterName);
        } else {
            ReadStatusPrefs.getInstance().putString("chapterNameKey" + bookId, chapterName);
        }
    }

    public void onCloudCacheChanged() {
        discardCloudCache();
    }

    /**
     * Reads the parked pointer back from disk, marks it so that dismissing or restoring it leads
     * to an automatic upload check, and deletes the file so it is used once. Any failure, such as
     * a missing file, is only logged. Without a pointer it goes straight to the automatic upload
     * check.
     */
    public void loadCloudCache() {
        try {
            String cacheString = FILE.read(PATH.getCloudCachePath());
            cacheString = Util.encrypt(cacheString);
            pendingDialog = JSON.parseObject(cacheString, DialogBean.class);
            if (pendingDialog != null)
                pendingDialog.needUpload = true;
            FILE.delete(PATH.getCloudCachePath());
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        if (pendingDialog == null) {
            uploadBookshelfIfNeeded(true);
        }
    }

    /**
     * Writes only when a pointer is parked; needUpload is not part of the stored text.
     */
    public void saveCloudCache() {
        if (pendingDialog != null) {
            //cached dir may not exist
            new File(PATH.getCloudCachePath()).getParentFile().mkdirs();
            FILE.writeFile(Util.encrypt(JSON.toJSONString(pendingDialog)).getBytes(), PATH.getCloudCachePath());
        }
    }

    /**
     * Exact path match against every top-level book and every book in a folder.
     */
    public boolean containsBookPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (shelfBeans != null && shelfBeans.size() > 0) {
            for (int i = 0, size = shelfBeans.size(); i < size; i++) {
                ShelfBean shelfBean = shelfBeans.get(i);
                if (shelfBean != null && shelfBean.item != null && shelfBean.item.shelfItemType == SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> books = getFolderBooks(shelfBean.item.shelfItemClass);
                    if (books != null && books.size() > 0) {
                        for (int j = 0; j < books.size(); j++) {
                            BookHolder bookHolder = books.get(j);
                            if (bookHolder != null && path.equals(bookHolder.mBookPath)) {
                                return true;
                            }
                        }
                    }
                } else {
                    BookHolder bookHolder = shelfBean.bookHolder;
                    if (bookHolder != null) {
                        if (path.equals(bookHolder.mBookPath)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Times the LayoutCore lookup and logs the elapsed milliseconds; a missing property counts as
     * false.
     */
    public boolean isFineBook(String bookPath) {
        long st = System.currentTimeMillis();
        Book_Property property = LayoutCore.getFileBookProperty(bookPath);
        long et = System.currentTimeMillis();
        LOG.E("isFineBook", "耗时 " + (et - st));
        return property != null ? property.isFineBookNotFromEbk : false;
    }

    /**
     * The next resumeSync will then reload from ShelfStore.
     */
    public void markShelfDirty() {
        shelfDirty = true;
    }

    /**
     * Shared filter for the similar-book lists: it excludes local books, shelf recommendations and
     * type 27.
     */
    public boolean isSyncableBook(BookHolder curBookHolder) {
        return curBookHolder != null && !curBookHolder.isLocalBook() && !curBookHolder.mIsShelfRecommend && curBookHolder.mBookType != 27;
    }

    /**
     * Offers a found backup. On an empty shelf, a manual run restores at once in replace mode, and
     * an automatic run shows a restore-or-cancel dialog. A non-empty shelf gets a dialog with
     * merge, replace and cancel. When no restore starts and upload is set, an automatic upload
     * check runs instead. Every dialog path clears syncInProgress, shows a deferred popup and
     * reports the choice. The cache is discarded at the end in all cases.
     */
    private void showSyncDialog(String msg, String finalUrl, boolean upload, boolean auto) {
        if (shelfBeans == null || shelfBeans.size() == 0) {
            // Loads first so the empty-shelf test below sees the real shelf rather than an
            // unloaded one.
            reloadShelf();
        }
        final SyncDialog d = new SyncDialog();
        if (shelfBeans == null || shelfBeans.size() == 0) {
            if (auto) {
                // Set before showing so that deferDialog holds back other popups until the
                // listener clears it.
                syncInProgress = true;
                GlobalFieldRely.isShowShelfSync = true;
                d.show(false, msg, new SyncDialog.OnSyncEventListener() {
                    @Override
                    public void onEvent(int event) {
                        String status = "";
                        boolean empty = false;
                        switch (event) {
                            case 3://立即恢复
                                status = "recovery";
                                callRestoreBookshelf(ShelfDataManager.this, finalUrl, RESTORE_MODE_REPLACE, upload, auto);
                                empty = true;
                                break;
                            case 1://取消
                                status = "cancel";
                                break;
                            default:
                                status = "";
                        }
                        // A restore already runs the upload check after it succeeds, so the check
                        // is only needed here when none was started.
                        if (!empty) {
                            if (upload) {
                                uploadBookshelfIfNeeded(true);
                            }
                        }
                        callReportSyncEvent(ShelfDataManager.this, auto, status, "同步书籍备份弹窗2");
                        syncInProgress = false;
                        GlobalFieldRely.isShowShelfSync = false;
                        if (deferredDialog != null) {
                            deferredDialog.show();
                            deferredDialog = null;
                        }
                    }
                }, null);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page_type", !auto ? "backup_set-书籍备份设置页面" : "bookshelf-书架");
                map.put("page_name", !auto ? "书籍备份设置页面" : "书架");
                map.put("cli_res_type", "expose");
                map.put("block_type", "window");
                map.put("block_name", "同步书籍备份弹窗2");
                // Exposure event for the empty-shelf dialog; the page fields tell the settings
                // page (manual) apart from the shelf (auto).
                BEvent.showEvent(map, true, null);
            } else {
                restoreBookshelf(finalUrl, RESTORE_MODE_REPLACE, upload, auto);
            }
        } else {
            syncInProgress = true;
            GlobalFieldRely.isShowShelfSync = true;
            d.show(true, msg, new SyncDialog.OnSyncEventListener() {
                @Override
                public void onEvent(int event) {
                    String status = "";
                    boolean full = false;
                    switch (event) {
                        case 2://暂不覆盖
                            status = "hold";
                            // Merge mode keeps the local entries, while event 3 below replaces
                            // them with the cloud list.
                            callRestoreBookshelf(ShelfDataManager.this, finalUrl, RESTORE_MODE_MERGE, upload, auto);
                            full = true;
                            break;
                        case 1://取消
                            status = "cancel";
                            break;
                        case 3://立即覆盖
                            status = "empty";
                            callRestoreBookshelf(ShelfDataManager.this, finalUrl, RESTORE_MODE_REPLACE, upload, auto);
                            full = true;
                            break;
                    }
                    if (!full) {
                        if (upload) {
                            uploadBookshelfIfNeeded(true);
                        }
                    }
                    callReportSyncEvent(ShelfDataManager.this, auto, status, "同步书籍备份弹窗1");
                    syncInProgress = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (deferredDialog != null) {
                        deferredDialog.show();
                        deferredDialog = null;
                    }
                }
            }, null);
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", !auto ? "backup_set-书籍备份设置页面" : "bookshelf-书架");
            map.put("page_name", !auto ? "书籍备份设置页面" : "书架");
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "同步书籍备份弹窗1");
            BEvent.showEvent(map, true, null);
        }
        // Runs right after the dialog is shown or the restore has started, not after the user's
        // choice.
        discardCloudCache();
    }

    /**
     * Static accessors and forwarders over an instance's private state, for code that holds a
     * manager reference. Each setter returns the value it stored.
     */
    public static boolean setSyncCancelled(ShelfDataManager manager, boolean syncCancelled) {
        manager.syncCancelled = syncCancelled;
        return syncCancelled;
    }

    public static boolean isSyncCancelled(ShelfDataManager manager) {
        return manager.syncCancelled;
    }

    public static boolean setSyncInProgress(ShelfDataManager manager, boolean syncInProgress) {
        manager.syncInProgress = syncInProgress;
        return syncInProgress;
    }

    public static ShelfPopup setDeferredDialog(ShelfDataManager manager, ShelfPopup deferredDialog) {
        manager.deferredDialog = deferredDialog;
        return deferredDialog;
    }

    public static ShelfPopup getDeferredDialog(ShelfDataManager manager) {
        return manager.deferredDialog;
    }

    public static DialogBean setPendingDialog(ShelfDataManager manager, DialogBean pendingDialog) {
        manager.pendingDialog = pendingDialog;
        return pendingDialog;
    }

    public static DialogBean getPendingDialog(ShelfDataManager manager) {
        return manager.pendingDialog;
    }

    public static boolean isSyncPaused(ShelfDataManager manager) {
        return manager.syncPaused;
    }

    public static HttpChannel getHttpChannel(ShelfDataManager manager) {
        return manager.httpChannel;
    }

    public static void uploadBookshelf(ShelfDataManager manager, boolean auto) {
        manager.uploadBookshelf(auto);
    }

    public static void downloadBookshelf(ShelfDataManager manager, boolean auto) {
        manager.downloadBookshelf(auto);
    }

    public static List mergeShelfBeans(ShelfDataManager manager, List bookshelfCloudList, int restoreMode) {
        return manager.mergeShelfBeans(bookshelfCloudList, restoreMode);
    }

    public static ShelfStore getShelfStore(ShelfDataManager manager) {
        return manager.shelfStore;
    }

    public static void reloadShelf(ShelfDataManager manager) {
        manager.reloadShelf();
    }

    /**
     * Reads the shelf from ShelfStore and swaps in its lists under the shared lock. The dirty flag
     * is cleared only after all three lists are assigned. The refresher is then asked to redraw,
     * and an exception from it is swallowed so it cannot undo the reload.
     */
    private void reloadShelf() {
        synchronized (ShelfDataManager.this.lock) {
            shelfStore.load();
            shelfBeans = shelfStore.getShelfBeans();
            folderBookMap = shelfStore.getFolderBookMap();
            displayShelfBeans = shelfStore.getDisplayShelfBeans();
            shelfDirty = false;
            try {
                Context appContext = APP.getAppContext();
                if (appContext != null) refresh.ShelfRefresher.getInstance().refresh(appContext, false);
            } catch (Exception e) {
            }
        }
    }

    public static void callRestoreBookshelf(ShelfDataManager manager, String url, int mode, boolean upload, boolean auto) {
        manager.restoreBookshelf(url, mode, upload, auto);
    }

    public static void callReportSyncEvent(ShelfDataManager manager, boolean auto, String status, String blockName) {
        manager.reportSyncEvent(auto, status, blockName);
    }

    /**
     * Click event for a dialog choice; status carries the option chosen, and auto selects shelf or
     * settings-page fields.
     */
    private void reportSyncEvent(boolean auto, String status, String blockName) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("cli_res_type", status);
        map.put("page_type", !auto ? "backup_set-书籍备份设置页面" : "bookshelf-书架");
        map.put("page_name", !auto ? "书籍备份设置页面" : "书架");
        map.put("block_type", "window");
        map.put("block_name", blockName);
        BEvent.clickEvent(map, true, null);
    }

    /**
     * While a sync dialog is open, the popup is stored and false tells the caller not to show it
     * now. A second popup replaces the first, so only the latest is shown later.
     */
    public boolean deferDialog(ShelfPopup d) {
        if (syncInProgress) {
            deferredDialog = d;
            return false;
        }
        return true;
    }

    /**
     * True when the book has any stored status, the placeholder included, or when its path is on
     * the shelf.
     */
    public boolean hasReadRecord(String bookPath) {
        String status = ReadStatusPrefs.getInstance().getString(readStatusKey(bookPath), "");
        return !TextUtils.isEmpty(status) || containsBookPath(bookPath);
    }
}
