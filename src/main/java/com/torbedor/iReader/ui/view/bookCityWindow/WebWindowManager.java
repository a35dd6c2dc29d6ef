/*
 * Process-wide registry of CommonWindow instances keyed by an integer id. It shows, hides and
 * closes those windows and reports the status to one WindowStatusListener: 1 after showing, 3
 * after hiding or closing. addWindow, dismissWindow and closeWindow are synchronized on the single
 * shared instance.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ya.ReadWindowCache;
import ya.UrlCallback;
import ya.WindowStatusListener;

public class WebWindowManager {

    private static final WebWindowManager INSTANCE = new WebWindowManager();

    private final SparseArray<CommonWindow> mWindows = new SparseArray<>();
    private WindowStatusListener mListener;

    public static WebWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null window is still stored under the id, and the status is reported either way.
     */
    public synchronized void addWindow(int id, CommonWindow window) {
        mWindows.put(id, window);
        if (window != null) {
            window.setVisibility(View.VISIBLE);
        }
        notifyStatus(1);
    }

    /**
     * A window passed in takes priority over the stored one. The window is only hidden and stays
     * registered, so the same id can be shown again.
     */
    public synchronized void dismissWindow(int id, CommonWindow window) {
        CommonWindow w = window != null ? window : mWindows.get(id);
        if (w != null) {
            w.setVisibility(View.GONE);
        }
        notifyStatus(3);
    }

    public void dispatch(int id, CommonWindow window) {
        dismissWindow(id, window);
    }

    /**
     * Unlike dismissWindow, this also detaches the window from its parent and drops the id from
     * the registry.
     */
    public synchronized void closeWindow(int id, CommonWindow window) {
        CommonWindow w = window != null ? window : mWindows.get(id);
        if (w != null) {
            w.setVisibility(View.GONE);
            if (w.getParent() instanceof ViewGroup) {
                ((ViewGroup) w.getParent()).removeView(w);
            }
        }
        mWindows.remove(id);
        notifyStatus(3);
    }

    public synchronized void setWebWindow(CommonWindow window) {
    }

    public synchronized void setJsCallbackListener(ReadWindowCache listener) {
    }

    public synchronized void removeCallback(UrlCallback callback) {
    }

    public synchronized void setListener(WindowStatusListener listener) {
        mListener = listener;
    }

    private void notifyStatus(int flag) {
        // The listener is read once into a local, so a concurrent setListener cannot swap it
        // between the null check and the call.
        WindowStatusListener listener = mListener;
        if (listener != null) {
            listener.onStatusChanged(flag);
        }
    }

    public synchronized void record(String bookId) {
    }
}
