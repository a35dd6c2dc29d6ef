/*
 * Presenter for the shelf fragment. It fetches sign data and an album from the server, starts or
 * resumes downloads of cloud books, forwards edit-mode clicks and logs click events. Every request
 * goes through get(), which posts the user name and passes the body object to an Answer only on
 * event 5 with code 0. Sign data is pushed to the view when attached, while the album is only
 * cached. mRefreshAlbum and clearAlbum decide whether requestShelfAlbum fetches again.
 */
package com.torbedor.iReader.bookshelf.presenter;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import c6.DownloadManager2;
import http.HttpEventListener;
import http.HttpTask;
import signbar.SignData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfPresener extends FragmentPresenter<BaseFAVFragment> implements View.OnClickListener {

    private SignData mSignData;
    private ShelfAlbum mShelfAlbum;
    private boolean mRefreshAlbum = true;
    private PopupWindow mCloudWindow;

    public BookShelfPresener(BaseFAVFragment view) {
        super(view);
    }

    /**
     * Receives only the body object of a successful reply.
     */
    private interface Answer {
        void onBody(JSONObject body);
    }

    /**
     * Other events, a non-zero or missing code and a missing body are dropped silently. Only
     * exceptions thrown while parsing or inside the Answer are logged.
     */
    private void get(String url, final Answer answer) {
        HttpTask httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (event != 5) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject((String) data);
                    // A missing code reads as -1 and is treated as a failure.
                    if (object.optInt("code", -1) == 0 && object.optJSONObject("body") != null) {
                        answer.onBody(object.optJSONObject("body"));
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        httpTask.post(URL.appendURLParam(url), params);
    }

    public SignData getSignDataDJ() {
        return mSignData;
    }

    public void requestSign() {
        get(URL.URL_SHELF_SIGN, new Answer() {
            @Override
            public void onBody(JSONObject body) {
                // The parsed data is kept even when the view is detached, so getSignDataDJ returns
                // it later.
                mSignData = new Gson().fromJson(body.toString(), SignData.class);
                if (isViewAttached()) {
                    getView().onUpate(mSignData);
                }
            }
        });
    }

    public ShelfAlbum getShelfOneAlbum() {
        return mShelfAlbum;
    }

    public void setRefreshAlbum(boolean refresh) {
        mRefreshAlbum = refresh;
    }

    public void clearAlbum() {
        mShelfAlbum = null;
    }

    public void requestShelfAlbum() {
        // For example, once an album is cached and the flag is false, calls do nothing until
        // setRefreshAlbum(true) or clearAlbum().
        if (!mRefreshAlbum && mShelfAlbum != null) {
            return;
        }
        // Cleared before the request. A failed request leaves mShelfAlbum null, so the next call
        // still retries.
        mRefreshAlbum = false;
        get(URL.URL_SHELF_ALBUM, new Answer() {
            @Override
            public void onBody(JSONObject body) {
                JSONArray albums = body.optJSONArray("albums");
                if (albums != null && albums.length() > 0) {
                    // Only the first album is kept. An empty or missing array leaves the previous
                    // value.
                    mShelfAlbum = new Gson().fromJson(albums.optJSONObject(0).toString(), ShelfAlbum.class);
                }
            }
        });
    }

    public boolean isShowCloudWindow() {
        return mCloudWindow != null && mCloudWindow.isShowing();
    }

    public void dismissCloudWindow() {
        if (mCloudWindow != null) {
            mCloudWindow.dismiss();
            // Nulling the reference makes isShowCloudWindow report false and lets a later dismiss
            // do nothing.
            mCloudWindow = null;
        }
    }

    public void onClickCloudBook(BookItemHolder holder) {
        if (holder == null) {
            return;
        }
        DownloadManager2 manager = DownloadManager2.getInstance();
        // A download already known for the path is handed to handleDownload. Otherwise a new task
        // starts only when a URL exists, and with no URL nothing happens.
        if (manager.getDownload(holder.bookPath) != null) {
            manager.handleDownload(holder.bookPath);
        } else if (holder.downloadInfo != null && holder.downloadInfo.url != null) {
            manager.addDownloadTask(holder.bookId, holder.bookPath, holder.downloadInfo.fileTotalSize, holder.bookName,
                    holder.downloadInfo.url, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer are forwarded, and only while the view is attached.
        if (isViewAttached() && v.getTag() instanceof Integer) {
            getView().onEditModeClick((Integer) v.getTag());
        }
    }

    public void onClickEvent(String name) {
        // Every click is logged under bookshelf_click with the page fixed to bookshelf.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", "bookshelf");
        map.put("name", name);
        BEvent.event("bookshelf_click", map);
    }
}
