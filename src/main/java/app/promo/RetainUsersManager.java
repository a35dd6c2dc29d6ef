/*
 * Decides whether and how a retain popup is shown when a user leaves the reader. fetchActivePops
 * requests the popup list from the server, and parseActivePops fills the shared activePops list
 * from the response. shouldShowExitDialog checks the global dialog state, the exitEnabled flag and
 * two once-per-day timestamps kept in SPHelper before it allows a popup. showPopup then builds the
 * dialog, reports the reward to the server and hands the reply to RetainReplyCallback, which shows
 * the dialog only on success. A successful report also stores the unlock time, which blocks
 * further exit popups for the rest of that day.
 */
package app.promo;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.RetainPopDialog;
import com.torbedor.iReader.read.ui.bean.RetainPopBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import urlparam.UrlParamUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 * 描    述：
 *阅读器用户挽留弹窗管理类
 */
public class RetainUsersManager {
    public static final String TAG = "retain_users_manager";
    public static final int TYPE_CONTENT_UNLOCK = 1;
    public static final int TYPE_MEMBER_DISCOUNT = 3;
    public static final int TYPE_READER_EXIT = 2;

    /**
     * Shares the value 2 with TYPE_READER_EXIT, so findPopup and recordExitShowTime treat the two
     * alike.
     */
    public static final int TYPE_MEMBER_RETAIN = 2;
    /**
     * Holds the time of the last successful reward report; isContentUnlockedToday compares it with
     * the start of today.
     */
    public static final String KEY_CONTENT_UNLOCK = "retain_users_content_unlock";
    // 记录阅读时出现退出弹窗，每天只能显示一次（以时间戳记录）
    public final static String KEY_EXIT_SHOW_TIME = "retain_users_before_exit_book_show_time";

    /**
     * Bundle key for the result code sent to callbacks; its value is one of the ACTION_ constants
     * below.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_REWARD_TYPE = "reward_type";
    public static final String KEY_JUMP_URL = "jump_url";

    public static final int ACTION_DISMISS = 0;
    public static final int ACTION_SUCCESS = 1;
    public static final int ACTION_FAILED = 2;
    public static final int ACTION_CANCEL = 3;
    private static RetainUsersManager instance;
    /**
     * Set by setExitEnabled and cleared by resetExitPrompt; shouldShowExitDialog and
     * trackExitClick both require it to be true.
     */
    private boolean exitEnabled;
    /**
     * Set only by markContentUnlocked after a successful report; while true it stops
     * trackExitClick from sending events, until resetExitPrompt clears it.
     */
    private boolean rewardClaimed;

    private RetainUsersManager() {
        super();
    }

    /**
     * A popup may appear only when no global dialog is flagged as showing, the current activity is
     * not SelectBookActivity and no update prompt is showing.
     */
    public static boolean canShowPopup() {
        if (GlobalFieldRely.isShowingGlobalDialog) return false;
        return isSelectBookPage() ? false : !MineRely.isUpdateShowing();
    }

    /**
     * Only type 2 has a match rule: the first bean in list order with scene 8 and retainType 1
     * wins. Any other type, or an empty list, yields null.
     */
    private RetainPopBean findPopup(int type) {
        if (activePops == null || activePops.size() <= 0) return null;
        if (type == 2) {
            for (RetainPopBean p : activePops) {
                if (p.getScene() == 8 && p.getRetainType() == 1) return p;
            }
        }
        return null;
    }

    // 挽留弹窗列表
    private CopyOnWriteArrayList<RetainPopBean> activePops = new CopyOnWriteArrayList<>();

    /**
     * 获取单例实例
     * 采用双重检查锁定（Double-Checked Locking）实现线程安全的懒加载单例模式
     *
     * @return RetainUsersManager实例
     */
    public static RetainUsersManager getInstance() {
        if (instance == null) {
            synchronized (RetainUsersManager.class) {
                if (instance == null) {
                    instance = new RetainUsersManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a bean's retainType to a title: 1, 2 and 3 each get their own text, and any other value
     * gives an empty string.
     */
    public static String getPopupTitle(RetainPopBean r) {
        String title = "";
        int type = r.getRetainType();
        if (type == 1) {
            title = "内容解锁特权挽留";
        } else if (type == 2) {
            title = "会员挽留";
        } else if (type == 3) {
            title = "会员优化折扣挽留";
        }
        return title;
    }

    /**
     * 判断某个类型的弹窗资源是否存在
     *
     * @param type 任务类型
     * @return true 存在弹窗资源，false 不存在
     */
    private boolean hasPopup(int type) {
        RetainPopBean p = findPopup(type);
        return p != null;
    }

    /**
     * The stored value defaults to 0 when nothing was recorded, which lies before any day start,
     * so a fresh install counts as not shown today.
     */
    private boolean isExitShownToday() {
        long lastShownTime = SPHelper.getInstance().getLong(KEY_EXIT_SHOW_TIME, 0);
        long todayStart = DATE.getTodayStartTime();
        return lastShownTime >= todayStart;
    }

    public static boolean isSelectBookPage() {
        Activity activity = PluginRely.getCurrActivity();
        // Matches by simple class name only; a null current activity gives false.
        return activity != null && "SelectBookActivity".equals(activity.getClass().getSimpleName());
    }

    /**
     * 解析 异常则忽略降级
     *
     * @param realData
     * @param isCache
     */
    private void parseActivePops(String realData, boolean isCache) {
        // Expects code 0, then body.list as an object whose values may each hold an activePopList
        // array. For example, two entries under one key and one under another add three beans.
        // Beans are appended, so the list depends on fetchActivePops clearing it first. Any
        // exception is logged and stops parsing, and beans already added are kept.
        try {
            // 首先，获取JSON对象
            JSONObject jsonObject = new JSONObject(realData);
            // 检查"code"是否为0
            if (jsonObject.optInt("code") == 0) {
                // 获取"body"对象
                JSONObject bodyObject = jsonObject.optJSONObject("body");
                if (bodyObject != null) {
                    // 获取"list"对象
                    JSONObject body2Object = bodyObject.optJSONObject("list");
                    if (body2Object != null && body2Object.length() > 0) {
                        Iterator<String> keys = body2Object.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject activePopObject = body2Object.optJSONObject(key);
                            if (activePopObject != null && activePopObject.has("activePopList")) {
                                JSONArray activePopListArray = activePopObject.optJSONArray("activePopList");
                                for (int i = 0; i < activePopListArray.length(); i++) {
                                    JSONObject activePopArray = activePopListArray.optJSONObject(i);
                                    // 要去得到每一个对象
                                    String s = activePopArray.toString();
                                    RetainPopBean retainPopBean = JSON.parseObject(s, RetainPopBean.class);
                                    activePops.add(retainPopBean);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * 业务侧选择在退出页展示时，记录展示时间
     *
     * @param type
     */
    final void recordExitShowTime(int type) {
        // Only the reader-exit type (value 2) is stamped; other types leave the once-per-day
        // record untouched.
        if (type == TYPE_READER_EXIT) {
            SPHelper.getInstance().setLong(KEY_EXIT_SHOW_TIME, Util.getServerTimeOrPhoneTime());
        }
    }

    /**
     * 查询挽留任务
     */
    public void fetchActivePops() {
        // Clearing before the request means shouldShowExitDialog finds no popup until the response
        // arrives, and a failed request leaves the list empty.
        activePops.clear();
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object result, Object... extra) {
                // Only event id 5 carries a response body to parse; other event ids are ignored.
                if (id == 5) {
                    String res = String.valueOf(result);
                    parseActivePops(res, false);
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = PluginRely.appendURLParam(URL.USER_RETAIN + UrlParamUtil.buildQuery(map, "usr"));
        PluginRely.getUrlString(true, url, listener, null);
    }

    /**
     * 重新加载挽留任务
     */
    public void reload() {
        // Same as fetchActivePops: the list is cleared and refilled from a new request.
        fetchActivePops();
    }

    public boolean isContentUnlockedToday() {
        long lastUnlockTime = SPHelper.getInstance().getLong(KEY_CONTENT_UNLOCK, 0);
        long todayStart = DATE.getTodayStartTime();
        return lastUnlockTime >= todayStart;
    }

    /**
     * 是否显示退出弹窗
     *
     * @param type 任务类型（详细见成员变量常量description）
     * @return true 显示弹窗，false 不显示
     */
    public boolean shouldShowExitDialog(int type) {
        // Checks run in order: global popup state, the exitEnabled flag, the two once-per-day
        // timestamps, and finally whether a matching popup was fetched. Any type other than
        // TYPE_READER_EXIT returns false.
        if (!canShowPopup()) return false;
        boolean show = false;
        if (type == TYPE_READER_EXIT) {
            show = exitEnabled
                    && !isContentUnlockedToday()
                    && !isExitShownToday()
                    && hasPopup(TYPE_READER_EXIT);
            PluginRely.logI(TAG, ":  最后 退出阅读页时 是否展示 ： " + show);
        }
        return show;
    }

    public void resetExitPrompt() {
        // Clears both session flags, so exit popups stay off and trackExitClick stays silent until
        // setExitEnabled(true) is called again.
        this.exitEnabled = false;
        this.rewardClaimed = false;
    }

    public void trackExitClick() {
        // The event is sent only while exit popups are enabled and no reward has been claimed
        // since the last reset.
        if (exitEnabled && !rewardClaimed) {
            try {
                JSONObject object = new JSONObject();
                object.put("block", "click_Item");
                object.put("position", "退出阅读器");
                object.put("content", "未解锁退出阅读器点击");
                MineRely.sensorsTrack("click_Item", object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the chosen bean's id to the server and gives the outcome to the callback under
     * KEY_ACTION. ACTION_SUCCESS is sent only for code 0 with msg "success". ACTION_FAILED is sent
     * for event id 0, for any other code or msg, and for unparsable JSON. Other event ids send
     * nothing.
     */
    public void reportReward(RetainPopBean bean, Callback callback) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object result, Object... extra) {
                Bundle b = new Bundle();
                switch (id) {
                    case 0:
                        b.putInt(KEY_ACTION, ACTION_FAILED);
                        callback.onReply(b);
                        break;
                    case 5:
                        try {
                            JSONObject object = new JSONObject(result.toString());
                            int code = object.optInt("code");
                            String msg = object.optString("msg");
                            // On success the callback runs first, and then the unlock time is
                            // stored. That makes isContentUnlockedToday true for the rest of the
                            // day, which blocks further exit popups.
                            if (code == 0 && "success".equals(msg)) {
                                b.putInt(KEY_ACTION, ACTION_SUCCESS);
                                callback.onReply(b);
                                // 标记内容已解锁
                                RetainUsersManager.getInstance().markContentUnlocked();
                            } else {
                                b.putInt(KEY_ACTION, ACTION_FAILED);
                                callback.onReply(b);
                            }
                        } catch (JSONException e) {
                            b.putInt(KEY_ACTION, ACTION_FAILED);
                            callback.onReply(b);
                        }
                        break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        map.put("id", String.valueOf(bean.getId()));
        PluginRely.addSignParam(map);
        String url = PluginRely.appendURLParam(URL.USER_RETAIN_REPORT + UrlParamUtil.buildQuery(map, "usr"));
        PluginRely.getUrlString(true, url, listener, null);
    }

    /**
     * 设置是否允许退出弹窗
     *
     * @param enabled 允许设置为true 不允许false
     */
    public void setExitEnabled(boolean enabled) {
        this.exitEnabled = enabled;
    }

    /**
     * Sets rewardClaimed and stamps KEY_CONTENT_UNLOCK with server or phone time; these feed the
     * checks in trackExitClick and shouldShowExitDialog.
     */
    public void markContentUnlocked() {
        this.rewardClaimed = true;
        SPHelper.getInstance().setLong(KEY_CONTENT_UNLOCK, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Only TYPE_READER_EXIT has a place name; other types give an empty string.
     */
    public static String getPlaceName(int type) {
        if (type == RetainUsersManager.TYPE_READER_EXIT) {
            return "阅读器内";
        }
        return "";
    }

    /**
     * 展示弹窗
     *
     * @param type     任务类型（详细见成员变量常量description）
     * @param activity 上下文
     * @param callback 回调
     */
    public void showPopup(int type, Activity activity, Callback callback) {
        // Nothing is shown when no fetched bean matches the type.
        RetainPopBean bean = findPopup(type);
        if (bean == null) return;
        RetainPopDialog dialog = new RetainPopDialog(activity, bean);
        dialog.setType(type);
        dialog.setDialogListener(new RetainPopDialog.RetainDialogListener() {
            @Override
            public void onConfirm(RetainPopDialog dialog) {
                // Repeated taps within the quick-click window are dropped, so the callback hears
                // one confirm.
                if (Util.inQuickClick()) {
                    return;
                }
                Bundle b = new Bundle();
                b.putInt(KEY_ACTION, RetainUsersManager.ACTION_CANCEL);
                callback.onReply(b);
            }

            @Override
            public void onCancel(RetainPopDialog dialog) {
                Bundle b = new Bundle();
                b.putInt(KEY_ACTION, RetainUsersManager.ACTION_CANCEL);
                callback.onReply(b);
            }

            @Override
            public void onDismiss() {
                // Clearing the flag lets canShowPopup pass again for later popups.
                GlobalFieldRely.isShowingGlobalDialog = false;
                Bundle b = new Bundle();
                b.putInt(KEY_ACTION, RetainUsersManager.ACTION_DISMISS);
                callback.onReply(b);
            }
        });
        dialog.setBackground(APP.getResources().getDrawable(R.drawable.ic_retain_user_dialog_backgrand));
        // The dialog is built but not shown here. A progress dialog covers the report request, and
        // RetainReplyCallback shows the dialog only if the server accepts the reward. On failure
        // the exit show time is still recorded.
        APP.showProgressDialog("");
        reportReward(dialog.getBean(), new RetainReplyCallback(this, activity, dialog, type, callback));
    }
}
