/*
 * Routes URL opens from many overloads into two paths: openUrl with a Bundle shows the page inside
 * the app through BookOpener, and openLink hands it to an external viewer with ACTION_VIEW. Most
 * overloads drop their from or requestCode argument and differ only in the bookshelf flag and
 * whether the current activity is finished afterwards. When no activity is given, APP's current
 * one is used, and if there is none the URL goes to the external path.
 */
package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import e8.BookOpener;

public class Browser {

    /**
     * The needStartBookShelf flag travels to the opened page under this key.
     */
    private static final String KEY_IS_NEED_START_BOOKSHELF = "isNeedStartBookshelf";

    public static void open(Activity activity, String url, boolean needStartBookShelf) {
        openUrl(activity, url, needStartBookShelf, (Bundle) null);
    }

    public static void open(Activity activity, String url, boolean needStartBookShelf, boolean finishCurrent) {
        openUrl(activity, url, needStartBookShelf, finishCurrent);
    }

    /**
     * from is not forwarded, and the page opens with the bookshelf flag false.
     */
    public static void open(Activity activity, String url, String from) {
        openUrl(activity, url, false, (Bundle) null);
    }

    public static void open(String url, String from) {
        openUrl(url);
    }

    public static void openInActivity(Activity activity, String url, String from) {
        openUrl(activity, url, false, (Bundle) null);
    }

    public static void openUrl(String url) {
        // APP's current activity may be null, and then the URL goes to the external viewer.
        openUrl(APP.getCurrActivity(), url, false, (Bundle) null);
    }

    public static void openUrl(Activity activity, String url, boolean needStartBookShelf) {
        openUrl(activity, url, needStartBookShelf, (Bundle) null);
    }

    public static void openWeb(Activity activity, String url, boolean needStartBookShelf) {
        openUrl(activity, url, needStartBookShelf, (Bundle) null);
    }

    public static void openWithOptions(Activity activity, String url, boolean needStartBookShelf, boolean finishCurrent) {
        openUrl(activity, url, needStartBookShelf, finishCurrent);
    }

    public static void openWebPage(Activity activity, String url, boolean needStartBookShelf, boolean finishCurrent, int requestCode) {
        openUrl(activity, url, needStartBookShelf, finishCurrent);
    }

    public static void openUrl(Activity activity, String url, boolean needStartBookShelf, boolean finishCurrent) {
        // The page is started before finishing, so the caller's activity closes only after the
        // open was attempted; it is finished even when url is empty and nothing opened.
        openUrl(activity, url, needStartBookShelf, (Bundle) null);
        if (finishCurrent && activity != null) {
            activity.finish();
        }
    }

    public static void openUrl(Activity activity, String url, boolean needStartBookShelf, Bundle args) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url)) return;
        if (activity == null) activity = APP.getCurrActivity();
        if (activity == null) {
            openBrowser(url, "");
            return;
        }
        // Copies args so adding the flag never changes the caller's bundle.
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        bundle.putBoolean(KEY_IS_NEED_START_BOOKSHELF, needStartBookShelf);
        BookOpener.startFragment(activity, url, bundle);
    }

    public static void openLink(Activity activity, String url, boolean newTask) {
        // Without an activity the application context is used, which needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask || activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app can handle the URI, startActivity throws; the error is logged and the open
        // is dropped.
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LOG.E("Browser", "no browser for " + url, e);
        }
    }

    public static void openBrowser(String url, String from) {
        // from is ignored; newTask false still gets the new-task flag when no activity is current.
        openLink(APP.getCurrActivity(), url, false);
    }
}
