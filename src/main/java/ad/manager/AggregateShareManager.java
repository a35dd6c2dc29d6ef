/*
 * Connects the app to the aggregate task SDK. It initialises the SDK and registers itself as the
 * SDK's callback, opens task pages with a guard against rapid repeated taps, and handles the SDK's
 * share requests. A share request first downloads the article image into the cache. Only when that
 * download finishes does it build a link message and pass it to the sharing module for whichever
 * activity is current at that moment. The single instance and the initialized flag are static and
 * shared by all callers.
 */
package ad.manager;

import android.content.Context;

import com.quadalio.tasklibrary.main.AggregateTask;
import com.quadalio.tasklibrary.main.AggregateTaskApi;
import com.torbedor.iReader.Platform.Share.MessageReqLink;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.Util;

public class AggregateShareManager implements AggregateTaskApi {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    public static AggregateShareManager instance = null;
    public static final String APP_KEY = "YOUR_AGGREGATE_APP_KEY";
    public static boolean initialized = false;

    public static AggregateShareManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (AggregateShareManager.class) {
                if (instance == null) {
                    instance = new AggregateShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化聚合任务SDK
     */
    public synchronized void initWithKey(Context app, String channelId) {
        AggregateTask.getInstance().init(app, APP_KEY, channelId, "YOUR_AGGREGATE_TASK_SECRET");
        AggregateTask.getInstance().setOaidVersion("1.0.10");
        // Registering this object routes the SDK's share requests to shareArticle below, so this
        // must run before any share can be served.
        AggregateTask.getInstance().setAggregateTaskApi(this);
        initialized = true;
    }

    /**
     * Runs the same sequence as initWithKey, but takes the app key from the caller instead of
     * APP_KEY, and it is not synchronized.
     */
    public void initWithAppKey(Context context, String appKey, String channelId) {
        AggregateTask.getInstance().init(context, appKey, channelId, "YOUR_AGGREGATE_TASK_SECRET");
        AggregateTask.getInstance().setOaidVersion("1.0.10");
        AggregateTask.getInstance().setAggregateTaskApi(this);
        initialized = true;
    }

    /**
     * 开启指定任务页面
     */
    public void startTask(Context context, String actionId) {
        // A tap that Util.inQuickClick flags is dropped without opening anything.
        if (Util.inQuickClick()) {
            return;
        }
        AggregateTask.getInstance().startTask(context, actionId);
    }

    /**
     * 开启任务中心页面
     */
    public void startAggregateTask(Context context) {
        if (Util.inQuickClick()) {
            return;
        }
        AggregateTask.getInstance().startAggregateTask(context);
    }

    @Override
    public void shareArticle(Context context, String imageUrl, String wxFlag, String title, String link, String content) {
        // With no current activity, the request is dropped silently: nothing is downloaded and
        // nothing is shared.
        if (APP.getCurrActivity() != null) {
            Download download = new Download();
            // The cache path is derived from the image URL, and the same path is later handed to
            // the message, so the share uses the local copy of the image.
            String path = PATH.getCachePath(imageUrl);
            download.init(imageUrl, path, 0, true);
            download.addDownloadListener(new Download.DownloadListener() {
                @Override
                public void onUpdate(DOWNLOAD_INFO download_info) {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    // The constructor already receives title, content, link and path, and the same
                    // fields are also assigned directly below.
                    MessageReqLink msg = new MessageReqLink(title, content, content, "", "", link, path);
                    msg.mImageURL = path;
                    msg.mTitle = title;
                    msg.mContent = content;
                    msg.mLinkUrl = link;

                    // Only the exact string "timeline" selects WEIXIN_FRIEND. A null, "Timeline"
                    // or any other value selects WEIXIN.
                    if ("timeline".equals(wxFlag)) {
                        msg.mEnum = ShareEnum.WEIXIN_FRIEND;
                    } else {
                        msg.mEnum = ShareEnum.WEIXIN;
                    }
                    // The current activity is read again here, at the time the download finishes,
                    // not when the request arrived.
                    Share.getInstance().onShare(APP.getCurrActivity(), msg.mEnum, msg, new ShareStatus(), false);
                }

                // If the download fails, nothing is shared and no error is passed back to the SDK.
                @Override
                public void onError(String e) {

                }
            });
            // The listener is attached before start, so it is already registered when the download
            // begins.
            download.start();
        }
    }

}
