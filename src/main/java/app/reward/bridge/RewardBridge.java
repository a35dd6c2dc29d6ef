/*
 * Sends chapter reward, read award, theme and read-task commands as Bundles to the book browser
 * proxy or to a plugin view. Each call looks up the proxy through ProxyFactory and returns at once
 * when there is none, giving false or null for queries. Each message puts its command name under
 * the shared command key and its arguments under parameter keys from RewardKeys. Queries read a
 * boolean reply under PARAM_BOOLEAN, while the read-task query returns the whole reply Bundle.
 */
package app.reward.bridge;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class RewardBridge {

    /**
     * The proxy is fetched on every call rather than cached, so each call sees whether a proxy is
     * available at that moment.
     */
    public static void clearChapterRewards() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_CHAPTERREWARD_CLEAR);
        proxy.transact(data, null);
    }

    /**
     * Returns false when there is no proxy, no reply, or no PARAM_BOOLEAN entry in the reply,
     * since Bundle.getBoolean defaults to false.
     */
    public static boolean isInRewardTime() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return false;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_CHAPTERREWARD_IS_IN_REWARD_TIME);
        Bundle bundle = proxy.transact(data, null);
        if (bundle != null) {
            return bundle.getBoolean(RewardKeys.PARAM_BOOLEAN);
        }
        return false;
    }

    /**
     * The receiver gets the date exactly as the caller formats it, under PARAM_FORMAT_DATE, next
     * to the book and chapter ids.
     */
    public static void setChapterRead(String date, int chapterId, int bookId) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_CHAPTERREWARD_SET_CHAPTER_READ);
        data.putInt(RewardKeys.PARAM_BOOK_ID, bookId);
        data.putInt(RewardKeys.PARAM_CHAPTER_ID, chapterId);
        data.putString(RewardKeys.PARAM_FORMAT_DATE, date);

        proxy.transact(data, null);
    }

    /**
     * The message goes to the plugin view, not the proxy, but nothing is sent when no proxy is
     * available; pluginView must not be null.
     */
    public static void sendChapterRewardInfo(IPluginView pluginView, int status, int count) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_CHAPTERREWARD_INFO);
        data.putInt(RewardKeys.PARAM_CHAPTERREWARD_COUNT, count);
        data.putInt(RewardKeys.PARAM_CHAPTERREWARD_STATUS, status);

        // The proxy was fetched only as a gate; the transact call goes to the plugin view.
        pluginView.transact(data, null);
    }

    /**
     * Like isInRewardTime, an absent proxy or an empty reply reads as not showing.
     */
    public static boolean isChapterRewardShowing() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return false;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_CHAPTERREWARD_IS_SHOWING);
        Bundle bundle = proxy.transact(data, null);
        if (bundle != null) {
            return bundle.getBoolean(RewardKeys.PARAM_BOOLEAN);
        }
        return false;
    }

    public static void clearReadAward() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_READAWARD_CLEAR);
        proxy.transact(data, null);
    }

    public static boolean isReadAwardRecording() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return false;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_READAWARD_IS_START_RECORD);
        Bundle bundle = proxy.transact(data, null);
        if (bundle != null) {
            return bundle.getBoolean(RewardKeys.PARAM_BOOLEAN);
        }
        return false;
    }

    /**
     * Sent to the plugin view and, like sendChapterRewardInfo, skipped when no proxy is available.
     */
    public static void sendReadAwardAction(IPluginView pluginView, int action) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_READAWARD_ON_ACTION);
        data.putInt(RewardKeys.PARAM_ON_READAWARD_ACTION, action);

        pluginView.transact(data, null);
    }

    /**
     * reportData is passed as a boolean under PARAM_IS_REQUEST_REPORT_DATA; the reply is not read.
     */
    public static void requestEntranceInfo(boolean reportData) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_READAWARD_REQUEST_ENTRANCE_INFO);
        data.putBoolean(RewardKeys.PARAM_IS_REQUEST_REPORT_DATA, reportData);

        proxy.transact(data, null);
    }

    /**
     * Carries only the command key and goes to the plugin view once the proxy check passes.
     */
    public static void sendThemeChange(IPluginView pluginView) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_THEME_CHANGE);

        pluginView.transact(data, null);
    }

    /**
     * Returns the raw reply, so callers must handle null both when there is no proxy and when the
     * proxy replies with none.
     */
    public static Bundle getReadTaskInfo() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null) return null;

        Bundle data = new Bundle();
        data.putString(RewardKeys.TRANSACT_COMMAND_KEY, RewardKeys.CMD_READ_TASK_INFO);

        return proxy.transact(data, null);
    }

    /**
     * A plugin view that is not an Android View is left unchanged.
     */
    public static void hideView(IPluginView pluginView) {
        if (pluginView instanceof View) {
            ((View) pluginView).setVisibility(View.GONE);
        }
    }
}
