/*
 * Keeps a stack of BaseFragment layers over one activity and drives every fragment lifecycle call
 * by hand instead of through fragment transactions. startFragment installs a host on the fragment
 * by setting fields by name, replays the creation callbacks, wraps the view and adds it to a
 * container. finishFragment tears a layer down and hands its result to the layer beneath. Only the
 * top layer receives start, resume, pause and stop, mirrored from the activity through mStarted
 * and mResumed. Activity results are routed back to the requesting fragment by request code.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentHostCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class CoverFragmentManager {

    private final ActivityBase mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stack order: index 0 is the bottom layer, and the last element is the top, which gets
     * lifecycle and back events.
     */
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Maps a request code to the fragment that started an activity with it. A reused code replaces
     * the earlier fragment, and the entry is removed once its result is delivered.
     */
    private final SparseArray<BaseFragment> mActivityRequests = new SparseArray<>();
    /**
     * Track the activity's state, so a layer pushed or exposed later receives only the calls that
     * this state allows.
     */
    private boolean mStarted;
    private boolean mResumed;

    public CoverFragmentManager(ActivityBase activity) {
        mActivity = activity;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                onActivityLifecycle(event);
            }
        });
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Forwards start, resume, pause and stop to the top layer only. On destroy, every layer is
     * torn down and the stack is emptied.
     */
    private void onActivityLifecycle(Lifecycle.Event event) {
        BaseFragment top = getTopFragment();
        switch (event) {
            case ON_START:
                mStarted = true;
                if (top != null) {
                    top.onStart();
                }
                break;
            case ON_RESUME:
                mResumed = true;
                if (top != null) {
                    top.onResume();
                }
                break;
            case ON_PAUSE:
                mResumed = false;
                if (top != null) {
                    top.onPause();
                }
                break;
            case ON_STOP:
                mStarted = false;
                if (top != null) {
                    top.onStop();
                }
                break;
            case ON_DESTROY:
                // Walks from the top down, so upper layers are destroyed before the layers under
                // them.
                for (int i = mFragments.size() - 1; i >= 0; i--) {
                    destroy(mFragments.get(i));
                }
                mFragments.clear();
                break;
            default:
                break;
        }
    }

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, (ViewGroup) mActivity.findViewById(android.R.id.content), false);
    }

    public void startFragment(BaseFragment fragment, Bundle arguments) {
        if (fragment != null && arguments != null) {
            fragment.setArguments(arguments);
        }
        startFragment(fragment);
    }

    public void startFragment(BaseFragment fragment, ViewGroup container) {
        startFragment(fragment, container, false);
    }

    /**
     * Ignored for a null fragment or container, or when the activity is finishing. With the
     * activity resumed, the call order is: old top onPause, old top onStop, attach of the new
     * fragment, then its onStart and onResume.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container, boolean noAnimation) {
        if (fragment == null || container == null || mActivity.isFinishing()) {
            return;
        }
        BaseFragment below = getTopFragment();
        if (below != null) {
            if (mResumed) {
                below.onPause();
            }
            if (mStarted) {
                below.onStop();
            }
        }
        // Pushed before attach, so getTopFragment already returns the new fragment while its
        // creation callbacks run.
        mFragments.add(fragment);
        View view = attach(fragment, container);
        // Only a parentless view that is not the container itself is added. Missing layout params
        // default to match parent in both directions.
        if (view != null && view != container && view.getParent() == null) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            container.addView(view);
        }
        if (mStarted) {
            fragment.onStart();
        }
        if (mResumed) {
            fragment.onResume();
        }
    }

    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        // The request code makes finishFragment pass this fragment's result to the layer below it.
        fragment.setRequestCode(requestCode);
        startFragment(fragment);
    }

    /**
     * Replays fragment creation with no saved state: onAttach, onCreate, onCreateView,
     * onViewCreated and onActivityCreated, in that order. The host is set by field name on both
     * the fragment and its child manager, since no fragment transaction attaches them. Finally,
     * the window's soft input mode is taken from the fragment.
     */
    private View attach(BaseFragment fragment, ViewGroup container) {
        fragment.setCoverFragmentManager(this);
        FragmentHostCallback hostCallback = new FragmentHostCallback(mActivity, mHandler, 0) {
            @Override
            public Object onGetHost() {
                return mActivity;
            }
        };
        Util.setField(fragment, "mHost", hostCallback);
        Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        fragment.onAttach((Activity) mActivity);
        fragment.onCreate(null);
        View view = fragment.onCreateView(fragment.getLayoutInflater(), container, null);
        // Wrapped so that the fragment's view tree does not save or restore its own instance
        // state.
        if (view != null && view != container && view.getParent() == null) {
            view = FragmentViewWrapper.wrap(view);
        }
        Util.setField(fragment, "mView", view);
        if (view != null) {
            fragment.onViewCreated(view, null);
        }
        fragment.onActivityCreated(null);
        mActivity.getWindow().setSoftInputMode(fragment.getInputMode());
        return view;
    }

    /**
     * After the destroy callbacks, the view is removed from its parent unless it is the activity's
     * content view. Exceptions are logged and swallowed, so the destroy loop goes on to the
     * remaining layers.
     */
    private void destroy(BaseFragment fragment) {
        try {
            View view = fragment.getView();
            fragment.onDestroyView();
            fragment.onDestroy();
            fragment.onDetach();
            if (view != null && view.getParent() instanceof ViewGroup
                    && view != mActivity.findViewById(android.R.id.content)) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    /**
     * True only when two or more layers exist, meaning something covers the bottom layer.
     */
    public boolean isCoverViewShow() {
        return mFragments.size() > 1;
    }

    public boolean isEnableAddLayer() {
        return !mActivity.isFinishing();
    }

    public void finishFragmentWithAnimation(BaseFragment fragment) {
        finishFragment(fragment);
    }

    /**
     * Fragments not on the stack are ignored. Example with three layers while resumed, closing the
     * top one: top onPause and onStop, removal and destroy, then the middle layer's
     * onFragmentResult, onStart and onResume. Closing a lower layer leaves the top layer's state
     * untouched.
     */
    public void finishFragment(BaseFragment fragment) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == mFragments.size() - 1;
        fragment.setIsFinishing(true);
        if (wasTop) {
            if (mResumed) {
                fragment.onPause();
            }
            if (mStarted) {
                fragment.onStop();
            }
        }
        mFragments.remove(index);
        destroy(fragment);
        BaseFragment top = getTopFragment();
        if (wasTop && top != null) {
            // A request code equal to RESULT_CANCELED means no result is passed down.
            if (fragment.getRequestCode() != BaseFragment.RESULT_CANCELED) {
                top.onFragmentResult(fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
            }
            if (mStarted) {
                top.onStart();
            }
            if (mResumed) {
                top.onResume();
            }
        }
    }

    public void clearTop() {
        // Pops from the top until only the bottom layer remains; with one or no layers it does
        // nothing.
        while (mFragments.size() > 1) {
            finishFragment(getTopFragment());
        }
    }

    /**
     * The top fragment may consume back first; otherwise the top is closed if a layer lies beneath
     * it. False leaves back to the activity when only the bottom layer is shown.
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPress()) {
            return true;
        }
        if (mFragments.size() > 1) {
            finishFragmentWithAnimation(top);
            return true;
        }
        return false;
    }

    public void startActivityForResult(BaseFragment fragment, Intent intent, int requestCode) {
        mActivityRequests.put(requestCode, fragment);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false for codes that no fragment registered. A matched entry is removed before
     * delivery, so each request gets at most one result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment fragment = mActivityRequests.get(requestCode);
        if (fragment == null) {
            return false;
        }
        mActivityRequests.remove(requestCode);
        fragment.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public void setStatusBarMode(boolean cover) {
        if (cover) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Ignored unless the fragment is the top layer. Only the light-status-bar bit is toggled; the
     * other system UI flags are kept.
     */
    public void setStatusLightMode(BaseFragment fragment, boolean lightMode) {
        if (fragment != getTopFragment()) {
            return;
        }
        View decor = mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setGuestureEnable(boolean enable) {
        mActivity.setGuestureEnable(enable);
    }
}
