/*
 * Holds state for a new-user reward dialog. A status bean is kept as JSON in shared preferences,
 * alongside in-memory flags for loading, retry and pending display, the current task, and a weak
 * WebView reference. getStatusBean parses the stored JSON on first use and then returns the same
 * object. The bean setters therefore change only that cached object; the stored JSON changes only
 * through saveNewUserPacketInfo and clear. reset drops the per-attempt flags and the task, while
 * clear also forgets the bean and wipes the stored JSON.
 */
package com.torbedor.iReader.user;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.NewUserStatusBean;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.lang.ref.WeakReference;

public class NewUserDataStore {
    public static final String KEY_PACKET_INFO = "new_user_packet_info";
    public static final int INTERFACE_SWITCH_ON = 1;

    private NewUserStatusBean statusBean;
    /**
     * -1 means no status has been set. This field is separate from the bean's interfaceStatus
     * written by saveInterfaceStatus, and isSwitchOn reads only this one.
     */
    private int interfaceStatus = -1;
    private boolean loading;
    private boolean pendingShow;
    private boolean retried;
    private long lastAmountTime;
    private WelfareTaskInfoBean taskBean;
    private WeakReference<WebView> webView;

    public static void saveNewUserPacketInfo(String json) {
        SPHelper.getInstance().setString(KEY_PACKET_INFO, json);
    }

    public String getUserStatusJson() {
        return SPHelper.getInstance().getString(KEY_PACKET_INFO, "");
    }

    /**
     * Synchronized together with setNewUserStatus, so a lazy parse and an explicit assignment do
     * not interleave.
     */
    public synchronized NewUserStatusBean getStatusBean() {
        if (statusBean == null) {
            String json = getUserStatusJson();
            // Empty or invalid JSON, or a parse exception, leads to a fresh default bean, so this
            // method never returns null.
            if (!TextUtils.isEmpty(json) && Util.isJson(json)) {
                try {
                    statusBean = JSON.parseObject(json, NewUserStatusBean.class);
                } catch (Exception e) {
                    statusBean = null;
                }
            }
            if (statusBean == null) {
                statusBean = new NewUserStatusBean();
            }
        }
        return statusBean;
    }

    public synchronized void setNewUserStatus(NewUserStatusBean bean) {
        statusBean = bean;
    }

    /**
     * Serializes the cached bean, which may differ from the stored preference after any setter has
     * run.
     */
    public String getStatusJson() {
        return JSON.toJSONString(getStatusBean());
    }

    public void saveDialogStatus(int status, int showCount, long showTime, int doneStatus, int rewardStatus) {
        NewUserStatusBean bean = getStatusBean();
        bean.setDialogStatus(status);
        bean.setShowCount(showCount);
        bean.setLastShowTime(showTime);
        bean.setDone_status(doneStatus);
        bean.setRewardStatus(rewardStatus);
    }

    public void setRetentionDone(boolean done) {
        getStatusBean().setRetentionDone(done);
    }

    public void setInterfaceStatus(int status) {
        interfaceStatus = status;
    }

    public void saveInterfaceStatus(int status) {
        getStatusBean().setInterfaceStatus(status);
    }

    public boolean isSwitchOn() {
        return interfaceStatus == INTERFACE_SWITCH_ON;
    }

    public void setUserType(int userType) {
        getStatusBean().setUserType(userType);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isRequesting() {
        return loading;
    }

    public void setRetryFlag(boolean retry) {
        retried = retry;
    }

    public boolean canRetryRequest() {
        return !retried;
    }

    public void setShowingFlag(boolean pending) {
        pendingShow = pending;
    }

    public boolean isPending() {
        return pendingShow;
    }

    public boolean hasPendingShowData() {
        // Pending alone is not enough: with a null task this returns false.
        return pendingShow && taskBean != null;
    }

    public void setTaskBean(WelfareTaskInfoBean bean) {
        taskBean = bean;
    }

    public WelfareTaskInfoBean getTaskBean() {
        return taskBean;
    }

    public String getCachedTaskId() {
        // A null task or null id gives an empty string instead of null.
        return taskBean == null || taskBean.id == null ? "" : taskBean.id;
    }

    public void setLastAmount(long time) {
        lastAmountTime = time;
    }

    public long getSavedTime() {
        return lastAmountTime;
    }

    public void setLatestRequestId(String requestId) {
    }

    public void setBookShelfFlag(boolean shown) {
        getStatusBean().setHasShowInBookShelf(shown);
    }

    public boolean hasShowInBookShelf() {
        return getStatusBean().isHasShowInBookShelf();
    }

    public void setBookBrowserFlag(boolean shown) {
        getStatusBean().setHasShowInBookBrowser(shown);
    }

    public int getShowCount() {
        return getStatusBean().getShowCount();
    }

    public boolean isShownToday() {
        long lastShowTime = getStatusBean().getLastShowTime();
        // A zero time means never shown and returns false without calling Util.isToday.
        return lastShowTime > 0 && Util.isToday(lastShowTime);
    }

    public void cacheWebView(WebView view) {
        // A weak reference, so caching does not keep the view alive; getWebView returns null once
        // it has been collected.
        webView = new WeakReference<>(view);
    }

    public WebView getWebView() {
        return webView == null ? null : webView.get();
    }

    public void setDialog(String activityClassName, ZYDialog dialog) {
    }

    public void reset() {
        // Keeps the status bean, interface status, loading flag and cached WebView.
        pendingShow = false;
        retried = false;
        taskBean = null;
    }

    public void clear() {
        reset();
        statusBean = null;
        interfaceStatus = -1;
        loading = false;
        webView = null;
        // After the stored JSON is emptied, the next getStatusBean builds a default bean.
        SPHelper.getInstance().setString(KEY_PACKET_INFO, "");
    }
}
