/*
 * Keeps track of windows shown over an activity's or fragment's view, keyed by id in the order
 * they were added, and routes back and menu keys to the most recent one. show builds a window,
 * adds it to the parent at full size and records it, replacing any window already under that id.
 * Windows report closing through onWindowClosed, which removes the entry only if it still maps to
 * that window. The menu queries are lookups in the same map, so canOpenMenu is true only when no
 * window at all is recorded.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WindowControl {
    public static final int ID_MENU = 900000000;
    public static final int ID_TTS_MENU = 900000004;

    public Activity mActivity;
    public Fragment mFragment;
    public final LinkedHashMap<Integer, AbsWindow> mWindows = new LinkedHashMap<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    public WindowControl(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Uses the fragment's root view when it is a ViewGroup. Otherwise, and for an activity host,
     * it uses the activity's content container, or returns null when no host can be reached.
     */
    private ViewGroup getParentView() {
        if (mFragment != null) {
            View view = mFragment.getView();
            if (view instanceof ViewGroup) {
                return (ViewGroup) view;
            }
            Activity activity = mFragment.getActivity();
            return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        }
        return mActivity == null ? null : (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    public void show(int id, AbsWindow window) {
        ViewGroup parent = getParentView();
        if (parent == null || window == null) {
            return;
        }
        // Any window already under this id is closed without animation first, so the new window
        // takes over the id.
        AbsWindow old = mWindows.get(id);
        if (old != null) {
            old.closeWithoutAnimation();
        }
        window.setId(id);
        window.mWindowControl = this;
        window.build(id);
        // Detaches the window from any earlier parent, because Android refuses to add a view that
        // already has a parent.
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        parent.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // If the old entry is still present, put keeps that key's original place in the insertion
        // order instead of moving it to the end.
        mWindows.put(id, window);
        window.onShown();
    }

    public void dissmiss(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            window.close();
        }
    }

    public void dismissWithoutAnimation(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            window.closeWithoutAnimation();
        }
    }

    void onWindowClosed(AbsWindow window) {
        // The identity check stops an older window that closes late from removing a newer window
        // shown under the same id.
        if (mWindows.get(window.getId()) == window) {
            mWindows.remove(window.getId());
        }
    }

    public boolean isShowing(int id) {
        return mWindows.containsKey(id);
    }

    public AbsWindow getWindow(int id) {
        return mWindows.get(id);
    }

    public AbsWindow getMenuWindows() {
        return mWindows.get(ID_MENU);
    }

    public boolean hasShowWindow() {
        return !mWindows.isEmpty();
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    public boolean hasShowTwsMenu() {
        return isShowing(ID_TTS_MENU);
    }

    public boolean canOpenMenu() {
        return !hasShowWindow();
    }

    public boolean canCloseMenu() {
        AbsWindow menu = getMenuWindows();
        return menu != null && !menu.animing;
    }

    public boolean canShowMenu() {
        return !hasShowMenu();
    }

    /**
     * Walks the insertion-ordered map to its last value, which is the window added most recently.
     */
    private AbsWindow getTopWindow() {
        AbsWindow top = null;
        for (AbsWindow window : mWindows.values()) {
            top = window;
        }
        return top;
    }

    public boolean dispathKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (!hasShowWindow() || (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU)) {
            return false;
        }
        // While a window is shown, back and menu keys are consumed on both down and up, but only
        // the up event closes the top window, so one press closes one window.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AbsWindow top = getTopWindow();
            if (top != null) {
                top.close();
            }
        }
        return true;
    }

    public void resetByMultiWindow(boolean immersive) {
        for (AbsWindow window : mWindows.values()) {
            window.isImmersive = immersive;
            window.resetPadding();
        }
    }

    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        for (AbsWindow window : mWindows.values()) {
            window.resetPadding();
            window.requestLayout();
        }
    }

    public void clear() {
        // Iterates over a copy so the map can change while windows close without breaking the
        // loop; the map is cleared afterwards in any case.
        List<AbsWindow> windows = new ArrayList<>(mWindows.values());
        for (AbsWindow window : windows) {
            window.closeWithoutAnimation();
        }
        mWindows.clear();
    }
}
