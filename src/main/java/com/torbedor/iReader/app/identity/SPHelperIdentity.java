/*
 * Lazily created singleton that reads and writes string and boolean values in one private
 * SharedPreferences file named by SP_NAME. The file is opened through the application returned by
 * IdentityInitHelper, so that application must be available before the first getInstance call.
 */
package com.torbedor.iReader.app.identity;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelperIdentity {

    public static final String SP_NAME = "SPHelperIdentity";

    /**
     * volatile makes a fully built instance visible to other threads that read it outside the
     * lock.
     */
    private static volatile SPHelperIdentity sInstance;

    private final SharedPreferences mSharedPreferences;

    private SPHelperIdentity() {
        mSharedPreferences = IdentityInitHelper.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock keeps two racing threads from both constructing one.
     */
    public static SPHelperIdentity getInstance() {
        if (sInstance == null) {
            synchronized (SPHelperIdentity.class) {
                if (sInstance == null) {
                    sInstance = new SPHelperIdentity();
                }
            }
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply() commits to memory at once and writes to disk in the background, so a following
        // getString already sees the new value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
