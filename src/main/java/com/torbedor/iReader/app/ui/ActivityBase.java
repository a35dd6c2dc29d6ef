/*
 * Base activity that wires shared behaviour into every screen: a main-thread Handler whose
 * messages go to onHandleMessage, window and cover-fragment managers, a toolbar found in the
 * content view, translucent status bar handling, night and theme change notifications, a left-edge
 * swipe that finishes the screen, and progress and alert dialog helpers. onCreate must run first
 * because most other members use the objects it builds. Lifecycle callbacks keep shared static
 * state in sync: onResume registers the activity as APP's current one, onStop records the stop
 * time, and onStart compares that time with the ad interval to decide whether to open the splash
 * ad screen. onDestroy unregisters the observer, dismisses dialogs and drops pending messages.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.window.WindowControl;
import com.vellelor.iReader.ui.activity.ShowAdVideoActivity;
import com.vellelor.iReaderFree.R;

import ha.ToolbarAssembler;

public class ActivityBase extends FragmentActivity implements Handler.Callback, GlobalObserver.NightChangeObserver,
        OnThemeChangedListener {
    /**
     * Static, so it holds the stop time of whichever ActivityBase stopped most recently, not of
     * this instance.
     */
    public static long mCurrentTime;
    /**
     * Static flag so the missing-storage toast appears at most once per process.
     */
    private static boolean sSdcardAlerted;

    public Handler mHandler;
    public WindowControl mControl;
    public ZYToolbar mToolbar;
    public ListDialogHelper mListDialogHelper;
    public AlertDialogController mAlertDialogController;
    public ProgressDialogHelper mProgressDialogHelper;
    /**
     * Tag of the progress dialog now shown; hideProgressDialog(int) only closes a dialog whose tag
     * matches.
     */
    public int mDialogParam;
    public boolean mProgressDialogNeedHideNavBar;
    public boolean mIsStoped;
    public boolean mHasNewIntent;
    public boolean mGuestureEnable = true;
    /**
     * X where a touch began inside the left edge strip, or -1 when the current touch did not start
     * there.
     */
    public float mGuestureDownX = -1;
    public CoverFragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is the Handler's callback, so every message posted to mHandler arrives in
        // handleMessage on the main thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mControl = new WindowControl(this);
        mProgressDialogHelper = new ProgressDialogHelper(this);
        mFragmentManager = new CoverFragmentManager(this);
        if (isTransparentStatusBarAble()) {
            // Needs API 19 or later; the content root then gets its top padding from
            // getContentPaddingTop in applyContentView.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        GlobalObserver.getInstance().registerNightChangeObserver(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads route to applyContentView, so the toolbar is located again each time
        // the content view is replaced.
        applyContentView(findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyContentView(view);
    }

    /**
     * Applies the status bar padding and colour, then looks up the toolbar inside the new content
     * and sets it up.
     */
    private void applyContentView(View content) {
        if (isTransparentStatusBarAble()) {
            View root = findViewById(android.R.id.content);
            if (root != null) {
                // Only the top padding is replaced; the other three sides keep their current
                // values.
                root.setPadding(root.getPaddingLeft(), getContentPaddingTop(), root.getPaddingRight(),
                        root.getPaddingBottom());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists only from API 21, so on API 19 and 20 the status bar
                // just stays translucent.
                getWindow().setStatusBarColor(getStatusBarBgColor());
            }
        }
        // Null when the layout has no toolbar; initToolbar then returns without doing anything.
        mToolbar = ToolbarAssembler.findToolbar(content);
        initToolbar();
    }

    public void initToolbar() {
        if (mToolbar == null) {
            return;
        }
        // Clearing first keeps custom views from piling up when setContentView runs more than
        // once.
        mToolbar.clearCustomViews();
        mToolbar.setImmersive(isTransparentStatusBarAble());
        mToolbar.setNavigationEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onToolMenuItemClick(item);
            }
        });
        // Subclasses add their own toolbar views and menu items here, after the shared listeners
        // have been set.
        assembleToolbar();
    }

    public void assembleToolbar() {
    }

    public void onNavigationClick(View view) {
        // Default back behaviour of the toolbar navigation button is to close the screen.
        finish();
    }

    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the toolbar from setContentView exists; true marks
        // this first pass as initialisation.
        onThemeChanged(true);
    }

    @Override
    protected void onStart() {
        // The app comes back from the background when the screen shown last was left (stopped):
        // the splash ad shows first where this screen allows it, once the time away reaches the ad
        // plug-in's interval
        Activity last = APP.getCurrActivity();
        // Example with an interval of 30000 ms: a screen stopped at time T and resumed at T+45000
        // gives 45000 >= 30000, so the ad screen starts before super.onStart; at T+20000 it does
        // not start.
        if (last instanceof ActivityBase && ((ActivityBase) last).isStoped() && isSupportStartShowAd()
                && System.currentTimeMillis() - mCurrentTime >= AdUtil.getWarmIntervalTime()) {
            startActivity(new Intent(this, ShowAdVideoActivity.class));
        }
        super.onStart();
        // Cleared after the ad check above, which reads the stopped flag of the previously current
        // activity rather than this one.
        mIsStoped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the one that onStart of the next screen compares against.
        setCurrAcvitity();
    }

    public void setCurrAcvitity() {
        APP.setCurrActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStoped = true;
        // Stop time read by the warm-start ad check in onStart.
        mCurrentTime = System.currentTimeMillis();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Records that this instance was brought back with a new intent instead of being
        // recreated.
        mHasNewIntent = true;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop observing night changes, clear windows, dismiss dialogs, then
        // remove queued messages so none reach a destroyed activity.
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        if (mControl != null) {
            mControl.clear();
        }
        hideProgressDialog();
        if (mListDialogHelper != null) {
            mListDialogHelper.tryDimissAlertDialog();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clears the current activity only if it is still this one, since another screen may
        // already have taken its place.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragmentManager != null) {
            // Passes results on to the cover fragment manager so fragments shown through it
            // receive them as well.
            mFragmentManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    public void closeWelcomeActivity() {
        // Finishes the welcome screen held by APP and drops the reference so it is not finished
        // twice.
        if (APP.welcomeActivity != null) {
            APP.welcomeActivity.finish();
            APP.welcomeActivity = null;
        }
    }

    public boolean isStoped() {
        return mIsStoped;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        onHandleMessage(msg);
        // Always reports the message as handled after passing it to onHandleMessage.
        return true;
    }

    public void onHandleMessage(Message msg) {
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    // ---------------------------------------------------------------- status bar, screen, theme

    public boolean isTransparentStatusBarAble() {
        // The translucent status flag needs API 19, and subclasses can opt out through
        // isSupportTranslucentBar.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isSupportTranslucentBar();
    }

    public boolean isSupportTranslucentBar() {
        return true;
    }

    public boolean isSupportStartShowAd() {
        return true;
    }

    public int getContentPaddingTop() {
        return 0;
    }

    public int getStatusBarBgColor() {
        return Color.TRANSPARENT;
    }

    public boolean isScreenPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean phoneHasNav() {
        // Looks up a platform boolean resource by name; the identifier is 0 when the resource is
        // absent, which gives false.
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && getResources().getBoolean(id);
    }

    public boolean isReadingPage() {
        return false;
    }

    public void setBrightnessToConfig() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean night = config.isNightMode();
        // Night mode and day mode keep separate auto flags and brightness values.
        boolean auto = night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness;
        float brightness = night ? config.mBrightnessForNight : config.mBrightness;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Auto hands brightness to the system; otherwise the value is clamped to 0.01..1, so a
        // stored 1.5 becomes 1.0 and a stored 0 or a negative value becomes 0.01.
        params.screenBrightness = auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01f, Math.min(brightness, 1f));
        getWindow().setAttributes(params);
    }

    public void setBrightnessToSystem() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    @Override
    public void onThemeChanged(boolean isInit) {
        if (mToolbar != null) {
            mToolbar.onThemeChanged(isInit);
        }
    }

    @Override
    public void onNightChanged() {
        // Night changes reuse the theme path with isInit false.
        onThemeChanged(false);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The flag is stored in APP so other code can read it before the subclass hook runs.
        APP.isInMultiWindowMode = isInMultiWindowMode;
        onCustomMultiWindowChanged(isInMultiWindowMode);
    }

    public void onCustomMultiWindowChanged(boolean inMultiWindow) {
        if (mControl != null) {
            mControl.onMultiWindowModeChanged(inMultiWindow);
        }
    }

    public void alertSdcard() {
        // The flag is set before the toast, so later calls stay silent even if storage is still
        // unmounted.
        if (!sSdcardAlerted && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sSdcardAlerted = true;
            APP.showToast(R.string.no_sdcard);
        }
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // With no focused view the decor view's window token is used, so the keyboard still
            // belongs to this window.
            manager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- edge swipe back

    public boolean isEnableGuesture() {
        return true;
    }

    public void setGuestureEnable(boolean enable) {
        mGuestureEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnableGuesture() && mGuestureEnable) {
            // Example at density 3 and a width of 1080 px: the edge strip is 60 px, and a swipe
            // must travel more than 360 px to the right. A touch down at x=30 that is released at
            // x=400 moves 370 px, so the screen finishes; a touch down at x=100 is ignored.
            float edge = 20 * getResources().getDisplayMetrics().density;
            int width = getResources().getDisplayMetrics().widthPixels;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mGuestureDownX = event.getX() < edge ? event.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mGuestureDownX >= 0 && event.getX() - mGuestureDownX > width / 3f) {
                        mGuestureDownX = -1;
                        finish();
                        // Returning true here skips super.dispatchTouchEvent, so views never
                        // receive this ACTION_UP.
                        return true;
                    }
                    mGuestureDownX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // ---------------------------------------------------------------- dialogs

    public AlertDialogController getAlertDialogController() {
        // Created lazily on first use; isShowDialog treats a null controller as not showing.
        if (mAlertDialogController == null) {
            mAlertDialogController = new AlertDialogController();
        }
        return mAlertDialogController;
    }

    public void setDialogEventListener(final IDefaultFooterListener listener, final Object data) {
        if (listener == null || data == null) {
            // With a null listener or null data the listener is stored unwrapped, so a null
            // listener leaves the controller without one.
            getAlertDialogController().setListenerResult(listener);
            return;
        }
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object obj) {
                // The controller's obj argument is dropped and the data given at registration is
                // passed instead.
                listener.onEvent(eventType, data);
            }
        });
    }

    public void setDialogListener(APP.CancelCallback listener, Object data) {
        // mProgressDialogHelper is built in onCreate, so this requires onCreate to have run.
        mProgressDialogHelper.setDialogListener(listener, data);
    }

    public void setDialogParam(int param) {
        mDialogParam = param;
    }

    public void setProgressDialogNeedHideNavBar(boolean hide) {
        mProgressDialogNeedHideNavBar = hide;
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, null, null);
    }

    public void showProgressDialog(String msg, APP.CancelCallback cancelCallback, Object data) {
        // Resets the tag to 0, so hideProgressDialog(0) or the no-argument hide closes this
        // dialog.
        mDialogParam = 0;
        mProgressDialogHelper.setHideNavigationBar(mProgressDialogNeedHideNavBar);
        mProgressDialogHelper.setDialogListener(cancelCallback, data);
        mProgressDialogHelper.showDialog(msg, true, data);
    }

    public void showProgressDialog(String msg, int param, boolean hideNavBar,
                                   DialogInterface.OnDismissListener dismissListener,
                                   APP.CancelCallback cancelCallback, Object data) {
        // Example: a dialog shown with param 5 stays open on hideProgressDialog(3) and closes on
        // hideProgressDialog(5).
        mDialogParam = param;
        mProgressDialogHelper.setHideNavigationBar(hideNavBar);
        mProgressDialogHelper.setDialogListener(cancelCallback, data);
        mProgressDialogHelper.showDialog(msg, dismissListener);
    }

    public void hideProgressDialog() {
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.dismissDialog();
        }
        // Resetting the tag lets the next tagged hide call match only a dialog shown after this
        // point.
        mDialogParam = 0;
    }

    public void hideProgressDialog(int param) {
        if (mDialogParam == param) {
            hideProgressDialog();
        }
    }

    public boolean isDialogProgressShown() {
        return mProgressDialogHelper != null && mProgressDialogHelper.isShowing();
    }

    public boolean isShowDialog() {
        // Checks the progress dialog and the alert controller; the list dialog helper is not
        // included.
        return isDialogProgressShown() || (mAlertDialogController != null && mAlertDialogController.isShowing());
    }

    public void tryDismissDialog() {
        if (mListDialogHelper != null) {
            mListDialogHelper.tryDimissAlertDialog();
        }
    }
}
