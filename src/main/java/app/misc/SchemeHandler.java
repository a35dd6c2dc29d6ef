/*
 * Turns a deep-link Uri with the matching scheme into an Intent that opens the bookshelf activity
 * on a chosen tab. canHandle gates handle by checking the scheme and mapping the "tab" query
 * parameter through getTabPosition. handle then passes the tab index, the cold-start flag and an
 * optional action to the activity.
 */
package app.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

public class SchemeHandler {
    public static final String SCHEME = "djireadertf";

    public static boolean isSupported(String scheme) {
        return SCHEME.equalsIgnoreCase(scheme);
    }

    public static boolean canHandle(Uri uri) {
        return uri != null && isSupported(uri.getScheme()) && getTabPosition(uri) >= 0;
    }

    public static int getTabPosition(Uri uri) {
        String tab;
        try {
            tab = uri.getQueryParameter("tab");
        } catch (Exception e) {
            return -1;
        }
        if ("bookshelf".equals(tab)) {
            return 0;
        } else if ("bookstore".equals(tab)) {
            return 1;
        } else if ("welfare".equals(tab)) {
            return 2;
        } else if ("mine".equals(tab)) {
            // No tab value maps to 3; "mine" maps straight to 4.
            return 4;
        }
        // A missing or unrecognised tab, including null, gives -1, which makes canHandle return
        // false.
        return -1;
    }

    public static void handle(Uri uri, boolean coldStart) {
        if (!canHandle(uri)) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        // Uses the activity in front as the context if there is one, otherwise the application
        // context.
        Intent intent = new Intent(activity != null ? activity : APP.getAppContext(), ActivityBookShelf.class);
        intent.putExtra("navPosition", getTabPosition(uri));
        intent.putExtra("fromScheme", coldStart);
        String action = uri.getQueryParameter("action");
        // refName is forwarded only together with a non-empty action.
        if (!TextUtils.isEmpty(action)) {
            intent.putExtra("param_welfare_page_widget_do_task", action);
            intent.putExtra("refName", uri.getQueryParameter("refName"));
        }
        if (activity == null) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APP.getAppContext().startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
