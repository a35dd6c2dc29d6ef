package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that drive the ad module through Bundle commands: each call builds a Bundle whose
 * ADConst.COMMAND entry names the action, adds parameters and passes it to transact on an AdProxy,
 * an IAdView or an IAdPosManager, reading a boolean, string or long back from the reply. A null
 * target turns a call into a no-op that returns false, null, an empty string or 0, as fits the
 * method. The class also keeps per-key daily counters in the ad_today_count preferences, which
 * reset by comparing a stored yyyyMMdd day with today.
 */
public class AdUtil {

    /**
     * Preferences file holding the daily counters and events below.
     */
    private static final String SP_NAME = "ad_today_count";

    /**
     * Every command Bundle starts here, with the command name stored under ADConst.COMMAND.
     */
    private static Bundle command(String command) {
        Bundle bundle = new Bundle();
        bundle.putString(ADConst.COMMAND, command);
        return bundle;
    }

    /**
     * Both transact overloads absorb a null target by returning null, which resultBoolean then
     * reads as false.
     */
    private static Bundle transact(IAdView adView, Bundle bundle, Callback callback) {
        return adView == null ? null : adView.transact(bundle, callback);
    }

    private static Bundle transact(IAdPosManager manager, Bundle bundle, Callback callback) {
        return manager == null ? null : manager.transact(bundle, callback);
    }

    /**
     * A missing reply and a missing key both read as false.
     */
    private static boolean resultBoolean(Bundle result) {
        return result != null && result.getBoolean(ADConst.PARAM_RETURN_BOOLEAN, false);
    }

    /**
     * Passes null extras; getBookDetailPosManager is the variant that adds book data.
     */
    public static IAdPosManager getAdPosManager(AdProxy adProxy, Activity activity, String position, Handler handler) {
        if (adProxy == null) {
            return null;
        }
        return adProxy.getAdPosManager(activity, position, handler, null);
    }

    public static IAdPosManager getBookDetailPosManager(AdProxy adProxy, Activity activity, String position, Handler handler,
                                                        String bookDetailData, String authorName) {
        if (adProxy == null) {
            return null;
        }
        Bundle extras = new Bundle();
        extras.putString(ADConst.PARAM_BOOK_DETAIL_DATA, bookDetailData);
        // The author key is a literal rather than an ADConst constant, so the ad side has to read
        // the same string.
        extras.putString("author_name", authorName);
        return adProxy.getAdPosManager(activity, position, handler, extras);
    }

    /**
     * False without a proxy, or unless the reply holds true under PARAM_RETURN_BOOLEAN.
     */
    public static boolean isShowAd(AdProxy adProxy, String position) {
        if (adProxy == null) {
            return false;
        }
        Bundle bundle = command(ADConst.COMMAND_IS_SHOW_AD);
        bundle.putString(ADConst.PARAM_POSITION_ID, position);
        return resultBoolean(adProxy.transact(bundle, null));
    }

    /**
     * Looks the proxy up through ProxyFactory on each call; a null proxy gives false.
     */
    public static boolean isShowAd(String position) {
        return isShowAd(ProxyFactory.createProxy(AdProxy.class), position);
    }

    /**
     * Sends the same show-ad question to a single ad view; a null view answers false.
     */
    public static boolean isShowAd(IAdView adView, String position) {
        Bundle bundle = command(ADConst.COMMAND_IS_SHOW_AD);
        bundle.putString(ADConst.PARAM_POSITION_ID, position);
        return resultBoolean(transact(adView, bundle, null));
    }

    /**
     * Asks with COMMAND_IS_LOAD_AD rather than the show command; false without a proxy or a true
     * reply.
     */
    public static boolean isSwitchAd(AdProxy adProxy, String position) {
        if (adProxy == null) {
            return false;
        }
        Bundle bundle = command(ADConst.COMMAND_IS_LOAD_AD);
        bundle.putString(ADConst.PARAM_POSITION_ID, position);
        return resultBoolean(adProxy.transact(bundle, null));
    }

    /**
     * Only sends the command; the reply Bundle is ignored.
     */
    public static void getAdStrategy(AdProxy adProxy, String position) {
        if (adProxy == null) {
            return;
        }
        Bundle bundle = command("get_ad_strategy");
        bundle.putString(ADConst.PARAM_POSITION_ID, position);
        adProxy.transact(bundle, null);
    }

    /**
     * Caller params are copied in after the command key, so a params entry under ADConst.COMMAND
     * would replace the command.
     */
    public static boolean isShowScreenPopAd(AdProxy adProxy, Bundle params) {
        if (adProxy == null) {
            return false;
        }
        Bundle bundle = command("is_show_screen_pop_ad");
        if (params != null) {
            bundle.putAll(params);
        }
        return resultBoolean(adProxy.transact(bundle, null));
    }

    /**
     * Sends the show command for a position to the proxy, whereas notifyAdShow sends it to a
     * position manager with an ad id.
     */
    public static void showScreenPopAd(AdProxy adProxy, String position) {
        if (adProxy == null) {
            return;
        }
        Bundle bundle = command(ADConst.COMMAND_SHOW_AD);
        bundle.putString(ADConst.PARAM_POSITION_ID, position);
        adProxy.transact(bundle, null);
    }

    /**
     * Needs both a proxy and an activity; params are merged into the command Bundle as in
     * isShowScreenPopAd, and callback receives the module's reply.
     */
    public static void showTaskDialog(Activity activity, Bundle params, Handler handler, Callback callback) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null || activity == null) {
            return;
        }
        Bundle bundle = command(ADConst.COMMAND_SHOW_TASK_DIALOG);
        if (params != null) {
            bundle.putAll(params);
        }
        adProxy.transact(bundle, callback);
    }

    /**
     * Never returns null: no proxy, no reply or no value under PARAM_RESULT all give an empty
     * string.
     */
    public static String getUrlParams(String key) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            return "";
        }
        Bundle bundle = command("get_url_params");
        bundle.putString(ADConst.COMMAND_PARAM_KEY, key);
        Bundle result = adProxy.transact(bundle, null);
        String value = result == null ? null : result.getString(ADConst.PARAM_RESULT);
        return value == null ? "" : value;
    }

    /**
     * 0 when there is no proxy or no reply; getLong also gives 0 when the key is absent.
     */
    public static long getWarmIntervalTime() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle result = adProxy == null ? null : adProxy.transact(command(ADConst.GET_WARM_INTERVAL_TIME), null);
        return result == null ? 0 : result.getLong(ADConst.PARAM_RESULT);
    }

    /**
     * The lifecycle name itself is sent as the command, so it must match a command the proxy
     * handles.
     */
    public static void onShortVideoFragmentLifeCircle(String lifecycle) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            adProxy.transact(command(lifecycle), null);
        }
    }

    // ----- ad views

    public static void setLifecycle(IAdView adView, String lifecycle) {
        // As with the fragment lifecycle, the lifecycle string is the command itself, here sent to
        // one ad view.
        transact(adView, command(lifecycle), null);
    }

    public static void loadAd(IAdView adView, Callback callback) {
        transact(adView, command(ADConst.COMMAND_LOAD_AD), callback);
    }

    /**
     * Calls the view's loadAd directly instead of sending COMMAND_LOAD_AD through transact, and
     * takes no callback.
     */
    public static void loadAdForce(IAdView adView) {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Both setExtras overloads send the same Bundle built by extras, to a view or to a manager.
     */
    public static void setExtras(IAdView adView, String bookId, String bookName, boolean isBlocked, boolean isFree) {
        transact(adView, extras(bookId, bookName, isBlocked, isFree), null);
    }

    public static void setExtras(IAdPosManager manager, String bookId, String bookName, boolean isBlocked, boolean isFree) {
        transact(manager, extras(bookId, bookName, isBlocked, isFree), null);
    }

    /**
     * isBlocked is stored under ADConst.PARAM_IS_TOKENEXPIRETIME, the same key notifyChapIndex2Ad
     * uses for isTokenExpired.
     */
    private static Bundle extras(String bookId, String bookName, boolean isBlocked, boolean isFree) {
        Bundle bundle = command("set_extras");
        bundle.putString(ADConst.PARAM_BOOK_ID, bookId);
        bundle.putString(ADConst.PARAM_BOOK_NAME, bookName);
        bundle.putBoolean(ADConst.PARAM_IS_TOKENEXPIRETIME, isBlocked);
        bundle.putBoolean(ADConst.PARAM_IS_FREE_BOOK, isFree);
        return bundle;
    }

    /**
     * Sends the chapter index with the token and show flags to one ad view.
     */
    public static void notifyChapIndex2Ad(IAdView adView, int chapIndex, boolean isTokenExpired, boolean isShowAd) {
        Bundle bundle = command(ADConst.COMMAND_NOTIFY_INDEX);
        bundle.putInt(ADConst.PARAM_INDEX, chapIndex);
        bundle.putBoolean(ADConst.PARAM_IS_TOKENEXPIRETIME, isTokenExpired);
        bundle.putBoolean(ADConst.PARAM_IS_SHOW_AD, isShowAd);
        transact(adView, bundle, null);
    }

    public static void notifyAdPause(IAdView adView) {
        transact(adView, command(ADConst.COMMAND_ON_PAUSE), null);
    }

    public static void notifyAdResume(IAdView adView) {
        transact(adView, command(ADConst.COMMAND_ON_RESUME), null);
    }

    /**
     * Both theme overloads send the same Bundle built by theme, carrying the theme under
     * PARAM_TYPE and the night flag.
     */
    public static void onThemeChangeAd(IAdView adView, int theme, boolean isNight) {
        transact(adView, theme(theme, isNight), null);
    }

    public static void onThemeChangeAd(IAdPosManager manager, int theme, boolean isNight) {
        transact(manager, theme(theme, isNight), null);
    }

    private static Bundle theme(int theme, boolean isNight) {
        Bundle bundle = command(ADConst.COMMAND_ON_THEME_CHANGE);
        bundle.putInt(ADConst.PARAM_TYPE, theme);
        bundle.putBoolean(ADConst.PARAM_ENABLE_NIGHT, isNight);
        return bundle;
    }

    // ----- position managers

    public static View getAdView(IAdPosManager manager, Activity activity, int adId, Bundle params) {
        // Null without a manager; otherwise the manager decides which view, if any, belongs to
        // adId.
        return manager == null ? null : manager.getAdView(activity, adId, params);
    }

    /**
     * Sends COMMAND_GET_TAG to the ad view and only then reads its tag; a view that is not an
     * IAdView, or a tag of another type, yields null.
     */
    public static VideoDrawingCacheEntity getAdVideoDrawingCache(IAdPosManager manager, Activity activity, int adId) {
        View adView = getAdView(manager, activity, adId, null);
        if (!(adView instanceof IAdView)) {
            return null;
        }
        ((IAdView) adView).transact(command(ADConst.COMMAND_GET_TAG), null);
        return adView.getTag() instanceof VideoDrawingCacheEntity ? (VideoDrawingCacheEntity) adView.getTag() : null;
    }

    /**
     * False without a manager or a true reply; only adId goes with the command.
     */
    public static boolean isVideoAd(IAdPosManager manager, Activity activity, int adId) {
        Bundle bundle = command("is_video_ad");
        bundle.putInt(ADConst.PARAM_AD_ID, adId);
        return resultBoolean(transact(manager, bundle, null));
    }

    /**
     * Show, hide and destroy notices differ only in their command; each names the ad by adId.
     */
    public static void notifyAdShow(IAdPosManager manager, Activity activity, int adId) {
        Bundle bundle = command(ADConst.COMMAND_SHOW_AD);
        bundle.putInt(ADConst.PARAM_AD_ID, adId);
        transact(manager, bundle, null);
    }

    public static void notifyAdHide(IAdPosManager manager, Activity activity, int adId) {
        Bundle bundle = command(ADConst.COMMAND_ON_HIDE);
        bundle.putInt(ADConst.PARAM_AD_ID, adId);
        transact(manager, bundle, null);
    }

    /**
     * Destroy is sent as COMMAND_CLOSE_AD.
     */
    public static void notifyAdDestroy(IAdPosManager manager, Activity activity, int adId) {
        Bundle bundle = command(ADConst.COMMAND_CLOSE_AD);
        bundle.putInt(ADConst.PARAM_AD_ID, adId);
        transact(manager, bundle, null);
    }

    /**
     * Sent as COMMAND_PAGE_CHANGED carrying adId and the chapter name.
     */
    public static void notifyNextChapName2Ad(IAdPosManager manager, int adId, String chapterName) {
        Bundle bundle = command(ADConst.COMMAND_PAGE_CHANGED);
        bundle.putInt(ADConst.PARAM_AD_ID, adId);
        bundle.putString(ADConst.PARAM_CHAPTER_NAME, chapterName);
        transact(manager, bundle, null);
    }

    /**
     * The manager overloads of pause and resume add a mark value, and resume can pass a callback
     * for the reply.
     */
    public static void notifyAdPause(IAdPosManager manager, int mark) {
        Bundle bundle = command(ADConst.COMMAND_ON_PAUSE);
        bundle.putInt(ADConst.MARK, mark);
        transact(manager, bundle, null);
    }

    public static void notifyAdResume(IAdPosManager manager, int mark, Callback callback) {
        Bundle bundle = command(ADConst.COMMAND_ON_RESUME);
        bundle.putInt(ADConst.MARK, mark);
        transact(manager, bundle, callback);
    }

    public static List<Integer> adPosNeedShowAd(IAdPosManager manager, int catalogIndex, String catalogName, int pageIndex,
                                                int orientation, boolean isChapterFirst, boolean isChapterLast,
                                                boolean isTokenExpired, boolean isShowChapterAd) {
        // Calls needShowAd directly instead of transact, so the Bundle carries no command key.
        if (manager == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(ADConst.PARAM_CATALOG_INDEX, catalogIndex);
        bundle.putString(ADConst.PARAM_CHAPTER_NAME, catalogName);
        bundle.putInt(ADConst.PARAM_PAGE_INDEX, pageIndex);
        bundle.putInt("orientation", orientation);
        bundle.putBoolean(ADConst.PARAM_IS_CATALOG_FIRST, isChapterFirst);
        bundle.putBoolean(ADConst.PARAM_IS_CATALOG_TAIL, isChapterLast);
        bundle.putBoolean(ADConst.PARAM_IS_TOKENEXPIRETIME, isTokenExpired);
        bundle.putBoolean(ADConst.PARAM_IS_SHOW_AD, isShowChapterAd);
        Bundle result = manager.needShowAd(bundle);
        // Ad ids come back as an Integer list under PARAM_AD_ID; no reply or no list gives null,
        // not an empty list.
        ArrayList<Integer> adIds = result == null ? null : result.getIntegerArrayList(ADConst.PARAM_AD_ID);
        return adIds;
    }

    public static Bundle getReadPageAdBundle(boolean isGuideShowing, String bookId, String bookName, int chapterIndex,
                                             String chapterName, float pagePercentInChapter, boolean hasPrevChap,
                                             boolean isAutoScrolling, boolean enableVolumeKey, boolean isChapterLastPage,
                                             int bookEffectMode, boolean isTokenExpired, int screenDirection,
                                             boolean isPlayingTts, boolean isFreeBook, boolean isTimeFree,
                                             boolean enableNight, boolean isFullScreen, boolean isHasAsset,
                                             boolean isVLayout, boolean isFreeOrTrial, boolean isDefaultChapter) {
        // Only packs reading-page state into a new Bundle, sending nothing; each argument maps to
        // one key, mostly ADConst constants, with screen_direction, is_free_or_trial and
        // is_default_chapter as literals.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ADConst.PARAM_IS_SHOW_GUIDE_UI, isGuideShowing);
        bundle.putString(ADConst.PARAM_BOOK_ID, bookId);
        bundle.putString(ADConst.PARAM_BOOK_NAME, bookName);
        bundle.putInt(ADConst.PARAM_CHAPTER_INDEX, chapterIndex);
        bundle.putString(ADConst.PARAM_CHAPTER_NAME, chapterName);
        bundle.putFloat(ADConst.PARAM_PAGE_PERCENT_IN_CHAPTER, pagePercentInChapter);
        bundle.putBoolean(ADConst.PARAM_HAS_PREV_CHAP, hasPrevChap);
        bundle.putBoolean(ADConst.PARAM_IS_AUTO_SCROLLING, isAutoScrolling);
        bundle.putBoolean(ADConst.PARAM_ENABLE_VOLUME_KEY, enableVolumeKey);
        bundle.putBoolean(ADConst.PARAM_IS_CHAPTER_LAST_PAGE, isChapterLastPage);
        bundle.putInt(ADConst.PARAM_BOOK_EFFECT_MODE, bookEffectMode);
        bundle.putBoolean(ADConst.PARAM_IS_TOKENEXPIRETIME, isTokenExpired);
        bundle.putInt("screen_direction", screenDirection);
        bundle.putBoolean(ADConst.PARAM_IS_PLAYING_TTS, isPlayingTts);
        bundle.putBoolean(ADConst.PARAM_IS_FREE_BOOK, isFreeBook);
        bundle.putBoolean(ADConst.PARAM_IS_TIMEFREE, isTimeFree);
        bundle.putBoolean(ADConst.PARAM_ENABLE_NIGHT, enableNight);
        bundle.putBoolean(ADConst.PARAM_FULL_SCREEN_NEXT_PAGE, isFullScreen);
        bundle.putBoolean(ADConst.PARAM_IS_HAS_ASSET, isHasAsset);
        bundle.putBoolean(ADConst.PARAM_IS_VLAYOUT, isVLayout);
        bundle.putBoolean("is_free_or_trial", isFreeOrTrial);
        bundle.putBoolean("is_default_chapter", isDefaultChapter);
        return bundle;
    }

    // ----- daily counters, kept per key for the current day

    private static SharedPreferences prefs() {
        // For each key, the count is stored under key, the day it belongs to under key_day, and
        // the last event under key_event.
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the device's default time zone decides when the day rolls over.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getTodayCount(String key) {
        SharedPreferences sp = prefs();
        // A count stamped with another day reads as 0, so counts restart each day without any
        // cleanup.
        if (!today().equals(sp.getString(key + "_day", ""))) {
            return 0;
        }
        return sp.getInt(key, 0);
    }

    public static void setTodayCount(String key) {
        // Builds on today's count, so the first call on a new day stores 1 and re-stamps the day;
        // e.g. a count of 3 stamped yesterday becomes 1.
        int count = getTodayCount(key) + 1;
        prefs().edit().putString(key + "_day", today()).putInt(key, count).apply();
    }

    /**
     * Stamps today's day along with the event under key_event; the count under key is left as it
     * is.
     */
    public static void setTodayEvent(String key, String event) {
        prefs().edit().putString(key + "_day", today()).putString(key + "_event", event).apply();
    }
}
