package com.torbedor.iReader.bookshelf.coldread;

import com.torbedor.iReader.DB.SPHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 短剧入口的实验开关（SPHelper 里的 "short_play_ab"）和关心它变化的页面
 */
public class ShortPlayUtil {
    public static final ShortPlayUtil INSTANCE = new ShortPlayUtil();

    private final CopyOnWriteArrayList<AbChangeCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public boolean isShowShortPlay() {
        return SPHelper.getInstance().getBoolean("short_play_ab", false);
    }

    public void addAbChangeCallback(AbChangeCallback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    public void removeAbChangeCallback(AbChangeCallback callback) {
        mCallbacks.remove(callback);
    }
}
