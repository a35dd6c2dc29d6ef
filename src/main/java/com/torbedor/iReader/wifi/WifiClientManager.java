/*
 * Client for an HTTP server that lists accepted types and existing books and receives book
 * uploads, used through one shared instance. setServerUrl sets the base URL and clears the
 * released flag; the other calls join paths onto it, run network work on new threads and report
 * back through listener callbacks posted to the main thread or through ActionManager broadcasts.
 * refreshBooklist and sendBooks update mUploadStatus on FileIndexItem objects in place: 1 while an
 * upload runs, 2 once the file is on the server, 3 after a failed upload. release stops an upload
 * loop and drops the listener and book list.
 */
package com.torbedor.iReader.wifi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WifiClientManager {

    public interface ActionListener<T> {
        void onSuccess(T result);

        void onFail(int error, String msg);
    }

    private static final WifiClientManager sInstance = new WifiClientManager();

    /**
     * Uploads use their own client with a 10 s connect and 60 s read timeout; the text requests go
     * through HttpChannel instead.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Handler on the main looper, so listener callbacks run on the UI thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mServerUrl;
    private ActionListener<Void> mBookListListener;
    private List<FileIndexItem> mLocalBooks = new ArrayList<>();
    /**
     * Volatile because upload threads read it while release on another thread may set it.
     */
    private volatile boolean mReleased;

    public static WifiClientManager getInstance() {
        return sInstance;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
        // A new server URL re-enables uploads after an earlier release or connection failure.
        mReleased = false;
    }

    public void setBookListListener(ActionListener<Void> listener) {
        mBookListListener = listener;
    }

    public void setLocalBooks(List<FileIndexItem> books) {
        // Null becomes an empty list so refreshBooklist can iterate without a check; a non-null
        // list is kept by reference, so status changes land in the caller's objects.
        mLocalBooks = books == null ? new ArrayList<FileIndexItem>() : books;
    }

    private String url(String path) {
        String base = mServerUrl == null ? "" : mServerUrl;
        // Exactly one slash joins base and path: base "B" or "B/" with path "types" both give
        // "B/types". A null base yields "/" plus the path.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    private String getText(String path) throws IOException {
        HttpChannel channel = new HttpChannel();
        String text = channel.getUrlStringSync(url(path));
        if (text == null) {
            // A null result means HttpChannel failed; its error message, trimmed, becomes the
            // IOException text, which the caller's catch passes on to onFail.
            throw new IOException(channel.error.message.trim());
        }
        return text;
    }

    public void loadSupportTypes(final ActionListener<List<String>> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "types" response must be a JSON array of strings; any parse or network
                    // error ends in onFail with code -1.
                    JSONArray types = new JSONArray(getText("types"));
                    final List<String> result = new ArrayList<>();
                    for (int i = 0; i < types.length(); i++) {
                        result.add(types.getString(i));
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(-1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public void refreshBooklist(final ActionListener<Void> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray names = new JSONArray(getText("books"));
                    // Each local book whose mFileName appears in the server's "books" array is
                    // marked as uploaded, checked by a nested loop over books and names; books not
                    // listed keep their current status.
                    for (FileIndexItem book : mLocalBooks) {
                        for (int i = 0; i < names.length(); i++) {
                            if (names.getString(i).equals(book.mFileName)) {
                                book.mUploadStatus = 2;
                            }
                        }
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Success carries no value; the caller reads the updated statuses from
                            // the book objects.
                            listener.onSuccess(null);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(-1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public void sendBooks(final List<FileIndexItem> books, boolean isDumpEpub) {
        // A null or empty list starts no thread and sends no broadcast.
        if (books == null || books.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int total = books.size();
                int error = 0;
                // The loop ends early once mReleased is set, either by release or by an
                // IOException in upload; books not reached keep their status.
                for (int i = 0; i < total && !mReleased; i++) {
                    FileIndexItem book = books.get(i);
                    book.mUploadStatus = 1;
                    // Progress goes out before each upload with a 1-based index: for three books
                    // where the second fails, the broadcasts are (1,3,0), (2,3,0), (3,3,1) and
                    // then the closing (4,3,1).
                    broadcastProgress(i + 1, total, error);
                    if (upload(book)) {
                        book.mUploadStatus = 2;
                    } else {
                        book.mUploadStatus = 3;
                        error++;
                    }
                    // Every attempted book is deselected, whatever the outcome.
                    book.mSelect = false;
                }
                // A current of total + 1 marks the end of the run, and it is sent even when the
                // loop stopped early.
                broadcastProgress(total + 1, total, error);
                Intent changed = new Intent("ACTION_WIFI_SENDING_DATACHANGED");
                // A new ArrayList is put in the intent as a Serializable, holding the same book
                // objects with their final statuses.
                changed.putExtra("list", (Serializable) new ArrayList<>(books));
                ActionManager.sendBroadcast(changed);
            }
        }).start();
    }

    private boolean upload(FileIndexItem book) {
        File file = new File(book.mFilePath);
        // The whole file goes in one multipart form field named "file", with its base name and a
        // generic binary content type.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = mClient.newCall(new Request.Builder().url(url("upload")).post(body).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            String text = response.body().string();
            // A 2xx response counts as success when its body is empty or is JSON whose code is 0
            // or absent; any other code is a failure.
            return text.length() == 0 || new JSONObject(text).optInt("code", 0) == 0;
        } catch (IOException e) {
            ActionManager.sendBroadcast(new Intent("ACTION_WIFI_SERVER_EXIT"));
            mReleased = true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void broadcastProgress(int current, int total, int error) {
        Intent intent = new Intent("ACTION_WIFI_SENDING");
        intent.putExtra("current", current);
        intent.putExtra("total", total);
        intent.putExtra("error", error);
        ActionManager.sendBroadcast(intent);
    }

    private void post(Runnable task) {
        mMain.post(task);
    }

    public void release() {
        // Setting mReleased stops any upload loop before its next book, and uploads stay disabled
        // until setServerUrl runs again; the listener and local list are dropped, while the server
        // URL is kept.
        mReleased = true;
        mBookListListener = null;
        mLocalBooks = new ArrayList<>();
    }
}
