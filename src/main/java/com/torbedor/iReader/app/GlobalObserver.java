/*
 * A process-wide registry that broadcasts night-mode changes to registered observers on the main
 * thread and also keeps a separate list of EPUB font observers. The lists are copy-on-write, so
 * observers can register or unregister from any thread while a notification loops over a snapshot.
 */
package com.torbedor.iReader.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean systemFont);
    }

    private static final GlobalObserver sInstance = new GlobalObserver();

    private final CopyOnWriteArrayList<NightChangeObserver> mNightObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EpubFontSwitchObserver> mEpubFontObservers = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
        if (observer != null) {
            // addIfAbsent keeps each observer only once, so registering it again still gives one
            // callback per notification; null is ignored.
            mNightObservers.addIfAbsent(observer);
        }
    }

    public void unRegisterNightChangeObserver(NightChangeObserver observer) {
        mNightObservers.remove(observer);
    }

    public void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (observer != null) {
            mEpubFontObservers.addIfAbsent(observer);
        }
    }

    public void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        mEpubFontObservers.remove(observer);
    }

    private void post(Runnable runnable) {
        // Callers already on the main thread notify observers synchronously, before
        // notifyNightChanged returns; other threads queue the work on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void notifyNightChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                // The loop sees the list as it was when the loop began, so an observer that
                // unregisters inside its callback does not disturb it.
                for (NightChangeObserver observer : mNightObservers) {
                    observer.onNightChanged();
                }
            }
        });
    }
}
