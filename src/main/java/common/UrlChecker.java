/*
 * Helpers for URL strings. A case-insensitive http or https prefix check backs both isWebUrl and
 * isAllowed. handleExternalUrl, shouldIntercept and handleSpecialUrl all delegate to
 * handleDeepLink, which opens a non-http URL in an external activity when one resolves.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class UrlChecker {

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isAllowed(String url) {
        return isHttpUrl(url);
    }

    public static boolean isSameUrl(String url, String other) {
        // Ignores a trailing #/ and one trailing slash, so "a.com/#/" becomes "a.com/", then
        // "a.com", and equals "a.com". Two nulls compare equal.
        return TextUtils.equals(trimEnd(url), trimEnd(other));
    }

    private static String trimEnd(String url) {
        if (url == null) {
            return null;
        }
        // #/ is stripped before the slash, so both can go in one call, but only a single plain
        // slash is removed: "x//" becomes "x/".
        if (url.endsWith("#/")) {
            url = url.substring(0, url.length() - 2);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static boolean handleDeepLink(Context context, String url) {
        // http and https URLs are never launched here and return false; only other schemes are
        // tried.
        if (context == null || TextUtils.isEmpty(url) || isHttpUrl(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returns false when no activity resolves the URI, instead of letting startActivity
            // throw.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean handleExternalUrl(Context context, String url) {
        return handleDeepLink(context, url);
    }

    public static boolean shouldIntercept(Context context, String url) {
        return handleDeepLink(context, url);
    }

    public static boolean handleSpecialUrl(Context context, String url) {
        return handleDeepLink(context, url);
    }
}
