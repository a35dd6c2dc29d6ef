/*
 * Lets the user grant an outside app, named by package name, app ID and signature extras, access
 * to the logged-in account, and reports the outcome to AccountService. onCreate checks the extras,
 * posts a timeout message, then either shows the app and user info or opens LoginActivity first;
 * showAppInfo then starts an auth-code request. Progress is kept as bits in finishFlags, and once
 * the consent bit (button click) and the auth-done bit are both set, finishAuth(true) runs. Cancel
 * and error paths put a negative code on authToken and call finishAuth(false).
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

import auth.AuthCodeFetcher;
import auth.LoginCallback;
import auth.AuthRequester;

public class AuthorActivity extends ActivityBase {

    /**
     * Bit values that addFlags ORs into finishFlags; requestAuthCode also tests them against the
     * authFlag extra.
     */
    public static final int FLAG_NONE = 0x0;
    public static final int FLAG_PACKAGE_CHECKED = 0x1;
    public static final int FLAG_LOGIN_CHECKED = 0x4;
    public static final int FLAG_AUTH_DONE = 0x2;

    /**
     * Equals 0x6, so completion needs only the click bit (0x4) and the auth-done bit (0x2); the
     * 0x1 bit set by the timeout does not count. Example: a click gives 0x4, a finished request
     * makes it 0x6, and finishAuth(true) runs.
     */
    public static final int FLAG_COMPLETE = FLAG_LOGIN_CHECKED | FLAG_AUTH_DONE;

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_PACKAGE_SIGN = "packageSign";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SHOW_LOGIN = "showLogin";
    public static final String EXTRA_AUTH_FLAG = "authFlag";
    public static final String TING_READER_PACKAGE = "com.torbedor.tingreader";
    public static final String EMPTY_STRING = "";

    /**
     * Message code of the delayed message posted in onCreate; the handler turns it into the
     * package-checked bit after TIMEOUT_DELAY_MS.
     */
    public static final int MSG_TIMEOUT = (24 << 13);
    public static final int TIMEOUT_DELAY_MS = 3000;
    /**
     * Error code that makes onComplete open login again instead of marking the request done.
     */
    public static final int AUTH_CODE_REJECTED = 6;

    public AuthToken authToken;

    public AvatartFrameView avatarView;
    public TextView nickView;
    public TextView appNameView;
    public ImageView readerIcon;
    public ImageView appIconView;
    public Button submitButton;

    /**
     * Progress bits; they are only ever added through addFlags, never cleared.
     */
    public int finishFlags;

    public String appId;
    public String packageSign;
    public String packageName;
    public int authFlag;

    /**
     * Set by showAppInfo just before the request starts; onComplete requires it before it may
     * relaunch login on a rejected code.
     */
    public boolean infoLoaded;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                addFlags(FLAG_PACKAGE_CHECKED);
            }
        }

    };


    /**
     * Writes the result and wakes one thread waiting on AccountService.authLock while holding that
     * lock; the token is stored under appId only on success with a non-null token, and then the
     * activity closes.
     */
    private void finishAuth(boolean isOk) {
        synchronized (AccountService.authLock) {
            AccountService.authResult = isOk;
            AccountService.authLock.notify();
            if (isOk && authToken != null) {
                AccountService.authTokens.put(appId, authToken);
            }
        }
        finish();
    }


    /**
     * The click records the user's consent; the listener is attached only in showAppInfo, so the
     * button does nothing before the info is shown.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addFlags(FLAG_LOGIN_CHECKED);
        }
    };

    /**
     * A left header tap cancels: it drops the pending timeout, puts -10 on the token as the back
     * and navigation paths do, and reports failure.
     */
    public OnUiHeaderClickListener navigationClickListener = new OnUiHeaderClickListener() {
        @Override
        public void onHeaderClick(Position pi) {
            if (pi == OnUiHeaderClickListener.Position.left) {
                handler.removeMessages(MSG_TIMEOUT);
                authToken.setErrorCode(-10);
                finishAuth(false);
            }
        }
    };

    /**
     * 服务器请求认证的callback
     */
    public LoginCallback authCallback = new LoginCallback() {

        @Override
        public void onStart() {
            // we do nothing
        }

        // On success the new token replaces authToken. On failure the error code is copied onto
        // the kept token, and the request is still marked done, so a later click still ends in
        // finishAuth(true) with that code on the token.
        @Override
        public void onComplete(boolean isSuccess, int oldAccountType, AuthToken newAuthToken, String apiResult) {
            if (isSuccess) {
                authToken = newAuthToken;
                AuthorActivity.this.addFlags(FLAG_AUTH_DONE);
            } else if (!isSuccess && infoLoaded && -1 != Device.getNetType()) {
                if (newAuthToken != null) {
                    if (authToken != null) {
                        authToken.setErrorCode(newAuthToken.getErrorCode());
                    }
                }
                // Opening login again loops back through onActivityResult into showAppInfo, which
                // sends a fresh request.
                if (newAuthToken != null && newAuthToken.getErrorCode() == AUTH_CODE_REJECTED) {
                    launchLogin();
                } else {
                    AuthorActivity.this.addFlags(FLAG_AUTH_DONE);
                }
            } else {
                if (newAuthToken != null) {
                    if (authToken != null) {
                        authToken.setErrorCode(newAuthToken.getErrorCode());
                    }
                }
                AuthorActivity.this.addFlags(FLAG_AUTH_DONE);
            }
        }

    };

    /**
     * Needs the calling package to be installed; if it is not, error -104 ends the flow. The
     * avatar is loaded at 48x48 from the cached path for the avatar name, and is shown only when
     * present.
     */
    private void showAppInfo() {
        PackageInfo info = Util.getPackageInfoByPackageName(this, AuthorActivity.this.packageName);
        if (info != null && info.applicationInfo != null) {
            String userName = Account.getInstance().getAvatarName();
            Bitmap avatarBmp = VolleyLoader.getInstance().get(PATH.getUsrHeadPicPath(userName), 48, 48);
            Drawable appIcon = null;
            // A failure to load the icon or label is ignored; the views keep their layout defaults
            // and the flow goes on.
            try {
                appIcon = info.applicationInfo.loadIcon(getPackageManager());
                appNameView.setText(info.applicationInfo.loadLabel(getPackageManager()));
            } catch (Exception e) {

            }
            readerIcon.setImageResource(R.mipmap.icon);
            nickView.setText(Account.getInstance().getNickName());
            if (avatarBmp != null) {
                avatarView.setImageBitmap(avatarBmp);
            }
            if (appIcon != null) {
                appIconView.setImageDrawable(appIcon);
            }
            submitButton.setOnClickListener(submitClickListener);
            infoLoaded = true;
            requestAuthCode(appId, packageName, packageSign, authFlag);
        } else {
            authToken.setErrorCode(-104);
            finishAuth(false);
        }

    }

    private void launchLogin() {
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra(LoginActivity.EXTRA_LAUNCHER_BY, LauncherByType.OpenAuthor);
        // The request code 28672 is matched in onActivityResult.
        startActivityForResult(it, 28672);
    }

    /**
     * ORs in the bit and checks for completion on every call; it is called from the UI thread and
     * from the fetcher thread.
     */
    private void addFlags(int flag) {
        finishFlags |= flag;
        if ((finishFlags & FLAG_COMPLETE) == FLAG_COMPLETE) {
            finishAuth(true);
        }
    }

    /**
     * With the 0x1 bit set, AuthRequester answers through authCallback. Any value ANDed with
     * FLAG_NONE (0) equals 0, so every other flag takes the second branch. There a thread named
     * "authCode" fetches the code, writes the code and user name onto authToken, then adds the
     * auth-done bit. Example: the default 0x1 uses AuthRequester, while 0x0 or 0x4 uses the
     * thread.
     */
    private void requestAuthCode(final String appId, final String packageName, final String packageSign, int authFlag) {
        if ((authFlag & FLAG_PACKAGE_CHECKED) == FLAG_PACKAGE_CHECKED) {
            new AuthRequester().requestAuth(appId, packageName, packageSign, authCallback);
        } else if ((authFlag & FLAG_NONE) == FLAG_NONE) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AuthCodeFetcher fetcher = new AuthCodeFetcher();
                    String authCode = fetcher.fetchAuthCode(appId, packageName, packageSign);
                    authToken.setAuthCode(authCode);
                    authToken.setUserName(Account.getInstance().getUserName());
                    AuthorActivity.this.addFlags(FLAG_AUTH_DONE);
                }
            }, "authCode");
            thread.start();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login result is handled: RESULT_OK shows the info and starts the request; any
        // other result ends the flow with -12.
        if (requestCode == 28672) {
            // here show app and user info
            if (resultCode == LoginActivity.RESULT_OK) {
                showAppInfo();
            } else {
                authToken.setErrorCode(-12);
                finishAuth(false);
            }
        }
    }

    @Override
    public void onNavigationClick(View v) {
        handler.removeMessages(MSG_TIMEOUT);
        authToken.setErrorCode(-10);
        finishAuth(false);
    }

    @Override
    public void onBackPressed() {
        // Unlike onNavigationClick, this null-checks handler and authToken. finishAuth runs before
        // the base back handling, and an IllegalStateException from the base call is logged and
        // ignored.
        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT);
        }
        if (authToken != null) {
            authToken.setErrorCode(-10);
        }
        finishAuth(false);

        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            LOG.e(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent leaves showLogin true and authFlag 0; an intent without the flag extra
        // gets 0x1, which selects AuthRequester.
        boolean showLogin = true;
        this.authFlag = FLAG_NONE;

        this.appId = null;
        this.packageSign = null;
        this.packageName = null;

        this.authToken = new AuthToken();

        Intent it = getIntent();
        if (it != null) {
            appId = it.getStringExtra(AuthorActivity.EXTRA_APP_ID);
            packageSign = it.getStringExtra(AuthorActivity.EXTRA_PACKAGE_SIGN);
            packageName = it.getStringExtra(AuthorActivity.EXTRA_PACKAGE_NAME);
            showLogin = it.getBooleanExtra(AuthorActivity.EXTRA_SHOW_LOGIN, showLogin);
            authFlag = it.getIntExtra(EXTRA_AUTH_FLAG, FLAG_PACKAGE_CHECKED);
        }

        // Views are bound before any path that may call showAppInfo, since it writes to them.
        setContentView(R.layout.account_author);

        appIconView = (ImageView) findViewById(R.id.icon_app);
        avatarView = (AvatartFrameView) findViewById(R.id.icon_avatar);
        readerIcon = (ImageView) findViewById(R.id.icon_ireader);
        appNameView = (TextView) findViewById(R.id.tex_author_app_name);
        nickView = (TextView) findViewById(R.id.tex_account_nick);
        submitButton = (Button) findViewById(R.id.btn_author_submit);

        // Any empty identifier ends the flow with -104 before the timeout is posted, so no timeout
        // message is left pending.
        if (TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(packageSign)) {
            authToken.setErrorCode(-104);
            finishAuth(false);
            return;
        } else {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY_MS);
        }

        // A logged-in account with a valid token goes straight to the info screen. Otherwise
        // showLogin false ends the flow with -11, and true opens LoginActivity.
        if (Account.getInstance().isLoggedIn() && Account.getInstance().isTokenValid()) {
            showAppInfo();
        } else {
            if (!showLogin) {
                authToken.setErrorCode(-11);
                finishAuth(false);
                return;
            }
            launchLogin();
        }

    }

}
