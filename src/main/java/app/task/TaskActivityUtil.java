/*
 * Starts the library's screens from any context with intents that carry a target URL, a nav
 * setting and task parameters as extras. Each launcher adds FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when the context is not an Activity. Each one also logs a RuntimeException, such as a
 * missing activity, instead of throwing it. The Default variants only fix the nav extra to one of
 * NavBarLayout's values. The search launcher alone uses an implicit search intent limited to this
 * app's package.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import util.Logger;

import com.quadalio.tasklibrary.news.NewsWebViewActivity;
import com.quadalio.tasklibrary.task.CommonActivity;
import com.quadalio.tasklibrary.task.FeedbackActivity;
import com.quadalio.tasklibrary.util.NavBarLayout;
import com.quadalio.tasklibrary.xianwan.XianWanTaskActivity;

public class TaskActivityUtil {

    /**
     * The only extra is url, and startActivity runs only for a non-null context.
     */
    public static void startFeedbackActivity(Context context, String targetUrl) {
        if (Logger.isDebug()) {
            Logger.d("AGS.TaskActivityUtil", "startFeedbackActivity, url="+ targetUrl);
        }

        try {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", targetUrl);
            if (null != context) {
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            Logger.e("AGS.TaskActivityUtil","startActivity: " + e.toString());
        }
    }

    /**
     * Passes NavBarLayout.navTitleConfig as the nav extra.
     */
    public static void startDefaultNewsActivity(Context context, String targetUrl, String taskParams) {
        startNewsActivity(context, targetUrl, taskParams, NavBarLayout.navTitleConfig);
    }

    /**
     * Puts url, nav and task_params, the same three keys the news and XianWan launchers use.
     */
    public static void startCommonActivity(Context context, String targetUrl, String navPath, String taskParams) {
        if (Logger.isDebug()) {
            Logger.d("AGS.TaskActivityUtil", "startCommonActivity, url="+ targetUrl+"; nav="+navPath+"; params="+taskParams);
        }

        try {
            Intent intent = new Intent(context, CommonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", targetUrl);
            intent.putExtra("nav", navPath);
            intent.putExtra("task_params", taskParams);
            if (null != context) {
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            Logger.e("AGS.TaskActivityUtil","startActivity: " + e.toString());
        }
    }

    public static void startSearchActivity(Context context, String taskId, String traceId, String taskParams, String navPath) {
        if (Logger.isDebug()) {
            Logger.i("AGS.TaskActivityUtil", "startSearchActivity");
        }

        try {
            Uri.Builder uriBuilder = Uri.parse("aggregatesearch://keyword").buildUpon();
            uriBuilder.appendQueryParameter("pid", taskId);
            uriBuilder.appendQueryParameter("uid", traceId);
            Uri uri = uriBuilder.build();
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Here the task parameters travel under js_string rather than task_params as in the
            // other launchers.
            intent.putExtra("js_string", taskParams);
            intent.putExtra("nav", navPath);
            // the search page loads the task's link
            intent.putExtra("url", new GuideParams(taskParams).linkHref);
            intent.setData(uri);
            // Limiting the intent to this package keeps ACTION_SEARCH from resolving to other
            // apps. A null context throws NullPointerException here, and the catch below logs it.
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.e("AGS.TaskActivityUtil", "openSearchActivity: " + e.toString());
        }
    }

    /**
     * Uses NavBarLayout.navOnlyConfig for the nav extra.
     */
    public static void startSearchActivityDefault(Context context, String taskId, String traceId, String taskParams) {
        startSearchActivity(context, taskId, traceId, taskParams, NavBarLayout.navOnlyConfig);
    }

    /**
     * Uses the same nav value as the search default.
     */
    public static void startXianWanActivityDefault(Context context, String targetUrl, String path) {
        startXianWanActivity(context, targetUrl, path, NavBarLayout.navOnlyConfig);
    }


    /**
     * Puts the same three extras as startCommonActivity but targets NewsWebViewActivity, and logs
     * at info level instead of debug.
     */
    public static void startNewsActivity(Context context, String targetUrl, String taskParams, String navPath) {
        if (Logger.isDebug()) {
            Logger.i("AGS.TaskActivityUtil", "startNewsActivity, url="+ targetUrl +"; params="+taskParams + "; nav="+navPath);
        }

        try {
            Intent intent = new Intent(context, NewsWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("task_params", taskParams);
            intent.putExtra("nav", navPath);
            intent.putExtra("url", targetUrl);
            if (null != context) {
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            Logger.e("AGS.TaskActivityUtil","startNewsActivity: " + e.toString());
        }
    }

    /**
     * The path argument is stored under task_params, in the slot where the other launchers put
     * task parameters.
     */
    public static void startXianWanActivity(Context context, String targetUrl, String path, String navPath) {
        if (Logger.isDebug()) {
            Logger.d("AGS.TaskActivityUtil", "startXianWanActivity, url="+ targetUrl +"; params="+path + "; nav="+ navPath);
        }

        try {
            Intent intent = new Intent(context, XianWanTaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", targetUrl);
            intent.putExtra("nav", navPath);
            intent.putExtra("task_params", path);
            if (null != context) {
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            Logger.e("AGS.TaskActivityUtil","startActivity: " + e.toString());
        }
    }

}
