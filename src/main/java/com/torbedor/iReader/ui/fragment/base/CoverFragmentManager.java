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

/**
 * The stack of pages (BaseFragments) of one activity, each laid over the one below it. The pages
 * are not added through a FragmentManager: each gets a host by hand and its lifecycle is driven
 * here, in the order onAttach, onCreate, onCreateView, onViewCreated, onActivityCreated, then
 * onStart and onResume while the activity runs (the same way MainTabFragment drives its tabs).
 * Only the top page runs; the pages below it are paused and stopped until it finishes.
 */
public class CoverFragmentManager {

    private final ActivityBase mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private final SparseArray<BaseFragment> mActivityRequests = new SparseArray<>();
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
                for (int i = mFragments.size() - 1; i >= 0; i--) {
                    destroy(mFragments.get(i));
                }
                mFragments.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Lays the page over the activity's content.
     */
    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, (ViewGroup) mActivity.findViewById(android.R.id.content), false);
    }

    /**
     * The bundle becomes the page's arguments.
     */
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
     * Shows the page in container. A page whose view is the container itself (MainTabFragment in
     * the shelf's frame) is not added to it again. noAnimation: the page comes in at once.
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
        mFragments.add(fragment);
        View view = attach(fragment, container);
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

    /**
     * When the page finishes, the page below it gets onFragmentResult(requestCode, its result).
     */
    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        fragment.setRequestCode(requestCode);
        startFragment(fragment);
    }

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
     * Whether a page lies over the first one.
     */
    public boolean isCoverViewShow() {
        return mFragments.size() > 1;
    }

    /**
     * Whether another page may be laid over the top one now.
     */
    public boolean isEnableAddLayer() {
        return !mActivity.isFinishing();
    }

    public void finishFragmentWithAnimation(BaseFragment fragment) {
        finishFragment(fragment);
    }

    /**
     * Takes the page off the stack; when it was the top one, the page below comes back and gets
     * the page's result if it was started for one.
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

    /**
     * Finishes every page over the first one.
     */
    public void clearTop() {
        while (mFragments.size() > 1) {
            finishFragment(getTopFragment());
        }
    }

    /**
     * Back goes to the top page first; a page over the first one is finished when it does not
     * take back itself. False when nothing took it.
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

    /**
     * Starts an activity for a page; its result comes back to that page's onActivityResult.
     */
    public void startActivityForResult(BaseFragment fragment, Intent intent, int requestCode) {
        mActivityRequests.put(requestCode, fragment);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The activity's result for a page that asked for it; false when no page did.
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

    /**
     * Whether the status bar is drawn over by the theme's cover.
     */
    public void setStatusBarMode(boolean cover) {
        if (cover) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dark status bar icons (light mode) while the page is on top.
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
