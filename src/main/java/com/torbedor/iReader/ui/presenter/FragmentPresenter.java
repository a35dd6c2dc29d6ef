/*
 * Base presenter that holds a fragment's view and offers empty lifecycle hooks, matching the
 * fragment callbacks, for subclasses to override. After destroyUI drops the view, isViewAttached
 * is false and getView returns null, so subclasses must check attachment before they use the view.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.ui.view.BaseView;

public class FragmentPresenter<V extends BaseView> {
    public V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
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

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /**
     * Returns false, so by default no message counts as handled.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void destroyUI() {
        mView = null;
    }
}
