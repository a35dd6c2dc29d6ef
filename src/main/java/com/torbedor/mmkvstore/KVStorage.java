package com.torbedor.mmkvstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储的基类：每个名字一个 SharedPreferences 文件；CoreInit 启动时 init
 */
public class KVStorage {

    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Throws IllegalStateException before init.
     */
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
