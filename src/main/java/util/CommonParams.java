/*
 * Keeps a token fetched from a tokens endpoint and builds request headers from it. refreshJwt
 * posts pid and uid as JSON and stores the returned "token" field when it is non-empty. getJwt and
 * get fetch a token only when none is stored yet, and buildHeaders adds pid, uid and an
 * Authorization value made of a scheme and the token.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.quadalio.tasklibrary.main.AggregateTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.task.StatsConfig;

public class CommonParams {

    public static Context sContext;
    public static String sJwt;

    public static void setContext(Context context) {
        // Stores the application context, so the static field does not hold a shorter-lived
        // component such as an Activity.
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Synchronized on the class, so concurrent refreshes run one after another. A failed request
     * or an empty token leaves the previous token in place.
     */
    public static synchronized String refreshJwt(Context context) {
        try {
            JSONObject body = new JSONObject();
            body.put("pid", AggregateTask.sPid);
            body.put("uid", AggregateTask.sUid);
            String ret = HttpClient.post(context, new URL(StatsConfig.tokensUrl), null, body.toString());
            // A failed post yields null, which unwrap turns into "". Parsing "" throws
            // JSONException, and that is caught below.
            String token = new JSONObject(HttpClient.unwrap(ret)).optString("token");
            if (!TextUtils.isEmpty(token)) {
                sJwt = token;
            }
        } catch (JSONException | MalformedURLException e) {
            Logger.e("AGS.CommonParams", "refreshJwt: " + e);
        }
        return sJwt;
    }

    public static String getJwt() {
        if (sJwt == null && sContext != null) {
            refreshJwt(sContext);
        }
        return sJwt;
    }

    public static String get(Context context, String scheme) {
        if (sJwt == null) {
            refreshJwt(context);
        }
        // For example, scheme "Bearer" with token "abc" gives "Bearer abc". The result is null
        // when no token could be obtained.
        return sJwt == null ? null : scheme + " " + sJwt;
    }

    public static Map<String, String> buildHeaders(Context context, String auth) {
        Map<String, String> headers = new HashMap<>();
        if (AggregateTask.sPid != null) {
            headers.put("pid", AggregateTask.sPid);
        }
        if (AggregateTask.sUid != null) {
            headers.put("uid", AggregateTask.sUid);
        }
        // Never refreshes: Authorization is added only when a scheme is given and a token is
        // already stored.
        if (!TextUtils.isEmpty(auth) && sJwt != null) {
            headers.put("Authorization", auth + " " + sJwt);
        }
        return headers;
    }

    public static Map<String, String> getParams(Context context) {
        return buildHeaders(context, "JWT");
    }
}
