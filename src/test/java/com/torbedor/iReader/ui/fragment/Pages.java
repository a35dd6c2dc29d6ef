/*
 * Shared helpers for Robolectric tests: they start the local server, post forms to it, sign in,
 * wait on the main looper, search a view tree and tap views. send, submit and signIn all end in
 * fetch, which posts a URL-encoded body over HttpURLConnection and returns the reply as UTF-8
 * text. signIn then stores the server's answer in Account. until and tap run work the app posted
 * to the paused main looper, so results from background work become visible to the test.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AccountPart;
import server.LocalServer;

public final class Pages {

    private Pages() {
    }

    /**
     * A server URL already given as a system property is kept; otherwise the default is set before
     * LocalServer starts.
     */
    public static void startServer() {
        if (System.getProperty(LocalServer.PROPERTY_SERVER_URL) == null) {
            System.setProperty(LocalServer.PROPERTY_SERVER_URL, LocalServer.DEFAULT_SERVER_URL);
        }
        LocalServer.start();
    }

    /**
     * form holds name, value, name, value in turn; for example, send(p, "phone", "1") posts
     * "phone=1". Only values are URL-encoded, and names go out as given.
     */
    public static String send(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return fetch(LocalServer.baseUrl() + path, body.toString());
    }

    // what a web view shows for a URL, loaded with the form it posts (empty for a plain load)
    public static String fetch(String url, String form) throws Exception {
        // setDoOutput turns the request into a POST, even for an empty form, and the body is
        // written and closed before the reply is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to end of stream in 4096-byte chunks, then decodes the whole reply once, so
        // multi-byte characters split across chunks stay intact.
        for (int n; (n = in.read(buffer)) != -1; ) {
            answer.write(buffer, 0, n);
        }
        in.close();
        return answer.toString("UTF-8");
    }

    // a tap on a page's form button, as the web view sends it: the form's hidden fields and the button's
    public static String submit(String page, String button) throws Exception {
        // Takes the first post form; the pattern needs exactly this attribute order, and
        // assertTrue fails the test when no form matches.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">(.*?)</form>").matcher(page);
        assertTrue(form.find());
        StringBuilder body = new StringBuilder();
        // One pattern alternates between hidden inputs (groups 1 and 2) and the button carrying
        // the wanted value (group 3), so fields are collected in page order.
        Matcher field = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">"
                + "|<button name=\"([^\"]+)\" value=\"" + button + "\">").matcher(form.group(2));
        while (field.find()) {
            String name = field.group(1) != null ? field.group(1) : field.group(3);
            // Entities are undone with &amp; last, so "&amp;lt;" becomes "&lt;" and not "<".
            String value = field.group(1) != null ? field.group(2).replace("&quot;", "\"").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&") : button;
            body.append(body.length() > 0 ? "&" : "").append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // The form's action is a path joined to the server's base URL.
        return fetch(LocalServer.baseUrl() + form.group(1), body.toString());
    }

    /**
     * Asks for a code, reads back the code the server holds for that phone, and logs in with it.
     * It stores the user name, rgt, token and phone in Account and returns the user name.
     */
    public static String signIn(String phone) throws Exception {
        send(AccountPart.PCODE, "phone", phone);
        JSONObject user = new JSONObject(send(AccountPart.LOGIN_PHONE, "type", "Phone", "phone", phone,
                "pcode", AccountPart.current().codeOf(phone))).getJSONObject("body");
        Account.getInstance().updateAccount(null, user.getString("userName"), user.getString("rgt"), "",
                user.getString("token"), phone, null);
        return user.getString("userName");
    }

    // Waits for the test's own result (a text, a view, what the server received), running what the
    // app posted to the main thread; 30 s is generous on a loaded machine.
    public static void until(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 30 s. Each pass first runs the main looper's pending tasks,
        // so answers the app posts from background work are handled before the check. An exception
        // from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("the screen never showed what was awaited");
    }

    /**
     * Depth-first search in pre-order that returns the first TextView whose text equals the given
     * string exactly, or null.
     */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns root itself if it has the type; otherwise returns the first match found depth-first,
     * or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // a start after the reading-preference picker was gone through
    public static ActivityBookShelf startShelf() {
        // The version key is written before the activity is built, so setup reads it.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        return Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    }

    // a tap on an entry of the shelf's current tab; the page on top afterwards
    public static BaseFragment tap(ActivityBookShelf shelf, String text) {
        tap(shelf.mMainTabFragment.getCurrentItemFragment().getView(), text);
        // Returns whatever page is on top of the cover stack after the click, which may be the
        // same page if the tap opened nothing.
        return shelf.getCoverFragmentManager().getTopFragment();
    }

    public static void tap(View page, String text) {
        Util.resetLastClickTime();
        View entry = findText(page, text);
        // Climbs from the matched text to the nearest ancestor that has a click listener; the text
        // has to be present in the page.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        // Runs what the click posted to the main looper before returning.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Exact 1080x1920 measure and layout, so children get sizes and positions without a real
     * window.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
