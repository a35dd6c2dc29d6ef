/*
 * Keeps one process-wide copy of the account: user name, registration type, nickname, token,
 * phone, zyeid, session and avatar. The singleton loads these from a private preferences file when
 * it is first built. updateAccount is the main writer: it notifies listeners before the change,
 * replaces and saves the fields under the object's lock, then notifies listeners again. Login
 * state is derived, not stored: a non-empty user name means an account, and a registration type
 * other than guest means logged in. Many getters are aliases of the same few fields, and
 * getUrlParams turns the fields into an encoded query string.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.identity.account.AccountRegister;
import com.torbedor.iReader.user.NewUserDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Account {

    private static final String SP_NAME = "Account";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_REG_TYPE = "rgt";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ZYEID = "zyeid";
    private static final String KEY_SESSION = "zysid";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_CLIENT_ID = "client_id";

    /**
     * Default registration type, used when none is stored or an empty one is passed; an account
     * with this type counts as a guest.
     */
    public static final String REG_TYPE_GUEST = "0";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile Account sInstance;

    private SharedPreferences mPreferences;
    private String mUserName;
    private String mRegType;
    private String mNickName;
    private String mToken;
    private String mPhone;
    private String mZyeid;
    private String mSessionId;
    private String mAvatarUrl;
    /**
     * True only while updateAccount runs, from before the first before-change callback until the
     * fields are saved; volatile so other threads reading isChanging see it.
     */
    private volatile boolean mChanging;

    /**
     * Guarded by its own monitor rather than by this, so registering a listener never waits on a
     * save.
     */
    private final List<IAccountChangeCallback> mChangeCallbacks = new ArrayList<>();

    /**
     * Loads from the application context at once, so values can be read from the first getInstance
     * call even before init.
     */
    private Account() {
        load(APP.getAppContext());
    }

    public static Account getInstance() {
        if (sInstance == null) {
            synchronized (Account.class) {
                if (sInstance == null) {
                    sInstance = new Account();
                }
            }
        }
        return sInstance;
    }

    /**
     * Overwrites every cached field from preferences. A missing key becomes an empty string,
     * except the registration type, which falls back to guest. The client id is not cached here;
     * getClientId reads it on demand.
     */
    private synchronized void load(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mUserName = mPreferences.getString(KEY_USER_NAME, "");
        mRegType = mPreferences.getString(KEY_REG_TYPE, REG_TYPE_GUEST);
        mNickName = mPreferences.getString(KEY_NICK_NAME, "");
        mToken = mPreferences.getString(KEY_TOKEN, "");
        mPhone = mPreferences.getString(KEY_PHONE, "");
        mZyeid = mPreferences.getString(KEY_ZYEID, "");
        mSessionId = mPreferences.getString(KEY_SESSION, "");
        mAvatarUrl = mPreferences.getString(KEY_AVATAR, "");
    }

    /**
     * Reloads with the given context, which also replaces the preferences handle, so the checks
     * below see what is stored. The callback is told whether a user name exists, always with error
     * code 0.
     */
    public void init(Context context, AccountCallback callback) {
        load(context);
        // A device without an account registers a guest one; a user with a name asks for the new
        // user's red packet (one without waits for its name, see updateAccount)
        AccountRegister.tryFixAccount();
        NewUserDialogHelper.getInstance().requestNewUserInfo();
        if (callback != null) {
            callback.onResult(hasAccount(), 0);
        }
    }

    /**
     * Replaces the account and reports it; a null user name becomes empty. The before and after
     * callbacks run outside the lock on snapshots of the listener list, so a listener may register
     * or unregister itself while being called.
     */
    public void updateAccount(AccountCallback callback, String userName, String regType, String nickName, String token,
                              String phone, String zyeid) {
        String oldName = getUserName();
        String newName = userName == null ? "" : userName;
        mChanging = true;
        for (IAccountChangeCallback changeCallback : getCallbacks()) {
            changeCallback.onBeforeAccountChange(oldName, newName);
        }
        synchronized (this) {
            mUserName = newName;
            mRegType = TextUtils.isEmpty(regType) ? REG_TYPE_GUEST : regType;
            mNickName = nullToEmpty(nickName);
            mToken = nullToEmpty(token);
            mPhone = nullToEmpty(phone);
            // The zyeid is kept only when the name is unchanged and no new value is given.
            // Example: old "a", new "a", zyeid null keeps the stored zyeid; old "a", new "b",
            // zyeid null stores an empty one.
            if (!TextUtils.isEmpty(zyeid) || !newName.equals(oldName)) {
                mZyeid = nullToEmpty(zyeid);
            }
            // A different user never inherits the previous session id or avatar URL.
            if (!newName.equals(oldName)) {
                mSessionId = "";
                mAvatarUrl = "";
            }
            save();
        }
        // Cleared before the after-change callbacks, so listeners reading the account there see a
        // finished change.
        mChanging = false;
        for (IAccountChangeCallback changeCallback : getCallbacks()) {
            changeCallback.onAfterAccountChange(oldName, newName);
        }
        // The device's first user name (its guest account) arrived: the new user's red packet is asked for
        if (oldName.isEmpty() && !newName.isEmpty() && isGuest()) {
            NewUserDialogHelper.getInstance().requestNewUserInfo();
        }
        if (callback != null) {
            callback.onResult(true, 0);
        }
    }

    /**
     * Writes all eight account fields in one apply, which updates the in-memory preferences at
     * once and persists in the background. Every caller holds the object's lock, so the fields and
     * the write stay consistent. The client id key is left untouched.
     */
    private void save() {
        mPreferences.edit()
                .putString(KEY_USER_NAME, mUserName)
                .putString(KEY_REG_TYPE, mRegType)
                .putString(KEY_NICK_NAME, mNickName)
                .putString(KEY_TOKEN, mToken)
                .putString(KEY_PHONE, mPhone)
                .putString(KEY_ZYEID, mZyeid)
                .putString(KEY_SESSION, mSessionId)
                .putString(KEY_AVATAR, mAvatarUrl)
                .apply();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Copies under the list's monitor, so iteration runs on a snapshot and cannot hit a concurrent
     * modification.
     */
    private List<IAccountChangeCallback> getCallbacks() {
        synchronized (mChangeCallbacks) {
            return new ArrayList<>(mChangeCallbacks);
        }
    }

    public void addAccountChangeCallback(IAccountChangeCallback callback) {
        synchronized (mChangeCallbacks) {
            // Null and already-registered listeners are ignored, so each listener is called once
            // per change.
            if (callback != null && !mChangeCallbacks.contains(callback)) {
                mChangeCallbacks.add(callback);
            }
        }
    }

    public void removeAccountChangeCallback(IAccountChangeCallback callback) {
        synchronized (mChangeCallbacks) {
            mChangeCallbacks.remove(callback);
        }
    }

    public boolean isChanging() {
        return mChanging;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * The user id, p1 and avatar name all return the stored user name.
     */
    public String getUserID() {
        return mUserName;
    }

    public String getUserId() {
        return getUserID();
    }

    public String getP1() {
        return getUserID();
    }

    public String getNickName() {
        return mNickName;
    }

    public String getToken() {
        return mToken;
    }

    public String getZyeid() {
        return mZyeid;
    }

    public void setZyeid(String zyeid) {
        synchronized (this) {
            mZyeid = nullToEmpty(zyeid);
            save();
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void clearSession() {
        synchronized (this) {
            mSessionId = "";
            save();
        }
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getUserIcon() {
        return getAvatarUrl();
    }

    public String getUserIconUrl() {
        return getAvatarUrl();
    }

    public String getUserHeadUrl() {
        return getAvatarUrl();
    }

    public String getAvatarName() {
        return mUserName;
    }

    /**
     * An empty or null user name means no account.
     */
    public boolean hasAccount() {
        return !TextUtils.isEmpty(mUserName);
    }

    public boolean isRegistered() {
        return hasAccount();
    }

    public boolean hasZyeid() {
        return !TextUtils.isEmpty(mZyeid);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(mToken);
    }

    public boolean isTokenValid() {
        return hasToken();
    }

    public boolean hasSession() {
        return !TextUtils.isEmpty(mSessionId);
    }

    /**
     * Example: user "u" with type "0" is a guest, and with any other type is logged in. An empty
     * user name is never logged in, whatever the type.
     */
    public boolean isLoggedIn() {
        return hasAccount() && !REG_TYPE_GUEST.equals(mRegType);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean hasLogin() {
        return isLoggedIn();
    }

    /**
     * True both for guest accounts and for a device with no user name at all.
     */
    public boolean isGuest() {
        return !isLoggedIn();
    }

    public boolean isGuestUser() {
        return isGuest();
    }

    /**
     * Created on first request as a random UUID with its dashes removed (32 hex characters), then
     * reused from preferences. Synchronized so two threads cannot store different ids.
     */
    public synchronized String getClientId() {
        String clientId = mPreferences.getString(KEY_CLIENT_ID, "");
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    public String getDeviceId() {
        return DeviceInfor.getEncryptDeviceId();
    }

    /**
     * Appends usr and rgt, then zysid and zyeid only when non-empty, then p1, with each value
     * URI-encoded. Example: user "u", guest type, no session and no zyeid gives usr=u&rgt=0&p1=u.
     */
    public String getUrlParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("usr=").append(Uri.encode(mUserName));
        sb.append("&rgt=").append(Uri.encode(mRegType));
        if (hasSession()) {
            sb.append("&zysid=").append(Uri.encode(mSessionId));
        }
        if (hasZyeid()) {
            sb.append("&zyeid=").append(Uri.encode(mZyeid));
        }
        sb.append("&p1=").append(Uri.encode(getP1()));
        return sb.toString();
    }

    /**
     * Unlike getUrlParams, the values here are not encoded, and only the name and type appear.
     */
    public String getUserInfo() {
        return "usr=" + mUserName + "&rgt=" + mRegType;
    }

    public void logout() {
        logout(false, null);
    }

    /**
     * Downgrades to a guest under the same user name and zyeid and empties the token. clearData
     * also empties the nickname and phone, and only then does the callback get onClearing.
     */
    public void logout(boolean clearData, AccountCallback callback) {
        if (callback != null && clearData) {
            callback.onClearing();
        }
        // Needed because updateAccount keeps the session when the name does not change. With the
        // same non-empty name, the new-user request at the end of updateAccount also stays off.
        clearSession();
        updateAccount(null, mUserName, REG_TYPE_GUEST, clearData ? "" : mNickName, "", clearData ? "" : mPhone, mZyeid);
        if (callback != null) {
            callback.onResult(true, 0);
        }
    }
}
