/*
 * Unit of a screen built from blocks that share data through a BookShelfManager board. create
 * stores the context, board, inflater and owning group, and puts the block on the board under its
 * class name. It then runs onCreate, builds the view if none was set, adds it to the parent and
 * creates children, and marks the block created before onViewCreated. Activity, fragment and
 * result calls go to the owning group unless that group is the block itself. The data helpers read
 * and write the board, and without a board they return null, the default or an empty stream.
 */
package com.torbedor.app.view.block;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

public class Block {

    /**
     * Shared board; when create received none, every data helper here does nothing or returns the
     * no-board result.
     */
    protected BookShelfManager mWhiteBoard;
    protected LayoutInflater mInflater;
    private Context mContext;
    private View mView;
    private BlockGroup mBlockManager;
    /**
     * Set just before onViewCreated; a group that is already created creates newly added blocks at
     * once.
     */
    private boolean mCreated;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    public BlockGroup getBlockManager() {
        return mBlockManager;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public FragmentActivity getActivity() {
        return root() == null ? null : root().getActivity();
    }

    public Fragment getFragment() {
        return root() == null ? null : root().getFragment();
    }

    public FragmentManager getFragmentManager() {
        return root() == null ? null : root().getFragmentManager();
    }

    /**
     * Returns null when no group is set or when this block is its own group, so the getters above
     * return null and startActivityForResult does nothing unless overridden.
     */
    private BlockGroup root() {
        return mBlockManager == this ? null : mBlockManager;
    }

    public void create(ViewGroup parent, Context context, BookShelfManager whiteBoard, LayoutInflater inflater, BlockGroup blockManager) {
        // A null context keeps any context set earlier with setContext.
        if (context != null) {
            mContext = context;
        }
        mWhiteBoard = whiteBoard;
        mInflater = inflater;
        mBlockManager = blockManager;
        if (whiteBoard != null) {
            // Other blocks can then look this one up by its class through getData.
            whiteBoard.putPayload(this);
        }
        onCreate();
        // A view set beforehand with setView is kept, and onCreateView is skipped.
        if (mView == null) {
            mView = onCreateView(inflater, parent);
        }
        attachView(parent);
        createChildren();
        mCreated = true;
        onViewCreated();
    }

    void attachView(ViewGroup parent) {
        // Skips a view that already has a parent or that is the parent itself, so addView is never
        // asked to add a view that is already attached.
        if (mView != null && parent != null && mView != parent && mView.getParent() == null) {
            parent.addView(mView);
        }
    }

    void createChildren() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    public void onViewCreated() {
    }

    public boolean onCreate() {
        return true;
    }

    public boolean createAsync() {
        return false;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (root() != null) {
            root().startActivityForResult(intent, requestCode);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (root() != null) {
            root().startActivityForResult(intent, requestCode, options);
        }
    }

    public void putData(String key, Object value) {
        if (mWhiteBoard != null) {
            mWhiteBoard.putData(key, value);
        }
    }

    public void putData(Object value) {
        if (mWhiteBoard != null) {
            mWhiteBoard.putPayload(value);
        }
    }

    public <T> T getData(Class<T> cls) {
        return getData(BookShelfManager.keyOf(cls), cls);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(String key, Class<T> cls) {
        Object value = mWhiteBoard == null ? null : mWhiteBoard.getData(key);
        // A primitive class also matches its boxed value, e.g. getData(key, int.class) returns a
        // stored Integer 5; any other mismatch gives null.
        return cls.isInstance(value) || BookShelfManager.isBoxOf(cls, value) ? (T) value : null;
    }

    public Object getData(String key, Object defaultValue) {
        // A key stored with a null value still counts as present, so this returns null, not the
        // default.
        if (mWhiteBoard == null || !mWhiteBoard.hasData(key)) {
            return defaultValue;
        }
        return mWhiteBoard.getData(key);
    }

    public <T> Observable<T> getObservable(String key, Class<T> cls) {
        if (mWhiteBoard == null) {
            // Without a board the stream completes at once with no items.
            return Observable.empty();
        }
        return mWhiteBoard.getObservable(key, cls);
    }
}
