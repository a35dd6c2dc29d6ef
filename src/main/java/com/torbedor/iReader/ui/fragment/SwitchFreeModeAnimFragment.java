/*
 * Shows an empty, transparent full-screen fragment while free mode is switching, and closes it
 * when a local broadcast says so. showFreeModeAnim opens it through BookOpener with the transition
 * animations set to none. onCreateView registers the receiver and builds the layout, and onDestroy
 * unregisters it. A broadcast with the free-mode action and intentFreeMode equal to 5 calls
 * dismiss, which finishes the fragment. GlobalFieldRely.isShowingFreeModeAnimation is set true on
 * every resume and false on destroy, so other code can tell whether this layer is up.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import e8.BookOpener;

public class SwitchFreeModeAnimFragment extends BaseFragment {

    public FrameLayout rootLayout;

    public boolean dismissed = false;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Checks the action string as well as the filter, and reads a missing intentFreeMode extra as
     * 0, so only an explicit 5 closes the layer.
     */
    public BroadcastReceiver freeModeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.torbedor.iReader.free.FreeModeBroadCast")) {
                int freeMode = intent.getIntExtra("intentFreeMode", 0);
                if (freeMode == 5) {    // 关闭
                    dismiss();
                }

            }
        }
    };

    // 注册广播
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.free.FreeModeBroadCast");
        // Uses the application context and keeps the manager in the field, so unregisterReceiver
        // can tell whether registration ever happened.
        localBroadcastManager = LocalBroadcastManager.getInstance(APP.getAppContext());
        localBroadcastManager.registerReceiver(freeModeReceiver, intentFilter);
    }

    // 注销广播
    private void unregisterReceiver() {
        // Still null if onCreateView never ran, for example when the fragment is destroyed before
        // its view is built; then nothing is unregistered.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(freeModeReceiver);
        }
    }


    public static void showFreeModeAnim() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowFinishAnim", false);
        bundle.putBoolean("isFullScreenContent", false);
        BookOpener.startFragment(false, APP.getCurrActivity(), BookOpener.buildFragmentPath("SwitchFreeModeAnimFragment"), bundle, -1, true);
        // Zero enter and exit animations, so the layer appears without a transition.
        Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
    }

    public void dismiss() {
        LOG.D("LM10", "dismiss");
        // The flag is set before finish, so it already reads true while the fragment is being torn
        // down.
        dismissed = true;
        finish();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerReceiver();
        rootLayout = new FrameLayout(getActivity());
        // A transparent background keeps the page underneath visible while the layer blocks
        // nothing visually.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootLayout;
    }


    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        return -1;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        // Cleared before super.onDestroy, on every destroy path, including when the broadcast
        // never arrived.
        GlobalFieldRely.isShowingFreeModeAnimation = false;
        super.onDestroy();
    }

    @Override
    public boolean onBackPress() {
        // Returns true for every back press instead of deferring to the base class; closing is
        // left to the broadcast.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalFieldRely.isShowingFreeModeAnimation = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
