package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Opens and closes the pop-up windows of one screen (an activity, or a fragment's view), each
 * under its id. Windows lie over the screen's content, the latest on top.
 */
public class WindowControl {
    /** The id of a screen's menu window. */
    public static final int ID_MENU = 900000000;
    /** The id of the reader's read-aloud window. */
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

    /**
     * Builds the window and lays it over the screen under id; a window already open under that id
     * is closed first.
     */
    public void show(int id, AbsWindow window) {
        ViewGroup parent = getParentView();
        if (parent == null || window == null) {
            return;
        }
        AbsWindow old = mWindows.get(id);
        if (old != null) {
            old.closeWithoutAnimation();
        }
        window.setId(id);
        window.mWindowControl = this;
        window.build(id);
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        parent.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.put(id, window);
        window.onShown();
    }

    /**
     * Closes the window open under id (with its exit animation).
     */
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

    /**
     * The menu may be opened: no window is open.
     */
    public boolean canOpenMenu() {
        return !hasShowWindow();
    }

    /**
     * The menu is open and not in the middle of an animation, so it may be closed.
     */
    public boolean canCloseMenu() {
        AbsWindow menu = getMenuWindows();
        return menu != null && !menu.animing;
    }

    public boolean canShowMenu() {
        return !hasShowMenu();
    }

    private AbsWindow getTopWindow() {
        AbsWindow top = null;
        for (AbsWindow window : mWindows.values()) {
            top = window;
        }
        return top;
    }

    /**
     * The back and menu keys close the top window; returns true when the key was taken.
     */
    public boolean dispathKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (!hasShowWindow() || (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AbsWindow top = getTopWindow();
            if (top != null) {
                top.close();
            }
        }
        return true;
    }

    /**
     * Lays the open windows out again for a new immersive state.
     */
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

    /**
     * Takes every window away at once.
     */
    public void clear() {
        List<AbsWindow> windows = new ArrayList<>(mWindows.values());
        for (AbsWindow window : windows) {
            window.closeWithoutAnimation();
        }
        mWindows.clear();
    }
}
