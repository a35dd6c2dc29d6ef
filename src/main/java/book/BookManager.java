/*
 * Keeps the bookshelf configuration as one JSON string in SPHelper and answers queries from it:
 * the button text, the user's signed state and the reward entry. refresh downloads the
 * configuration from the shelf config endpoint and stores its body. Resuming the shelf and tapping
 * the sign card both force a refresh. The activity is held through a weak reference, so
 * openWelfareCenter can launch a web page from it without keeping it alive. A separate flag
 * records whether the shelf head guide has been shown.
 */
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

public class BookManager {

    public static class ShelfConfig {
        public String buttonText = "";
    }

    public static class UserInfo {
        public boolean is_signed;
    }

    private static final String KEY_CONFIG = "bookshelf_config";
    private static final String KEY_GUIDE_SHOWN = "bookshelf_head_guide_shown";

    private WeakReference<Activity> mActivity;
    private static final BookManager sInstance = new BookManager();

    public static BookManager getInstance() {
        return sInstance;
    }

    public ShelfConfig getShelfConfig() {
        ShelfConfig config = new ShelfConfig();
        try {
            // A missing key reads as "{}", so the button text keeps its empty default.
            JSONObject json = new JSONObject(SPHelper.getInstance().getString(KEY_CONFIG, "{}"));
            config.buttonText = json.optString("buttonText", "");
        } catch (Exception e) {
            // No stored configuration: the defaults stay
        }
        return config;
    }

    /**
     * Returns an empty object, never null, for missing or malformed data, so callers can chain opt
     * lookups on it directly.
     */
    private JSONObject getConfigJson() {
        try {
            return new JSONObject(SPHelper.getInstance().getString(KEY_CONFIG, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void setShelfView(BookShelfFragment shelfView) {
    }

    public void attachActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void release(Activity activity) {
        // Clears only when the given activity is the one held, or when null is passed. Example: A
        // attaches, then B attaches; release(A) finds B and keeps it.
        if (mActivity != null && (activity == null || mActivity.get() == activity)) {
            mActivity = null;
        }
    }

    public void onShelfResume() {
        refresh(true);
    }

    public boolean needGuide() {
        // Reads false until markGuideShown stores true, so the guide counts as needed until then.
        return !SPHelper.getInstance().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void markGuideShown() {
        SPHelper.getInstance().setBoolean(KEY_GUIDE_SHOWN, true);
    }

    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        JSONObject user = getConfigJson().optJSONObject("user");
        // A missing user object or a missing field counts as not signed.
        info.is_signed = user != null && user.optBoolean("is_signed", false);
        return info;
    }

    public RewardInfo getRewardInfo() {
        JSONObject reward = getConfigJson().optJSONObject("reward");
        // Returns null when there is no reward object or its url is empty, and openWelfareCenter
        // then does nothing.
        if (reward == null || reward.optString("url", "").length() == 0) {
            return null;
        }
        RewardInfo info = new RewardInfo();
        info.url = reward.optString("url");
        // readTime falls back to 0 when the field is absent.
        info.readTime = reward.optInt("readTime", 0);
        return info;
    }

    public void openWelfareCenter() {
        Activity activity = mActivity == null ? null : mActivity.get();
        RewardInfo info = getRewardInfo();
        // Nothing starts if the activity was released or collected, is finishing, or there is no
        // reward URL.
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

    public void refresh(boolean force) {
        // Without force, any stored configuration stops the request, so only the first call ever
        // fetches. The default is null here rather than "{}", so only a key that was never written
        // counts as missing.
        if (!force && SPHelper.getInstance().getString(KEY_CONFIG, null) != null) {
            return;
        }
        // A network type of -1 stops the request and leaves the stored configuration unchanged.
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/shelf/config"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Only message type 5 is parsed as a response; every other event is ignored and
                // leaves the stored configuration as it was.
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    // Stores the configuration only when code is 0 and a body exists. The new body
                    // replaces the old one whole, so fields missing from it are gone afterwards.
                    if (json.optInt("code", -1) == 0 && body != null) {
                        SPHelper.getInstance().setString(KEY_CONFIG, body.toString());
                        // its feature switches, where the features read them
                        SPHelper.getInstance().setBoolean("switch_knowledge", body.optBoolean("switch_knowledge"));
                    }
                } catch (Exception e) {
                    // Keep the stored configuration
                }
            }
        }, null);
    }
}
