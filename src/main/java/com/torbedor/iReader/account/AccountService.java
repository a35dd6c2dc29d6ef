/*
 * Lets another app ask for authorization through a bound Messenger. Each MSG_AUTH request opens
 * AuthorActivity and blocks the service's worker thread on authLock until it is notified or five
 * minutes pass. The thread then reads the shared authResult and authTokens. The reply carries the
 * result and, when a token exists for the app id, its auth code, user name and error code.
 */
package com.torbedor.iReader.account;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torbedor.iReader.account.Login.ui.AuthorActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountService extends Service {

    public static final int MSG_AUTH = 1;
    public static final String KEY_RESULT = "result";
    public static final String KEY_AUTH_CODE = "authCode";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_ERROR_CODE = "errorCode";
    /**
     * 5 * 60 * 1000 = 300000 ms, the longest a request waits for the activity.
     */
    private static final long AUTH_TIMEOUT_MS = 5 * 60 * 1000;

    /**
     * Static state shared with whatever completes the authorization; authorize reads authResult
     * after waking, whether by notify or by timeout.
     */
    public static final Object authLock = new Object();
    public static boolean authResult;
    public static final Map<String, AuthToken> authTokens = new ConcurrentHashMap<>();

    private HandlerThread mThread;
    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread("AccountService");
        mThread.start();
        // A single worker thread handles requests one at a time, so a second request waits until
        // the first has replied or timed out.
        mMessenger = new Messenger(new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_AUTH) {
                    authorize(msg.getData(), msg.replyTo);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mThread.quit();
        super.onDestroy();
    }

    private void authorize(Bundle request, Messenger replyTo) {
        String appId = request.getString(AuthorActivity.EXTRA_APP_ID);
        Intent intent = new Intent(this, AuthorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(request);
        boolean result;
        synchronized (authLock) {
            // Reset before the activity starts, so an earlier result or token for the same app
            // cannot be mistaken for this one.
            authResult = false;
            if (appId != null) {
                authTokens.remove(appId);
            }
            // Started while the lock is held. A notifier must take the same lock, so it cannot
            // notify before wait has begun, and the wake-up cannot be lost.
            startActivity(intent);
            try {
                authLock.wait(AUTH_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the result is still read and sent.
                Thread.currentThread().interrupt();
            }
            result = authResult;
        }
        if (replyTo == null) {
            return;
        }
        Bundle answer = new Bundle();
        answer.putBoolean(KEY_RESULT, result);
        // On a timeout with nothing set, the reply has result false and no token fields.
        AuthToken token = appId == null ? null : authTokens.get(appId);
        if (token != null) {
            answer.putString(KEY_AUTH_CODE, token.getAuthCode());
            answer.putString(KEY_USER_NAME, token.getUserName());
            answer.putInt(KEY_ERROR_CODE, token.getErrorCode());
        }
        Message reply = Message.obtain(null, MSG_AUTH);
        reply.setData(answer);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            // the asking app is gone
        }
    }
}
