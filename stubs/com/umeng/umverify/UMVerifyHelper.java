// Stand-in for the Umeng one-tap sign-in SDK (carrier number verification): a token request asks
// the verification service (the app's local server, at the address the system property
// ireader.server.url names) for a token of the device's phone number and answers it through the
// caller's token listener, as if the user confirmed the number on the SDK's auth page, which is
// never shown; without a phone number (no SIM, or no permission to read it) or without an answer
// it says one-tap sign-in is not available.
package com.umeng.umverify;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    public static final String CODE_UNAVAILABLE = "600008";

    private UMTokenResultListener tokenListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String id, UMAuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void getLoginToken(final Context context, final int timeout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = requestToken(context, timeout);
                UMTokenResultListener listener = tokenListener;
                if (listener == null) {
                    return;
                }
                if (token.isEmpty()) {
                    listener.onTokenFailed("{\"code\":\"" + CODE_UNAVAILABLE + "\",\"msg\":\"one-tap sign-in not available\"}");
                } else {
                    listener.onTokenSuccess("{\"code\":\"600000\",\"token\":\"" + token + "\"}");
                }
            }
        }, "umverify").start();
    }

    private static String requestToken(Context context, int timeout) {
        try {
            String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if (phone == null || phone.isEmpty()) {
                return "";
            }
            String base = System.getProperty("ireader.server.url", "http://127.0.0.1:18080");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/umverify/token").openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(("phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8")).optString("token", "");
        } catch (Exception e) {
            // SecurityException without the phone permission, or no answer
            return "";
        }
    }

    public String getVerifyId(Context context) {
        return "";
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
