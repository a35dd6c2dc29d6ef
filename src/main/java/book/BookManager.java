package book;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import app.welfare.RewardInfo;

/**
 * 书架的运营配置（推荐区按钮文字、签到状态、阅读时长奖励）：refresh 向服务器取，存在 SPHelper 的
 * "bookshelf_config" 下；书架页显示时（onShelfResume）再取一次
 */
public class BookManager {

    /**
     * 书架推荐区的配置
     */
    public static class ShelfConfig {
        public String buttonText = "";
    }

    /**
     * 用户在书架上的状态
     */
    public static class UserInfo {
        public boolean is_signed;
    }

    private static final String KEY_CONFIG = "bookshelf_config";
    private static final String KEY_GUIDE_SHOWN = "bookshelf_head_guide_shown";

    private WeakReference<BookShelfFragment> mShelfView;
    private WeakReference<Activity> mActivity;
    private static final BookManager sInstance = new BookManager();

    public static BookManager getInstance() {
        return sInstance;
    }

    public ShelfConfig getShelfConfig() {
        ShelfConfig config = new ShelfConfig();
        try {
            JSONObject json = new JSONObject(SPHelper.getInstance().getString(KEY_CONFIG, "{}"));
            config.buttonText = json.optString("buttonText", "");
        } catch (Exception e) {
            // 没有配置时用默认的
        }
        return config;
    }

    private JSONObject getConfigJson() {
        try {
            return new JSONObject(SPHelper.getInstance().getString(KEY_CONFIG, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void setShelfView(BookShelfFragment shelfView) {
        mShelfView = new WeakReference<>(shelfView);
    }

    public BookShelfFragment getShelfView() {
        return mShelfView == null ? null : mShelfView.get();
    }

    public void attachActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * 书架页走了：放开它的页面和界面
     */
    public void release(Activity activity) {
        if (mActivity != null && (activity == null || mActivity.get() == activity)) {
            mActivity = null;
            mShelfView = null;
        }
    }

    /**
     * 书架页显示：再取一次配置
     */
    public void onShelfResume() {
        refresh(true);
    }

    /**
     * 书架头部的引导是否还没显示过
     */
    public boolean needGuide() {
        return !SPHelper.getInstance().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void markGuideShown() {
        SPHelper.getInstance().setBoolean(KEY_GUIDE_SHOWN, true);
    }

    /**
     * 用户的状态（配置里的 user），没有时是未签到
     */
    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        JSONObject user = getConfigJson().optJSONObject("user");
        info.is_signed = user != null && user.optBoolean("is_signed", false);
        return info;
    }

    /**
     * 阅读时长奖励（配置里的 reward）；没有时为 null
     */
    public RewardInfo getRewardInfo() {
        JSONObject reward = getConfigJson().optJSONObject("reward");
        if (reward == null || reward.optString("url", "").length() == 0) {
            return null;
        }
        RewardInfo info = new RewardInfo();
        info.url = reward.optString("url");
        info.readTime = reward.optInt("readTime", 0);
        return info;
    }

    /**
     * 打开福利中心（阅读时长奖励的地址）
     */
    public void openWelfareCenter() {
        Activity activity = mActivity == null ? null : mActivity.get();
        RewardInfo info = getRewardInfo();
        if (activity == null || activity.isFinishing() || info == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityWeb.class);
        intent.putExtra("url", info.url);
        intent.putExtra("hideRightIcon", true);
        activity.startActivity(intent);
    }

    // The sign card was tapped: the user's sign state changes on the page it opens, so fetch the
    // configuration (its user.is_signed) again.
    public void onDigestClick() {
        refresh(true);
    }

    /**
     * @param force 为 false 时已有配置就不再取
     */
    public void refresh(boolean force) {
        if (!force && SPHelper.getInstance().getString(KEY_CONFIG, null) != null) {
            return;
        }
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/shelf/config"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        SPHelper.getInstance().setString(KEY_CONFIG, body.toString());
                    }
                } catch (Exception e) {
                    // 保留原来的配置
                }
            }
        }, null);
    }
}
