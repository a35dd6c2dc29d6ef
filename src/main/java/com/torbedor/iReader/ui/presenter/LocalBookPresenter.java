/*
 * Presenter behind the local file list, which runs in one of two modes chosen from the fragment
 * arguments: a plain local scan, or a Wi-Fi send mode that uploads books to a server URL through
 * WifiClientManager. In send mode, onCreate configures the manager and registers a broadcast
 * receiver. onViewCreated then loads the server's supported types and hands them to the view as
 * search keys; in local mode it uses SearchKeys.DEFAULT_KEYS instead. Sending progress, failures,
 * server exit, list changes and close requests arrive as broadcasts, and the receiver handles them
 * using mIsResume and mIsServerExit, which lifecycle calls and earlier broadcasts maintain. Sort
 * order is stored under a separate preference key for each mode.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginFactory;
import e8.BookOpener;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.wifi.WifiClientManager;

import java.util.ArrayList;
import java.util.List;

import localsearch.SearchKeys;

public class LocalBookPresenter extends FragmentPresenter<LocalBookFragment> {

    /**
     * Assigned only in onCreate when in Wi-Fi send mode and stays null otherwise; the lifecycle,
     * sync and update methods check mIsFromWifiSendbook before touching it.
     */
    private WifiClientManager mDataManager;
    /**
     * Read once from the fragment arguments and never changed, so the mode is fixed for the
     * presenter's lifetime.
     */
    private boolean mIsFromWifiSendbook;
    /**
     * True between onResume and onPause; on ACTION_CLOSE it decides whether the view finishes with
     * or without its animation.
     */
    private boolean mIsResume;
    /**
     * Set by the server-exit broadcast and never reset, so any later last-fail broadcast is
     * ignored.
     */
    private boolean mIsServerExit;
    private SendStatusReceiver mReceiver;
    private String mWifiServerUrl;

    public LocalBookPresenter(LocalBookFragment view) {
        super(view);
    }

    /**
     * Reads the sort index under the Wi-Fi key or the local key depending on the mode, so the two
     * lists keep independent sort settings; def is passed through as the fallback.
     */
    public int getSortType(int def) {
        if (mIsFromWifiSendbook) {
            return SPHelper.getInstance().getInt("fileSortTypeIndexWifi", def);
        } else {
            return SPHelper.getInstance().getInt("fileSortTypeIndex", def);
        }
    }

    public boolean isWifiSendbook() {
        return mIsFromWifiSendbook;
    }

    /**
     * ACTION_CLOSE is one of the actions this presenter's own receiver listens for in send mode,
     * so the broadcast ends up finishing this view as well as any other listener.
     */
    public void onClickKnowFail() {
        ActionManager.sendBroadcast(new Intent("ACTION_CLOSE"));
    }

    /**
     * Logs a search event tagged with the local-book origin, then opens the search plugin with the
     * key that found nothing.
     */
    public void onClickNoSearchResult(String key) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pos", "loadbk");
        BEvent.event("search", map);

        Bundle bundle = new Bundle();
        bundle.putString("keyWord", key);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    /**
     * The upload analytics event is recorded only for the dump-EPUB case, but the list is handed
     * to the manager in both cases.
     */
    public void onClickSendBook(ArrayList<FileIndexItem> list, boolean isDumpEpub) {
        if (isDumpEpub) {
            ArrayMap<String, String> paramMap = new ArrayMap<>();
            paramMap.put("page_type", "directory");
            paramMap.put("page_name", "文件目录");
            paramMap.put("cli_res_type", "upload");
            BEvent.clickEvent(paramMap, true, null);
        }
        mDataManager.sendBooks(list, isDumpEpub);
    }

    public void onClickSendlist() {
        ArrayMap<String, String> paramMap = new ArrayMap<>();
        paramMap.put("page_type", "directory");
        paramMap.put("page_name", "文件目录");
        paramMap.put("cli_res_type", "upload_list");
        BEvent.clickEvent(paramMap, true, null);

        // Builds a fragment URL from the send-list fragment's simple class name and opens it in
        // the current activity.
        String url = BookOpener.getFragmentUrl(WifiSendlistFragment.class.getSimpleName());
        BookOpener.open(getView().getActivity(), url, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both mode fields keep their defaults, false and null, and the
        // presenter runs in local mode.
        Bundle params = getView().getArguments();
        if (params != null) {
            mIsFromWifiSendbook = params.getBoolean("IS_FROM_WIFISENDBOOK");
            mWifiServerUrl = params.getString("WIFI_SERVER_URL");
        }
        if (mIsFromWifiSendbook) {
            // The manager is a shared singleton, so the server URL and book-list listener set here
            // replace whatever an earlier user configured.
            mDataManager = WifiClientManager.getInstance();
            mDataManager.setServerUrl(mWifiServerUrl);
            mDataManager.setBookListListener(new LoadServerBooklistListener());

            ArrayMap<String, String> paramMap = new ArrayMap<>();
            paramMap.put("page_type", "directory");
            paramMap.put("page_name", "文件目录");
            paramMap.put("cli_res_type", "show");
            BEvent.showEvent(paramMap, true, null);

            mReceiver = new SendStatusReceiver();
            // The filter includes ACTION_CLOSE, the same action onClickKnowFail broadcasts, plus
            // every sending status the receiver switches on.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_WIFI_SENDING");
            filter.addAction("ACTION_WIFI_SENDING_DATACHANGED");
            filter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
            filter.addAction("ACTION_WIFI_SERVER_EXIT");
            filter.addAction("ACTION_CLOSE");
            filter.addAction("ACTION_WIFI_SENDING_DUMPEPUB");
            filter.setPriority(0);
            ActionManager.registerBroadcastReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and manager exist only in send mode, so cleanup is limited to that mode.
        if (mIsFromWifiSendbook) {
            ActionManager.unregisterBroadcastReceiver(mReceiver);
            mDataManager.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load depends on the mode: supported types are fetched asynchronously from the
        // server, whereas local mode refreshes right away with the default keys.
        if (mIsFromWifiSendbook) {
            mDataManager.loadSupportTypes(new LoadSupportTypelistListener());
        } else {
            mView.loadPathsAndRefresh(SearchKeys.DEFAULT_KEYS);
        }
    }

    /**
     * After a sync is confirmed, the server book list is fetched again; the listener only tells
     * the view to redraw its adapters.
     */
    public void onSyncConfirm() {
        if (mIsFromWifiSendbook) {
            mDataManager.refreshBooklist(new LoadServerBooklistListener());
        }
    }

    public void setSortType(int type) {
        if (mIsFromWifiSendbook) {
            SPHelper.getInstance().setInt("fileSortTypeIndexWifi", type);
        } else {
            SPHelper.getInstance().setInt("fileSortTypeIndex", type);
        }
    }

    /**
     * Gives the manager the freshly scanned local list first, then refreshes the server list; in
     * local mode the call does nothing.
     */
    public void updateLocalBooklist(List<FileIndexItem> list) {
        if (mIsFromWifiSendbook) {
            mDataManager.setLocalBooks(list);
            mDataManager.refreshBooklist(new LoadServerBooklistListener());
        }
    }

    // 接收后台发送状态广播
    private class SendStatusReceiver extends ActionObservable.ActionReceiver {

        @Override
        public void onReceive(Context context, Intent rIntent) {
            // Broadcasts can still arrive after the fragment detaches, and every branch below
            // calls getView().
            if (!isViewAttached()) {
                return;
            }
            String action = rIntent.getAction();
            switch (action) {
                case "ACTION_WIFI_SENDING_LAST_FAIL":
                    // 服务断开后不再提示
                    if (!mIsServerExit) {
                        // The failure text comes from the "msg" extra of the broadcast.
                        Bundle info = rIntent.getExtras();
                        getView().showUploadFailDialog(info.getString("msg"));
                    }
                    break;
                case "ACTION_WIFI_SENDING":
                    // Each count defaults to 0 when its extra is absent, for example a broadcast
                    // carrying only current=3 and total=10 shows 3 of 10 with 0 errors.
                    int current = rIntent.getIntExtra("current", 0);
                    int total = rIntent.getIntExtra("total", 0);
                    int error = rIntent.getIntExtra("error", 0);
                    getView().updateSendingProgress(current, total, error);
                    break;
                case "ACTION_WIFI_SENDING_DATACHANGED":
                    Bundle info = rIntent.getExtras();
                    // The list arrives as a Serializable extra and is cast unchecked to a
                    // FileIndexItem list before being passed to the adapters.
                    List<FileIndexItem> books = (List<FileIndexItem>) info.getSerializable("list");
                    ((LocalBookFragment) getView()).notifyAdapters(books);
                    break;
                case "ACTION_WIFI_SERVER_EXIT":
                    // The flag is set before the dialog appears, so any last-fail broadcast that
                    // follows the exit produces no second dialog.
                    mIsServerExit = true;
                    String msg = getView().getResources().getString(R.string.wifi_client_server_exit);
                    getView().showUploadFailDialog(msg);
                    break;
                case "ACTION_CLOSE":
                    if (mIsResume) {
                        getView().finish();
                    } else {
                        getView().finishWithoutAnimation();
                    }
                    break;
                case "ACTION_WIFI_SENDING_DUMPEPUB":
                    // Both lists come from the same broadcast ("list" and "dumpList") and are
                    // passed together with the localized prompt to the confirmation step.
                    String msgS = getView().getResources().getString(R.string.wifi_client_send_dump_epub);
                    Bundle infoBundle = rIntent.getExtras();
                    ArrayList<FileIndexItem> dumpList = (ArrayList<FileIndexItem>) infoBundle.getSerializable("list");
                    ArrayList<FileIndexItem> dumpEpubList = (ArrayList<FileIndexItem>) infoBundle.getSerializable("dumpList");
                    ((LocalBookFragment) getView()).askShelfConfirm(msgS, dumpList, dumpEpubList);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Copies the server's list of supported types into an array and loads it as search keys, the
     * same shape as DEFAULT_KEYS; for example, ["txt","epub"] becomes a two-element array.
     */
    private class LoadSupportTypelistListener implements WifiClientManager.ActionListener<List<String>> {

        @Override
        public void onSuccess(List<String> result) {
            if (isViewAttached() == false) {
                return;
            }
            String[] a = new String[result.size()];
            for (int i = 0; i < result.size(); i++) {
                a[i] = result.get(i);
            }
            getView().loadPathsAndRefresh(a);
        }

        @Override
        public void onFail(int error, String msg) {
            if (isViewAttached() == false) {
                return;
            }
            String strID = getView().getResources().getString(R.string.wifi_client_upload_fail_content);
            getView().showUploadFailDialog(strID);
        }
    }

    /**
     * On success the view is told to refresh its adapters with null; failures are ignored
     * silently.
     */
    private class LoadServerBooklistListener implements WifiClientManager.ActionListener<Void> {

        @Override
        public void onSuccess(Void result) {
            if (isViewAttached() == false) {
                return;
            }
            getView().notifyAdapters(null);
        }

        @Override
        public void onFail(int error, String msg) {
        }
    }

}
