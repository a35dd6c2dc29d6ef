package com.torbedor.iReader.online.ui.booklist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import server.LocalServer;

/**
 * What the book-list tests share: the local server, emptied, with the signed-in reader "reader1";
 * what the server was sent before the screen opens; and waiting for the server's answers.
 */
final class BookListServer {

    static final String READER = "reader1";

    private BookListServer() {
    }

    static void start() {
        if (System.getProperty(LocalServer.PROPERTY_SERVER_URL) == null) {
            System.setProperty(LocalServer.PROPERTY_SERVER_URL, LocalServer.DEFAULT_SERVER_URL);
        }
        LocalServer.start();
        LocalServer.reset();
        Account.getInstance().updateAccount(null, READER, null, READER, null, null, null);
    }

    /** Posts the form "k1", "v1", "k2", "v2"... to path, as the app does; returns the answer. */
    static String send(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            answer.write(buffer, 0, n);
        }
        in.close();
        return answer.toString("UTF-8");
    }

    /** A list of user's own with the books bookIds (comma separated); returns its id. */
    static String createList(String user, String name, String bookIds) throws Exception {
        String answer = send("/booklist/create", "user_name", user, "type", "1", "name", name, "book_ids", bookIds);
        return String.valueOf(new org.json.JSONObject(answer).getJSONObject("body").getInt("id"));
    }

    /** Runs the main thread until condition holds, while the server's answers come in. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the screen never showed what the server answered");
    }
}
