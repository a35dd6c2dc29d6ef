/*
 * Base for classes that store key-value data in private SharedPreferences files chosen by name.
 * init must run once with any context before obtainSP, which throws otherwise, and doCommit writes
 * through apply, asynchronously.
 */
package com.torbedor.mmkvstore;

import android.content.Context;
import android.content.SharedPreferences;

public class KVStorage {

    private static volatile Context sContext;

    public static void init(Context context) {
        // The application context is preferred so the static field does not hold on to a
        // shorter-lived context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected SharedPreferences obtainSP(String name) {
        if (sContext == null) {
            throw new IllegalStateException("KVStorage.init has not run");
        }
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor obtainEditor(String name) {
        return obtainSP(name).edit();
    }

    protected void doCommit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
