/*
 * Runs read-history searches and deletions on a private HandlerThread and posts their results to
 * the main looper, where one Listener receives them. It also fetches a book's info over HTTP and
 * passes the first button's command to the plugin layer. The constructor starts the worker thread,
 * so search and delete can be called right after construction. Every task goes through the same
 * looper, so tasks run in the order they were posted. release quits that thread and clears the
 * listener, and the notify methods then drop any result they find.
 */
package com.torbedor.iReader.read.history.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import http.HttpEvent;
import com.torbedor.net.HttpChannel;
import http.HttpEventListener2;

import readhistory.ReadHistoryDatabase;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadHistoryFetcher {
    private static final String TAG = "rh_ReadHistoryFetcher";

    /**
     * workHandler queues onto workThread's looper for database work; mainHandler queues onto the
     * main looper for listener callbacks.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    private Handler mainHandler;
    private Listener listener;

    public ReadHistoryFetcher(Listener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("ReadHistoryWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * The keyword goes back with the results so the listener can match them to the request that
     * produced them.
     */
    public void search(final String keyword) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ReadHistoryModel> models = queryModelsByType(keyword);
                notifySearchFinish(keyword, models);
            }
        });
    }

    public void delete(final Set<ReadHistoryModel> models) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // A LinkedHashSet keeps the input's iteration order. A model whose delete returns
                // false is left out, and the loop carries on with the rest.
                Set<ReadHistoryModel> deletedModels = new LinkedHashSet<ReadHistoryModel>();

                for (ReadHistoryModel model : models) {
                    boolean deleted = ReadHistoryDatabase.getInstance().deleteModel(model.makeUniqueId());
                    if (deleted) {
                        deletedModels.add(model);
                    }
                }

                notifyDeleteFinish(deletedModels);
            }
        });
    }

    /**
     * Quitting the looper drops tasks that have not run yet. A notify already posted to the main
     * looper still runs, but after this it finds the listener null.
     */
    public void release() {
        workThread.quit();
        listener = null;
    }

    /**
     * Checks the network, builds the request and starts it on the calling thread; the response is
     * handled in the HTTP callback. For event 5 the code treats obj as the response string, event
     * 0 shows the network error toast, and any other event is ignored.
     */
    public void fetchBookInfo(ReadHistoryModel model) {
        // -1 means no network connection
        if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }

        String urlStr = URL.appendURLParam(URL.URL_BOOK_INFO + "bid=" + model.bookId);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent channel, int what, Object obj) {
                switch (what) {
                    case 5:
                        // A malformed body, a missing key or an empty buttonInfo array throws here
                        // and ends in the open-error toast.
                        try {
                            handleBookInfoResponse((String) obj);
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.book_open_error));
                        }
                        break;
                    case 0:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        break;
                }
            }
        });

        channel.getUrlString(urlStr);
    }

    private void notifySearchFinish(final String keyword, final List<ReadHistoryModel> models) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSearchFinish(keyword, models);
                }
            }
        });
    }

    private void notifyDeleteFinish(final Set<ReadHistoryModel> deletedModels) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDelFinish(deletedModels);
                }
            }
        });
    }

    /**
     * A missing "code" defaults to -1 and so counts as a failure; only code 0 goes on. Only the
     * first buttonInfo entry's "cmd" object is used, turned back into a JSON string for the plugin
     * call.
     */
    private void handleBookInfoResponse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        int code = json.optInt("code", -1);

        if (code != 0) {
            APP.showToast(APP.getString(R.string.book_open_error));
            return;
        }

        JSONObject body = json.getJSONObject("body");
        JSONArray buttonInfo = body.getJSONArray("buttonInfo");
        JSONObject cmd = buttonInfo.getJSONObject(0).getJSONObject("cmd");

        if (cmd != null) {
            PluginRely.invokeJavascriptActionDoCommend(cmd.toString());
        }
    }

    /**
     * Each keyword picks one query, always scoped to the current account's user name. Any
     * unmatched keyword, null included, because equals is called on the literal, falls to the last
     * branch. For example, "阅读" gives queryByType(user, -1, 25), and "书架" gives queryByType(user,
     * -1, 28).
     */
    private List<ReadHistoryModel> queryModelsByType(String type) {
        List<ReadHistoryModel> models;

        if ("漫画".equals(type)) {
            models = ReadHistoryDatabase.getInstance().queryByType(Account.getInstance().getUserName(), 28, 28);
        } else if ("听书".equals(type)) {
            models = ReadHistoryDatabase.getInstance().queryBooks(Account.getInstance().getUserName(), 0, true);
        } else if ("阅读".equals(type)) {
            models = ReadHistoryDatabase.getInstance().queryByType(Account.getInstance().getUserName(), -1, 25);
        } else if ("短剧".equals(type)) {
            models = ReadHistoryDatabase.getInstance().queryByType(Account.getInstance().getUserName(), 31, 31);
        } else {
            models = ReadHistoryDatabase.getInstance().queryByType(Account.getInstance().getUserName(), -1, 28);
        }

        return models;
    }

    /**
     * The fetcher invokes both callbacks from the main looper.
     */
    public interface Listener {

        /**
         * 搜索完成
         *
         * @param searchKey 搜索关键词
         * @param models    搜索结果
         */
        void onSearchFinish(String searchKey, List<ReadHistoryModel> models);

        /**
         * 删除阅读记录完成
         *
         * @param deletedModels 删除成功的阅读记录
         */
        void onDelFinish(Set<ReadHistoryModel> deletedModels);
    }
}
