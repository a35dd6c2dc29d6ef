/*
 * Keeps one recommended video for the bookshelf header. It fetches the video from the server at
 * most once per half-day, stores it as JSON in SPHelperTemp, and binds it to an IVideoView. All
 * state is static and shared: currentVideo is what is shown, pendingVideo holds a newer result
 * until applyPendingVideo swaps it in on the main thread, and userName records which account the
 * current video belongs to. Network and cache results change these fields only through runnables
 * posted to the UI thread. It also measures and caches the card's pixel heights.
 */
package com.torbedor.iReader.bookshelf.rec.helper;

import stats.VideoStatistics;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.video.IVideoView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener2;

import util.StringUtil;

import java.util.Date;
import java.util.HashMap;

import urlparam.UrlParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架推书-视频
 */
public class ShelfRecVideoHelper {

    public final static String headerLayoutClassName = "com.torbedor.iReader.bookshelf.ui.BookShelfFragment.HeaderLayout";
    /**
     * Stores the request record: the yyyyMMdd day followed by two flag characters. The character
     * at index 8 marks a morning request and the one at index 9 an afternoon request.
     */
    private static final String KEY_REQUEST_TIME = "SP_KEY_BOOKSHELF_REC_VIDEO_REQUEST";
    public final static int videoCardHeight = 210;

    /**
     * Zero means not measured yet, so either getter recomputes its value on the next call.
     */
    private static int cachedVideoHeight, cachedTotalHeight;
    private static String userName;

    /**
     * pendingVideo is a fetched video that waits while another one is already shown; currentVideo
     * is the one bindVideoToView uses.
     */
    private static VideoInfo pendingVideo, currentVideo;

    public static void handleResponse(Object data) {
        parseResponse(data);
    }

    public static VideoInfo setPendingVideo(VideoInfo pendingVideo) {
        ShelfRecVideoHelper.pendingVideo = pendingVideo;
        return pendingVideo;
    }

    public static VideoInfo setCurrentVideo(VideoInfo currentVideo) {
        ShelfRecVideoHelper.currentVideo = currentVideo;
        return currentVideo;
    }

    public static VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public static String getUserName() {
        return userName;
    }

    public static String setUserName(String userName) {
        ShelfRecVideoHelper.userName = userName;
        return userName;
    }

    /**
     * Returns false as written, so restoreCachedVideo skips its body and refreshRecVideo always
     * takes the clearAllData branch.
     */
    private static boolean isTaskEnabled() {
        return false;
    }

    public static void restoreCachedVideo() {
        boolean taskEnable = isTaskEnabled();
        log("9号任务开关，" + taskEnable);
        if (taskEnable) {
            // The cache is read on the calling thread, but the shared fields are assigned only
            // inside the runnable posted to the UI thread.
            final VideoInfo videoInfo = loadVideoCache();
            if (videoInfo != null) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        setCurrentVideo(videoInfo);
                        setUserName(PluginRely.getUserName());
                        log("解析已有数据成功，用户:" + getUserName());
                    }
                });
            }
        }
    }

    public static void log(String msg) {
		LOG.E("书架视频推荐", msg);
    }

    /**
     * @return 绑定成功返回videoId，否则返回0
     */
    public static int bindVideoToView(IVideoView mVideoView) {
        // Returns 0 if the view is null, if there is no current video, or if the video has no
        // positive id or no online URL.
        if (mVideoView != null && currentVideo != null && currentVideo.isValid()) {
            try {
                // The view receives the metadata as {"videoRecBook": {...}} alongside the playback
                // URL.
                JSONObject videoData = new JSONObject();
                JSONObject videoRecBook = new JSONObject();
                videoRecBook.putOpt("videoId", currentVideo.videoId);
                videoRecBook.putOpt("videoName", currentVideo.videoTitle);

                videoRecBook.putOpt("bookId", currentVideo.bookId);
                videoRecBook.putOpt("detailUrl", currentVideo.jumpUrl);

                videoRecBook.putOpt("videoCoverUrl", currentVideo.videoCoverUrl);
                videoRecBook.putOpt("videoTime", currentVideo.videoTime);
                videoRecBook.putOpt("videoSize", currentVideo.videoSize);
                videoRecBook.putOpt("videoHeadPic", currentVideo.videoHeadPic);

                videoData.putOpt("videoRecBook", videoRecBook);

                mVideoView.start(currentVideo.videoOnlineUrl, null, videoData.toString());
                log("绑定数据源，成功， videoId=" + currentVideo.videoId);
                VideoStatistics.onVideoBind(currentVideo.videoId);
                return currentVideo.videoId;
            } catch (JSONException e) {
                log("绑定数据源，异常， e=" + e.getMessage());
            }
        }
        return 0;
    }

    private static void clearAllData() {
        // Resets memory, the stored video and the request record together, so the next
        // canRequestToday finds an empty record and allows a request.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                log("清空所有数据");
                setCurrentVideo(null);
                setUserName(null);
                setPendingVideo(null);
                cacheVideoInfo(null);
                SPHelperTemp.getInstance().remove(KEY_REQUEST_TIME);
            }
        });
    }

    /**
     * 删除指定videoId的缓存
     */
    public static void clearVideoById(int videoId) {
        // Only the persisted copy is removed. currentVideo and pendingVideo keep that id until
        // they are replaced or cleared.
        final VideoInfo videoInfo = loadVideoCache();
        if (videoInfo != null && videoInfo.videoId == videoId) {
            saveVideoCache(null);
        }
    }

    /**
     * @param videoInfo 缓存视频数据，null时清空缓存数据
     */
    public static void cacheVideoInfo(VideoInfo videoInfo) {
        saveVideoCache(videoInfo);
    }

    private static void requestVideoFromServer() {
        // The per-half-day limit is checked before the account; a missing user name returns
        // without touching the request record.
        if (!canRequestToday()) {
            return;
        }
        String userName = PluginRely.getUserName();
        if (StringUtil.isEmpty(userName)) {
            log("请求书架视频推书接口, 跳过（未拿到i号）");
            return;
        }
        log("请求书架视频推书接口, start");
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new HttpEventListener2() {
            public void onHttpEvent(HttpEvent task, int what, Object data) {
                // Event 0 is logged as a failure. Event 5 records the request first and then
                // parses, so a response that fails to parse still uses up this half-day's slot.
                switch (what) {
                case 0:
                    log("请求书架视频推书接口，失败，data="+data);
                    break;
                case 5:
                    updateRequestCount();
                    handleResponse(data);
                    break;
                }
            }
        });
        StringBuilder bookRequestUrl = new StringBuilder(URL.URL_BOOKSHELF_REC_VIDEO);
        String param = "";
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("usr", PluginRely.getUserName());
        signMap.put("from", "bookshelf");
        PluginRely.addSignParam(signMap);
        // The user name and the "from" value are signed together by PluginRely.addSignParam before
        // being appended to the request URL.
        param = UrlParamBuilder.build(signMap, "usr");

        bookRequestUrl.append(param);
        mHttpChannel.request(URL.appendURLParam(bookRequestUrl.toString()), 2, 1);
    }

    private static boolean canRequestToday() {
        String str = SPHelperTemp.getInstance().getString(KEY_REQUEST_TIME, "");
        log("读取请求次数缓存，str=" + str);
        boolean canRequest = true;
        if (!StringUtil.isEmpty(str)) {
            try {
                String dateStr = getRequestTimeKey();
                // The key has the form yyyyMMddHH, so the first eight characters are the day and
                // the rest is the two-digit hour.
                String day = dateStr.substring(0, 8);

                // A record from an earlier day is ignored, so a new day always allows a request.
                if (str.startsWith(day)) {
                    String hour = dateStr.substring(8);
                    // The hour is compared as text, which works because it is zero-padded. For
                    // example, "09" is less than "12", so it counts as morning and the flag at
                    // index 8 is checked; "15" counts as afternoon and index 9 is checked.
                    boolean isInMorning = hour.compareTo("12") < 0;
                    if (isInMorning) {
                        canRequest = !str.substring(8, 9).equals("1");
                    } else {
                        canRequest = !str.substring(9, 10).equals("1");
                    }
                }
            } catch (Exception e) {
                log("读取请求次数缓存, e=" + e.getMessage());
                // A record too short to read is wiped, so the request is allowed and a fresh
                // record is written after it succeeds.
                SPHelperTemp.getInstance().setString(KEY_REQUEST_TIME, "");
            }
        }
        return canRequest;
    }

    private static String getRequestTimeKey() {
        Date d = new Date();
        // The format string is what the substring offsets in canRequestToday and
        // updateRequestCache depend on.
        return Util.getTimeFormatStr(d, "yyyyMMddHH");
    }

    private static VideoInfo loadVideoCache() {
        String str = SPHelperTemp.getInstance().getString(KEY_VIDEO_DATA_CACHE, "");
        log("读取数据缓存, str=" + str);
        if (!StringUtil.isEmpty(str)) {
            String invalidReason = "";
            try {
                // Any entry that is unparseable, null, expired or invalid falls through to
                // saveVideoCache(null), so a bad entry is removed the first time it is read.
                VideoInfo videoInfo = JSON.parseObject(str, VideoInfo.class);
                if (videoInfo == null) {
                    invalidReason = "读取数据缓存" + "，转换后对象为空";
                } else if (videoInfo.isExpire()) {
                    invalidReason = "读取数据缓存, 数据过期，过期时间=" + DATE.getDateYMDHMS(videoInfo.expireTimestamp);
                } else if (videoInfo.isValid()) {
                    log("读取数据缓存, 成功, videoId=" + videoInfo.videoId);
                    return videoInfo;
                } else {
                    invalidReason = "读取数据缓存" + ", 数据无效";
                }
            } catch (Exception e) {
                invalidReason = "读取数据缓存，e=" + e.getMessage();
            }
            log(invalidReason);

            saveVideoCache(null);
        }
        return null;
    }

    /**
     * A null argument removes the key rather than storing a null value.
     */
    private static void saveVideoCache(VideoInfo videoInfo) {
        if (videoInfo == null) {
            SPHelperTemp.getInstance().remove(KEY_VIDEO_DATA_CACHE);
            log("清除数据缓存");
        } else {
            String str = JSON.toJSONString(videoInfo);
            SPHelperTemp.getInstance().setString(KEY_VIDEO_DATA_CACHE, str);
            log("设置数据缓存, str=" + str);
        }
    }

    private static void updateRequestCache() {
        String str = SPHelperTemp.getInstance().getString(KEY_REQUEST_TIME, "");
        try {
            // The current half-day is always marked. The other half-day's flag is copied only from
            // a record for the same day.
            boolean firstRequest = false, secondRequest = false;
            String dateStr = getRequestTimeKey();
            String day = dateStr.substring(0, 8);

            String hour = dateStr.substring(8);
            boolean isInMorning = hour.compareTo("12") < 0;
            if (isInMorning) {
                firstRequest = true;
            } else {
                secondRequest = true;
            }
            if (!StringUtil.isEmpty(str)) {
                if (str.startsWith(day)) {
                    if (isInMorning) {
                        // For example, if the stored record is the current day followed by "10"
                        // and the time is now afternoon, firstRequest is read back as true,
                        // secondRequest is set, and the new record is that day followed by "11".
                        secondRequest = str.substring(9, 10).equals("1");
                    } else {
                        firstRequest = str.substring(8, 9).equals("1");
                    }
                }
            }
            str = day + (firstRequest ? "1" : "0") + (secondRequest ? "1" : "0");
            log("设置请求次数缓存, str=" + str);
            SPHelperTemp.getInstance().setString(KEY_REQUEST_TIME, str);
        } catch (Exception e) {
            log("设置请求次数缓存, e=" + e.getMessage());
        }
    }

    private static void parseResponse(Object data) {
        try {
            // The response must be a JSON string with code 0. A missing body or video object
            // throws a NullPointerException, which the catch below logs.
            JSONObject object = new JSONObject((String) data);
            if (object.optInt("code") == 0) {
                JSONObject body = object.optJSONObject("body");
                final VideoInfo videoInfo = new VideoInfo();
                JSONObject videoObject = body.optJSONObject("video");

                //视频数据
                videoInfo.videoId = videoObject.optInt("id");
                videoInfo.videoTitle = videoObject.optString("title");
                videoInfo.videoCoverUrl = videoObject.optString("coverUrl");
                videoInfo.videoOnlineUrl = videoObject.optString("onlineUrl");
                videoInfo.videoTime = videoObject.optInt("time");
                videoInfo.videoSize = videoObject.optInt("size");
                videoInfo.videoHeadPic = videoObject.optString("headPic");

                // 推荐书籍id
                JSONObject bookObj = body.optJSONObject("book");
                // The book part is optional; without it bookId stays 0 and jumpUrl stays null, and
                // the video is still valid.
                if (bookObj != null) {
                    videoInfo.bookId = bookObj.optInt("bookId");
                    videoInfo.jumpUrl = bookObj.optString("url");
                }

                videoInfo.updateExpireTimestamp();

                if (videoInfo.isValid()) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            // A result with the same id as the one shown is dropped without
                            // caching it again.
                            if (getCurrentVideo() != null && getCurrentVideo().videoId == videoInfo.videoId) {
                                log("parseData, 新获取数据与当前已有数据一致，忽略");
                            } else {
                                log("parseData, 新获取数据 videoId=" + videoInfo.videoId + ", 过期时间=" + DATE.getDateYMDHMS(videoInfo.expireTimestamp) + ", 用户:" + PluginRely.getUserName());
                                // The first video is shown at once. Later ones wait in
                                // pendingVideo so a playing view is not replaced underneath the
                                // user.
                                if (getCurrentVideo() == null) {
                                    ShelfRecVideoHelper.setCurrentVideo(videoInfo);
                                    ShelfRecVideoHelper.setUserName(PluginRely.getUserName());
                                } else {
                                    ShelfRecVideoHelper.setPendingVideo(videoInfo);
                                }

                                ShelfRecVideoHelper.cacheVideoInfo(videoInfo);
                            }
                        }
                    });
                    // The method returns here so that the failure log below runs only when the
                    // code is non-zero or the video is invalid.
                    return;
                }
            }
            log("parseData, 失败, data=" + data);
        } catch (Exception e) {
            log("parseData, e=" + e.getMessage() + "，data=" + data);
        }
    }

    public static void updateRequestCount() {
        updateRequestCache();
    }

    /**
     * 应用有新数据，更新界面
     */
    public static void applyPendingVideo(IVideoView videoView) {
        // Swapping videos touches shared state and the view, so the call is refused and only
        // logged when it is made off the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            log("更新数据源失败：非UI线程调用");
        } else {
            if (pendingVideo != null) {
                currentVideo = pendingVideo;
                pendingVideo = null;
                bindVideoToView(videoView);
            }
        }
    }

    /**
     * Serialized with fastjson for the cache. The three annotated methods are kept out of the
     * stored JSON.
     */
    public static class VideoInfo {

        public int videoId;
        public String videoTitle;
        public String videoCoverUrl;
        public String videoOnlineUrl;
        public int videoTime;
        public int videoSize;
        public String videoHeadPic;

        // 推荐书籍id
        public int bookId;
        public String jumpUrl;

        /**
         * The time in epoch milliseconds after which loadVideoCache discards the entry.
         */
        public long expireTimestamp;

        @JSONField(serialize = false)
        public boolean isExpire() {
            return System.currentTimeMillis() > expireTimestamp;
        }

        @JSONField(serialize = false)
        public boolean isValid() {
            // A video can be played only if it has a positive id and a non-empty online URL. The
            // title, cover and book are not required.
            return videoId > 0 && !StringUtil.isEmpty(videoOnlineUrl);
        }

        @JSONField(serialize = false)
        public void updateExpireTimestamp() {
            // Three days is 259,200,000 ms, which fits in an int. If getDayBegin returns the start
            // of that day, subtracting 1 gives the last millisecond of the day two days after
            // today.
            expireTimestamp = DATE.getDayBegin(System.currentTimeMillis() + 3 * 86400 * 1000) - 1;
        }
    }

    public static boolean hasValidVideo() {
        return currentVideo != null && currentVideo.isValid();
    }

    public static void onAccountChanged() {
        String cur = PluginRely.getUserName();
        log("帐号变动，cur=" + cur + "，old=" + userName);
        // TextUtils.equals treats two nulls as equal, so staying logged out does not clear
        // anything. Any other change of account wipes all video data.
        if (!TextUtils.equals(cur, userName)) {
            clearAllData();
        }
    }

    public static void refreshRecVideo() {
        if (isTaskEnabled()) {
            requestVideoFromServer();
        } else {
            clearAllData();
        }
    }

    /**
     * 上下内边距
     */
    public static int getVerticalPadding() {
        return Util.dipToPixel2(30);
    }

    /**
     * 视频总高度
     * = {@link #getVideoHeight()} + 签到区域高度 + 阴影区域高度 + {@link #getVerticalPadding()}
     */
    public static int getTotalHeight() {
        if (cachedTotalHeight == 0) {
            // The sum is computed once and kept for later calls.
            cachedTotalHeight = getVideoHeight()
                    + APP.getResources().getDimensionPixelSize(R.dimen.shelf_rec_sign_item_height)
                    + APP.getResources().getDimensionPixelSize(R.dimen.shelf_rec_bottom_shadow_height)
                    + getVerticalPadding();
        }
        return cachedTotalHeight;
    }

    /**
     * 视频的高度
     * <br/>通过测量视频区域宽度，按16:9算出高度
     * <br/>测量一次后，结果存到cached字段中
     */
    public static int getVideoHeight() {
        if (cachedVideoHeight == 0) {
            Activity currActivity = APP.getCurrActivity();
            // Without an activity it returns 0 and does not cache, so a later call measures again.
            if (currActivity == null) {
                return 0;
            }
            FrameLayout dummy = new FrameLayout(currActivity);

            FrameLayout videoContainer = new FrameLayout(currActivity);
            // The background drawable can add padding to the container, which narrows the inner
            // divider along with the side margins.
            videoContainer.setBackgroundDrawable(APP.getResources().getDrawable(R.drawable.bookshelf_digest_bg_top));
            FrameLayout.LayoutParams dummyParam = new FrameLayout.LayoutParams(-1, 1);
            dummyParam.leftMargin = dummyParam.rightMargin = APP.getResources().getDimensionPixelSize(R.dimen.shelf_rec_margin_hor);
            dummy.addView(videoContainer, dummyParam);
            View divider = new View(currActivity);
            videoContainer.addView(divider, new FrameLayout.LayoutParams(-1, 1));
            // The dummy tree is measured at the full display width. The divider's width is then
            // the width left for the video.
            dummy.measure(View.MeasureSpec.makeMeasureSpec(DeviceInfor.DisplayWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));

            // For example, a measured width of 1000 px gives 1000 * 9 / 16 = 562 px; the integer
            // division rounds down.
            cachedVideoHeight = divider.getMeasuredWidth() * 9 / 16;
        }
        return cachedVideoHeight;
    }

    /**
     * This is a compile-time constant, so the methods above can use it even though it is declared
     * last.
     */
    private static final String KEY_VIDEO_DATA_CACHE = "SP_KEY_BOOKSHELF_REC_VIDEO_DATA";
}
