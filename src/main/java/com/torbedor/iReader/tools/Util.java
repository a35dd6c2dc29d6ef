/*
 * Grab-bag of static helpers used across the app: unit conversion and screen sizes, a process-wide
 * double-click guard, reflective field and method access, URL parameter building, analytics event
 * mapping, view and drawable setup, color math, date and number formatting, device checks, and
 * file and content-URI handling. Most helpers are independent; the shared pieces are the static
 * last-click time and the private helpers encode, put, toEventMap, format, formatWan and
 * systemProperty, which several public methods route through. Many helpers turn null input or a
 * caught exception into a neutral result such as null, "", false or 0 rather than throwing.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.vellelor.iReaderFree.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import common.AppUtils;
import app.readtime.ReadTimeDataSource;
import ia.BitmapUtil;
import web.Browser;

public class Util {

    private static final String TAG = "Util";
    /**
     * One day in milliseconds, 86,400,000; used for the day difference and for the age cut-off in
     * getTimeString.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final long QUICK_CLICK_INTERVAL = 500;

    /**
     * Last accepted click time for inQuickClick, shared by every caller in the process, so a click
     * in one screen can block a click in another within the interval.
     */
    private static long sLastClickTime;

    // ---------------------------------------------------------------- sizes

    private static DisplayMetrics metrics() {
        // Uses the application's resources, so the density is the app-wide one and not that of a
        // particular Context.
        return APP.getResources().getDisplayMetrics();
    }

    public static int dipToPixel(Context context, float dip) {
        return dipToPixel(context.getResources(), dip);
    }

    public static int dipToPixel(Resources resources, float dip) {
        // Truncates toward zero: 10 dip at density 1.33 gives 13.3, which becomes 13.
        return (int) (dip * resources.getDisplayMetrics().density);
    }

    public static int dipToPixel2(float dip) {
        // Adds 0.5 before truncating, so positive values round to the nearest pixel: 10 dip at
        // density 1.35 gives 13.5, which becomes 14.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2((float) dip);
    }

    public static int dipToPixel2(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixel3(Context context, float dip) {
        // Rounds up: 10 dip at density 1.33 gives 13.3, which becomes 14, so the pixel size is
        // never smaller than the exact value.
        return (int) Math.ceil(dip * context.getResources().getDisplayMetrics().density);
    }

    public static float dipToPixel4(float dip) {
        // Keeps the fractional result for drawing code that works in floats.
        return dip * metrics().density;
    }

    public static int pixelTodip(float pixel) {
        // Rounds to the nearest dip: 27 px at density 2 gives 13.5, which becomes 14.
        return (int) (pixel / metrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, so the result follows the user's font-size setting as well as screen
        // density.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPixel(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int inToPixel(Context context, float inch) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inch, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight() {
        return AppUtils.getStatusBarHeight(APP.getAppContext());
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name; the value is the configured bar height
        // whether or not a bar is currently shown, and 0 when the resource does not exist.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getBottomStatusHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // The real metrics include system decorations and the usable metrics exclude them, so the
        // difference is the space taken by a bottom bar; it is clamped so it never goes negative.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public static float calculateA2B(Point a, Point b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        // Euclidean distance worked in floats: points (0,0) and (3,4) give 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // ---------------------------------------------------------------- double-click guard

    public static boolean inQuickClick() {
        return inQuickClick(QUICK_CLICK_INTERVAL);
    }

    /**
     * Returns true when the caller should ignore this click. A blocked click does not move the
     * stored time, so the interval counts from the last accepted click: with 500 ms, clicks at
     * 1000, 1300 and 1600 give false, true and false. The first call always passes because the
     * stored time starts at 0.
     */
    public static synchronized boolean inQuickClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static synchronized void resetLastClickTime() {
        // Clearing the time lets the next click through whatever the interval.
        sLastClickTime = 0;
    }

    // ---------------------------------------------------------------- reflection

    public static Field getFieldInClass(Class<?> cls, String name) {
        // Walks from the given class up through its superclasses, so a field declared in a
        // subclass is found before one of the same name in a parent.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (RuntimeException e) {
                // A runtime failure, such as a SecurityException from setAccessible, stops the
                // search and yields null instead of trying the superclasses.
                return null;
            }
        }
        return null;
    }

    public static Object getField(Object target, String name) {
        if (target == null) {
            return null;
        }
        Field field = getFieldInClass(target.getClass(), name);
        try {
            // A null field means no class in the hierarchy declares that name; this reads only the
            // first match found by getFieldInClass.
            return field == null ? null : field.get(target);
        } catch (IllegalAccessException e) {
            LOG.e(e);
            return null;
        }
    }

    public static boolean setField(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        Field field = getFieldInClass(target.getClass(), name);
        try {
            if (field != null) {
                field.set(target, value);
                return true;
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            LOG.e(e);
        }
        return false;
    }

    public static void setFieldAllClass(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        // Unlike setField, this keeps going after a match and writes every same-named field in the
        // whole hierarchy, logging but skipping any class where the write fails.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
            } catch (NoSuchFieldException e) {
                // not in this class
            } catch (IllegalAccessException | RuntimeException e) {
                LOG.e(e);
            }
        }
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        // Matches the name and the exact parameter types, searching from the given class up
        // through its superclasses, so a subclass override is returned before the parent's method.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    public static void setFragmentManagerViewModel(Object fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Field field = getFieldInClass(fragmentManager.getClass(), "mNonConfig");
        if (field == null) {
            return;
        }
        try {
            // A new value is built only when the field is still null, using a constructor of the
            // field's declared type that takes one boolean, passed false; an existing value is
            // left as it is, and any reflective failure is logged.
            if (field.get(fragmentManager) == null) {
                java.lang.reflect.Constructor<?> constructor = field.getType().getDeclaredConstructor(boolean.class);
                constructor.setAccessible(true);
                field.set(fragmentManager, constructor.newInstance(false));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // ---------------------------------------------------------------- params and URL

    private static String encode(String value) {
        try {
            // Null becomes an empty value, and form encoding turns a space into '+'. If UTF-8 were
            // reported unsupported, the raw value would be returned unencoded.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getUrledParamStr(Map<String, String> params) {
        return getUrledParamStr(params, null);
    }

    /**
     * Only values are encoded, not keys. The firstKey entry, when present, is written first and
     * then skipped in the loop; the rest follow the map's own iteration order. For {a=1, b="x y"}
     * with firstKey b this gives "b=x+y&a=1". A null map or an empty map gives "".
     */
    public static String getUrledParamStr(Map<String, String> params, String firstKey) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        if (firstKey != null && params.containsKey(firstKey)) {
            builder.append(firstKey).append('=').append(encode(params.get(firstKey)));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (firstKey != null && firstKey.equals(entry.getKey())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    public static String getSortedParamStr(Map<String, String> params) {
        // Copying into a TreeMap orders the keys by natural string order, so the same parameters
        // always produce the same string regardless of the input map's ordering.
        return params == null ? "" : getUrledParamStr(new TreeMap<String, String>(params));
    }

    /**
     * Appends a ready-made "k=v" pair with the right separator: "a" becomes "a?k=v", "a?x=1"
     * becomes "a?x=1&k=v", and a url already ending in '?' or '&' gets the pair directly. An empty
     * or null param returns url unchanged; otherwise url must not be null.
     */
    public static String pinUrlParam(String url, String param) {
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + param;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + param : url + "&" + param;
    }

    public static String getBookChapTmpDownloadURL(int bookId, int chapterId) {
        return URL.URL_BASE + "/book/chapDownload?bid=" + bookId + "&cid=" + chapterId;
    }

    public static String getMoreJson(String from) {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null from yields "{}".
            json.put("from", from);
        } catch (JSONException e) {
            LOG.e(e);
        }
        return json.toString();
    }

    public static boolean isGoToReadDetail(String url, Activity activity, String moreJson) {
        // Only URLs containing "/book/detail" are handled here; for anything else, or without an
        // activity, false tells the caller to open the link itself.
        if (TextUtils.isEmpty(url) || activity == null || !url.contains("/book/detail")) {
            return false;
        }
        // The extra JSON is URL-encoded and added as the "more" parameter by pinUrlParam before
        // the page is opened.
        Browser.openUrl(activity, pinUrlParam(url, "more=" + encode(moreJson)), false);
        return true;
    }

    // ---------------------------------------------------------------- stats

    private static Map<String, String> toEventMap(EventMapData data) {
        // Flattens the event into string pairs. put skips null fields, so absent values leave
        // their keys out instead of storing nulls.
        Map<String, String> map = new android.support.v4.util.ArrayMap<String, String>();
        put(map, "page_type", data.page_type);
        put(map, "page_name", data.page_name);
        put(map, "page_key", data.page_key);
        put(map, "cli_res_type", data.cli_res_type);
        put(map, "cli_res_name", data.cli_res_name);
        put(map, "cli_res_id", data.cli_res_id);
        put(map, "cli_res_pos", data.cli_res_pos);
        put(map, "block_type", data.block_type);
        put(map, "block_name", data.block_name);
        put(map, "block_id", data.block_id);
        put(map, "block_pos", data.block_pos);
        put(map, "station_uid", data.station_uid);
        put(map, "biz_type", data.biz_type);
        if (data.blocks != null) {
            JSONArray blocks = new JSONArray();
            try {
                // Each exposed block and its resource list become nested JSON objects; a
                // JSONException stops the loop, but the blocks already built are still stored
                // below.
                for (ExposeBlock block : data.blocks) {
                    JSONObject blockJson = new JSONObject();
                    blockJson.put("type", block.type);
                    blockJson.put("id", block.id);
                    blockJson.put("name", block.name);
                    blockJson.put("pos", block.pos);
                    if (block.res != null) {
                        JSONArray res = new JSONArray();
                        for (BlockRes item : block.res) {
                            JSONObject resJson = new JSONObject();
                            resJson.put("type", item.type);
                            resJson.put("id", item.id);
                            resJson.put("name", item.name);
                            resJson.put("pos", item.pos);
                            res.put(resJson);
                        }
                        blockJson.put("res", res);
                    }
                    blocks.put(blockJson);
                }
            } catch (JSONException e) {
                LOG.e(e);
            }
            map.put("blocks", blocks.toString());
        }
        if (data.ext != null) {
            // The extra map is copied last, so any of its keys overwrite the standard fields of
            // the same name.
            map.putAll(data.ext);
        }
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    public static void clickEvent(EventMapData data) {
        clickEvent(data, true);
    }

    public static void clickEvent(EventMapData data, boolean sendNow) {
        if (data != null) {
            // A null event is ignored; sendNow is handed on to BEvent with no further handling
            // here.
            BEvent.clickEvent(toEventMap(data), sendNow, null);
        }
    }

    public static void showEvent(EventMapData data) {
        showEvent(data, true);
    }

    public static void showEvent(EventMapData data, boolean sendNow) {
        if (data != null) {
            BEvent.showEvent(toEventMap(data), sendNow, null);
        }
    }

    private static void trackBook(String eventName, String[] keys, String[] values) {
        JSONObject json = new JSONObject();
        try {
            // Keys and values pair up by index, so values must be at least as long as keys. putOpt
            // skips null values, so missing book fields are left out of the event; on a
            // JSONException the event is not tracked at all.
            for (int i = 0; i < keys.length; i++) {
                json.putOpt(keys[i], values[i]);
            }
        } catch (JSONException e) {
            LOG.e(e);
            return;
        }
        SensorsDataAPI.sharedInstance().track(eventName, json);
    }

    public static void bookClick2SensorData(String position, String bookId, String bookName, String authorName,
                                            String bookType, String channel, String tag, String recId, String source) {
        trackBook("bookClick",
                new String[]{"position", "book_id", "book_name", "author_name", "book_type", "channel", "tag", "rec_id",
                        "book_click_source"},
                new String[]{position, bookId, bookName, authorName, bookType, channel, tag, recId, source});
    }

    public static void bookShow2SensorData(String position, String bookId, String bookName, String authorName,
                                           String bookType, String channel, String tag, String recId, String source,
                                           String pageName, String pageKey) {
        trackBook("bookShow",
                new String[]{"position", "book_id", "book_name", "author_name", "book_type", "channel", "tag", "rec_id",
                        "book_show_source", "page_name", "page_key"},
                new String[]{position, bookId, bookName, authorName, bookType, channel, tag, recId, source, pageName,
                        pageKey});
    }

    /**
     * Copies only the known page keys whose values are non-empty; a null bundle yields an empty
     * object, never null.
     */
    public static JSONObject parserSensorPageInfo(Bundle arguments) {
        JSONObject json = new JSONObject();
        if (arguments == null) {
            return json;
        }
        String[] keys = {"page", "page_type", "page_key", "from_page", "from_page_type", "from_page_key"};
        try {
            for (String key : keys) {
                String value = arguments.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    json.put(key, value);
                }
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return json;
    }

    public static JSONObject getCurrentFragmentOrActivityPageInfo() {
        // The current fragment wins over the activity, so page info describes the innermost
        // visible page when one is known.
        Object page = APP.getCurrentFragment();
        if (page == null) {
            page = APP.getCurrActivity();
        }
        if (page == null) {
            return null;
        }
        // Each page class has its own getSensorPageInfo(), so no page class is named here
        Method method = getMethod(page.getClass(), "getSensorPageInfo");
        if (method == null) {
            return null;
        }
        try {
            Object info = method.invoke(page);
            // The method is called with no arguments; a result that is not a JSONObject, including
            // null, gives null.
            return info instanceof JSONObject ? (JSONObject) info : null;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- UI

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A zero or negative width means no stroke, so strokeColor is then ignored.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static void setRectRippleBackground(View view, int backgroundColor, int strokeWidth, int rippleColor, int radius) {
        if (view == null) {
            return;
        }
        // The stroke is drawn in the ripple color. The mask is an opaque rounded rectangle of the
        // same radius, which keeps the ripple inside the rounded shape instead of spilling to the
        // view's bounds.
        GradientDrawable content = getShapeRoundBg(strokeWidth, rippleColor, radius, backgroundColor);
        GradientDrawable mask = getShapeRoundBg(0, 0, radius, Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask));
    }

    public static void applyAlertDialogCenterMargin(View view) {
        int margin = dipToPixel2(20);
        // Adds 20 dip to the existing left and right padding, so each call adds another 20 dip per
        // side.
        view.setPadding(margin + view.getPaddingLeft(), view.getPaddingTop(), margin + view.getPaddingRight(), view.getPaddingBottom());
    }

    public static ZYDialog getZyDialog(Context context, View view) {
        return ZYDialog.newDialog(context).setContent(view).create();
    }

    public static void setActionBarBackground(View view, Activity activity) {
        if (view != null && activity != null) {
            // Copies the window's current status bar color, so it must run after that color has
            // been set.
            view.setBackgroundColor(activity.getWindow().getStatusBarColor());
        }
    }

    public static void setCursorColor(EditText editText, int color) {
        // setTextCursorDrawable only exists from Android Q on, so older versions keep their
        // default cursor.
        if (editText == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(color);
        // The cursor is 2 dip wide and as tall as the text size in pixels.
        cursor.setSize(dipToPixel2(2), (int) editText.getTextSize());
        editText.setTextCursorDrawable(cursor);
    }

    public static void limitInputLength(TextView textView, int maxLength) {
        if (textView != null) {
            // Replaces every existing input filter with a single length filter.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public static void setCover(final ImageView view, String avatar) {
        if (view == null) {
            return;
        }
        // The default image is set first so it shows while the image loads and stays if loading
        // fails or returns an unusable bitmap; errors are ignored.
        view.setImageResource(R.drawable.profile_default_avatar);
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        VolleyLoader.getInstance().get(avatar, PATH.getUsrHeadPicPath(avatar), new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The callback may arrive after the request returns; only a non-null response with
                // a valid bitmap replaces the default.
                if (response != null && !BitmapUtil.isInvalid(response.mBitmap)) {
                    view.setImageBitmap(response.mBitmap);
                }
            }
        });
    }

    public static Typeface getNumberTypeFace() {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    public static int getNotificationIconId() {
        // Reuses the application's own icon resource.
        return APP.getAppContext().getApplicationInfo().icon;
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // setTranslucent needs Android R or later, so older versions are left as they are.
            activity.setTranslucent(false);
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing manager is treated as enabled, so callers only see false when the system
        // reports notifications are off.
        return manager == null || manager.areNotificationsEnabled();
    }

    public static void checkLoginOrExecute(Activity activity, Runnable runnable) {
        // Only a real, non-guest account runs the action. Otherwise the login screen is opened by
        // class name and the action is not run, even after a later login.
        if (Account.getInstance().hasAccount() && !Account.getInstance().isGuest()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        if (activity != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.torbedor.iReader.account.Login.ui.LoginActivity"));
            activity.startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- colors

    public static int getColor(float fraction, int from, int to) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    public static int getAlphaColor(float alpha, int color) {
        // Scales the existing alpha rather than replacing it: alpha 0.5 on an opaque color gives
        // 127.
        return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Keeps only the last six characters as the RGB part and left-pads shorter input with zeros,
     * then puts alphaHex in front with no '#'. "#112233" with "80" gives "80112233", and "FFF"
     * with "80" gives "80000FFF".
     */
    public static String colorChangeAlpha(String hexColor, String alphaHex) {
        String rgb = hexColor.length() > 6 ? hexColor.substring(hexColor.length() - 6) : hexColor;
        while (rgb.length() < 6) {
            rgb = "0" + rgb;
        }
        return alphaHex + rgb;
    }

    public static int getNightColor(int color) {
        // Night mode scales each RGB channel to 60 percent with integer math and keeps alpha, so
        // 200 becomes 120.
        if (!ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return color;
        }
        return Color.argb(Color.alpha(color), Color.red(color) * 6 / 10, Color.green(color) * 6 / 10,
                Color.blue(color) * 6 / 10);
    }

    public static int getAverageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Samples a grid rather than every pixel, with the step set so the shorter side gives
        // about 50 samples: a 300 by 200 bitmap uses step 4, reading 75 by 50 pixels. Alpha is
        // ignored.
        int step = Math.max(1, Math.min(width, height) / 50);
        long r = 0;
        long g = 0;
        long b = 0;
        long count = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                count++;
            }
        }
        // White is returned when no pixel was sampled, which keeps the division below from
        // dividing by zero.
        if (count == 0) {
            return Color.WHITE;
        }
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (BitmapUtil.isInvalid(bitmap)) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as an opaque mask; SRC_IN then keeps the bitmap's
        // pixels only where the mask was drawn, which cuts the corners. The input bitmap is left
        // as it is and a new one is returned.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static double[] upperLuminanceColor(double[] lab) {
        // Works on a copy so the caller's array is unchanged; the first element is raised by 5 and
        // capped at 100.
        double[] result = lab.clone();
        result[0] = Math.min(100, result[0] + 5);
        return result;
    }

    // ---------------------------------------------------------------- time

    private static String format(String pattern, Date date) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; the default locale
        // decides month and day names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static long getServerTimeOrPhoneTime() {
        return DATE.getFixedTimeStamp();
    }

    public static int getCurrDate() {
        return DATE.currDate();
    }

    public static boolean isToday(int day) {
        return day == getCurrDate();
    }

    public static boolean isToday(long time) {
        return DATE.isSameDayOfMillis(time, System.currentTimeMillis());
    }

    public static String getTempStr(long time) {
        return DATE.getDateYMD(time);
    }

    public static String getDateStr(Date date) {
        return DATE.getDateYMD(date.getTime());
    }

    public static String getTimeFormatStr(Date date, String pattern) {
        return format(pattern, date);
    }

    public static long dateDiff(long time1, long time2) {
        // Both times are first moved to their day begin, so only calendar days count; rounding
        // rather than truncating keeps a span that is not an exact multiple of 24 hours from
        // losing a day. The result is positive when time1 is on a later day than time2.
        return Math.round((DATE.getDayBegin(time1) - DATE.getDayBegin(time2)) / (double) DAY_MILLIS);
    }

    public static long getDiffInDays(long time) {
        return dateDiff(System.currentTimeMillis(), time);
    }

    public static long getTimePassed(long time) {
        // Negative when time lies in the future.
        return System.currentTimeMillis() - time;
    }

    /**
     * Under a minute gives a fixed string, under an hour whole minutes, under a day whole hours,
     * all floored: 150,000 ms gives 2 minutes. Older times show the date of time itself, not of
     * timePassed. A negative timePassed falls into the first case.
     */
    public static String getTimeString(long timePassed, long time) {
        if (timePassed < 60 * 1000) {
            return "刚刚";
        }
        if (timePassed < 60 * 60 * 1000) {
            return timePassed / (60 * 1000) + "分钟前";
        }
        if (timePassed < DAY_MILLIS) {
            return timePassed / (60 * 60 * 1000) + "小时前";
        }
        return DATE.getDateYMD(time);
    }

    public static int getTodayReadingTime() {
        return ReadTimeDataSource.getInstance().getReadTimeBean().getCurReadTotalTime();
    }

    // ---------------------------------------------------------------- numbers and strings

    private static String formatWan(long number) {
        // Numbers below 10,000 are printed as is. Larger ones are divided by 10,000, printed with
        // one decimal in the US locale so the separator is always a dot, with a trailing ".0"
        // dropped before the suffix: 12,345 gives "1.2" and 20,000 gives "2". 19,999 formats as
        // "2.0" and so also gives "2".
        if (number < 10000) {
            return String.valueOf(number);
        }
        String value = String.format(Locale.US, "%.1f", number / 10000.0);
        if (value.endsWith(".0")) {
            value = value.substring(0, value.length() - 2);
        }
        return value + "万";
    }

    public static String formatNumberNew(int number) {
        return formatWan(number);
    }

    public static String getFormatNum(int number) {
        return formatWan(number);
    }

    public static String intChange2Str(int number) {
        return formatWan(number);
    }

    public static int getIntValue(String value) {
        try {
            // Spaces around the number are trimmed; null input or text that is not an int becomes
            // 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isPhoneNumber(String number) {
        // The whole string must be exactly 11 digits starting with 1.
        return number != null && number.matches("1\\d{10}");
    }

    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // Only a JSON object counts; an array such as "[1]" returns false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isHtmlSource(String text) {
        // A case-insensitive substring test, so "<HTML" and "<html lang" both match anywhere in
        // the text.
        return text != null && text.toLowerCase(Locale.US).contains("<html");
    }

    public static String getLegalFileName(String name) {
        // Replaces backslash, slash, colon, star, question mark, double quote, angle brackets,
        // pipe, CR and LF with an underscore; null gives "".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_");
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with 0x0F, so running the result through this method again gives
            // back the input: 'A' (0x41) becomes 'N' (0x4E) and back.
            chars[i] = (char) (chars[i] ^ 0x0F);
        }
        return new String(chars);
    }

    /**
     * Returns the items of b that are not in a, compared with equals, in b's order and keeping
     * duplicates from b; a null a returns all of b, a null b an empty list.
     */
    public static <T> ArrayList<T> getDifferent(List<T> a, List<T> b) {
        ArrayList<T> result = new ArrayList<T>();
        if (b == null) {
            return result;
        }
        for (T item : b) {
            if (a == null || !a.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> T[] concat(T[] first, T[] second) {
        if (first == null) {
            // When one side is null the other array itself is returned, not a copy.
            return second;
        }
        if (second == null) {
            return first;
        }
        // The result has the runtime element type of first, so every element of second must be
        // storable in it.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    // ---------------------------------------------------------------- device and OS

    private static String systemProperty(String key) {
        try {
            // The system properties class is reached by reflection; any failure, including a
            // missing class or method, yields "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMIUI() {
        // True only when this system property exists and is non-empty.
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        // A case-insensitive test on the display build string.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
    }

    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAboveAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isNetWorkAvailable(Context context) {
        // The context is not used; the check is delegated to NetworkUtil.
        return NetworkUtil.isNetworkAvailable();
    }

    public static void changeProtectEyesMIUILocal(boolean on) {
        ConfigMgr.getInstance().getReadConfig().changeProtectEyes(on);
        // the screen filter lays its layer while 护眼 is on, and takes it away when it is off
        ScreenFilterService.startService(APP.getAppContext());
    }

    public static PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
        try {
            // Flags 0 asks for basic package info only; a package that is not installed gives
            // null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static int getJNIKeyEventCode(KeyEvent event) {
        return event.getKeyCode();
    }

    public static int getJNIKeyEventAction(KeyEvent event) {
        return event.getAction();
    }

    public static int getJNIMotionEventAction(MotionEvent event) {
        // getActionMasked removes the pointer index bits, so a second finger touching down comes
        // back as ACTION_POINTER_DOWN whatever its index.
        return event.getActionMasked();
    }

    // ---------------------------------------------------------------- files

    public static void close(Cursor cursor) {
        // Does nothing for a null or already closed cursor, so it can be called from finally
        // blocks without checks.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static String readString(String path) {
        return FILE.read(path);
    }

    public static boolean getSDCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true after showing a message when external storage is not mounted, telling the
     * caller to stop.
     */
    public static boolean toastSdcard() {
        if (getSDCardState()) {
            return false;
        }
        APP.showToast(R.string.no_sdcard);
        return true;
    }

    public static String testWriteFile() {
        File file = new File(PATH.getCacheDir(), "write_test.tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writing a single byte is enough to prove the cache directory accepts writes; the
            // file is deleted in finally whether the write worked or not.
            out.write(1);
            return "write ok";
        } catch (IOException e) {
            return "write fail: " + e.getMessage();
        } finally {
            FILE.close(out);
            file.delete();
        }
    }

    public static boolean saveGzipData(String path, String data) {
        GZIPOutputStream out = null;
        try {
            File file = new File(path);
            // Parent directories are created first so a path under a new folder does not fail on
            // open; the text is stored as UTF-8.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new GZIPOutputStream(new FileOutputStream(file));
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            // A gzip stream writes its trailer only when it is finished or closed, so the finally
            // block that hands it to FILE.close is part of producing a complete file.
            FILE.close(out);
        }
    }

    public static String readGzipData(String path) {
        // A missing file gives null, the same as a read error, so null does not tell the two
        // apart.
        if (!FILE.isExist(path)) {
            return null;
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new FileInputStream(path));
            return new String(FILE.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }

    public static String parseUriFile(Activity activity, Uri uri) {
        Cursor cursor = null;
        try {
            // Asks the provider for the legacy "_data" path column; null comes back when there is
            // no row, the provider has no such column, or the query throws.
            cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            LOG.e(e);
        } finally {
            close(cursor);
        }
        return null;
    }

    public static String parseUriByFileProviderRoot(Uri uri) {
        String path = uri.getPath();
        if (path == null || !path.startsWith("/root/")) {
            return null;
        }
        // Only paths under "/root/" are accepted; that prefix is cut off and the rest is used only
        // if the file exists, so "/root/storage/a.txt" gives "/storage/a.txt".
        String filePath = path.substring("/root".length());
        return new File(filePath).exists() ? filePath : null;
    }

    public static String parseInternalPath(Uri uri) {
        String path = uri.getPath();
        String filesDir = APP.getAppContext().getFilesDir().getAbsolutePath();
        // The files directory may appear anywhere in the URI path, and everything before it is
        // dropped: "/x/data/user/0/pkg/files/b.txt" with files dir "/data/user/0/pkg/files" gives
        // "/data/user/0/pkg/files/b.txt".
        int index = path == null ? -1 : path.indexOf(filesDir);
        return index < 0 ? null : path.substring(index);
    }

    public static String parseAndCopyUriFile(Activity activity, Uri uri, String dir) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LOG.e(e);
        } finally {
            close(cursor);
        }
        // The provider's display name is preferred; the URI's last path segment is the fallback,
        // and with neither there is nothing to name the copy, so null is returned.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // dir is joined directly with no separator, so it must end with one; only the last name
        // part is kept, with illegal characters replaced.
        String target = dir + getLegalFileName(new File(name).getName());
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // A null stream or a negative copy result both count as failure; on success the target
            // path is returned.
            if (in == null || FILE.copy(in, target) < 0) {
                return null;
            }
            return target;
        } catch (IOException | RuntimeException e) {
            LOG.e(e);
            return null;
        }
    }
}
