/*
 * Base class for the app's fragments, whether shown by a CoverFragmentManager or by the host
 * activity. It forwards each lifecycle callback to an optional presenter, to a
 * HandlerMessageHelper and to an ILifeCycle object loaded by reflection from a plugin. Messages go
 * through handleMessage, first to the presenter and then to a weakly held parent callback. Plugin
 * lifecycle calls and global dialog checks are skipped whenever the isNeedStartBookshelf argument
 * was set. The class also keeps a JSONObject of page analytics properties filled by subclass
 * hooks, and weakly held detach listeners that are released in onDetach.
 */
package com.torbedor.iReader.ui.fragment.base;

import startup.ModuleInitializer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import bb.PageResumeManager;
import bb.ReadTimeManager;

import com.torbedor.iReader.Plug.ILifeCycle;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.globalDialog.GlobalDialogMgr;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.easynet.interfaces.IDetachListener;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.theme.base.ThemeFragment;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowControl;

import d8.PluginClassLoader;

import ha.ToolbarAssembler;

import util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import o6.PageTracker;

import org.json.JSONObject;

import s3.RequestSigner;

import floating.FloatingViewManager;

import ua.ClassCache;

/**
 * P is the presenter type. The fragment is also the Handler.Callback its HandlerMessageHelper
 * reports to, a night-mode observer, and the IToolbar callback for its assembled toolbar.
 */
public class BaseFragment<P extends FragmentPresenter> extends ThemeFragment implements Handler.Callback, BaseView<P>, GlobalObserver.NightChangeObserver, IToolbar {
    /**
     * mResultCode and mRequestCode both start at this value until setResult or setRequestCode
     * changes them.
     */
    public static final int RESULT_CANCELED = 0;
    /**
     * Optional, and set through setPresenter; every lifecycle forward checks it for null first.
     */
    public P mPresenter;
    public int mResultCode = RESULT_CANCELED;
    public int mRequestCode = RESULT_CANCELED;
    /**
     * Stays null unless the two-argument setResult supplies an Intent; the one-argument form
     * resets it to null.
     */
    public Intent mResultData = null;
    /**
     * When set, finish, startActivityForResult and onCreateHandlerMessager go through this manager
     * instead of the host activity.
     */
    public CoverFragmentManager mFragmentManager;
    /**
     * Created in onAttach or onActivityCreated. onPause, onStop, onDestroy and onActivityResult
     * call it without a null check, so one of those two callbacks must run first.
     */
    public HandlerMessageHelper mHelper = null;
    /**
     * Instantiated reflectively in onViewCreated. It receives onCreate, onStart, onResume,
     * onPause, onStop and onDestory unless isNeedStartBookshelf is true, and onDestroy sets it
     * back to null.
     */
    public ILifeCycle mLifeCycle;
    /**
     * Overwritten in onAttach from the host ActivityBase, then passed to the toolbar assembler in
     * initToolbar.
     */
    public boolean mIsImmersive = true;
    /**
     * Fallback answer for isFinishing when the activity is neither finishing nor destroyed.
     */
    public boolean mIsFinishing = false;
    public boolean mIsAnimating = false;
    /**
     * Read from the "isNeedStartBookshelf" argument in onCreate. While true, the plugin lifecycle
     * object is neither loaded nor notified and GlobalDialogMgr is never asked to show anything.
     */
    public boolean isNeedStartBookshelf = false;
    public WindowControl mControl;// 底层窗口实现
    public ListDialogHelper mListDialogHelper;
    public FloatViewGroup mFloatView;
    public ZyEditorView mEditorView;
    public ZYToolbar mToolbar;
    /**
     * True from onResume until the next onPause.
     */
    public boolean mIsOnResume;
    /**
     * Only returned by getPage and getPageType; nothing in this class assigns these two fields.
     */
    public String mPage;
    public String mPageType;

    /**
     * Gestures are enabled only when both the enter and the exit animation from onCreateAnimation
     * are 0. The base version returns 0, so the default is true, and a subclass that supplies
     * either animation turns gestures off.
     */
    protected boolean enableGesture() {
        if (onCreateAnimation(true) != 0 || onCreateAnimation(false) != 0) {
            return false;
        }
        return true;

    }

    public boolean canRecyle() {
        return true;
    }

    public boolean hasWebView() {
        return false;
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    public boolean onBackPress() {
        return false;
    }

    /**
     * Second receiver in handleMessage. It is set explicitly or in onAttach when the activity
     * implements Handler.Callback, and the weak reference keeps the fragment from holding the
     * parent alive.
     */
    public WeakReference<Handler.Callback> mParentCallbak;

    public void setParentCallbak(Handler.Callback callback) {
        mParentCallbak = new WeakReference<>(callback);
    }

    /**
     * Needs both the cover manager and a handler; before mHelper exists getHandler returns null
     * and the call does nothing. The removal is posted to the UI thread, so it happens after this
     * method returns.
     */
    public void finish() {
        if (getCoverFragmentManager() != null && getHandler() != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCoverFragmentManager().finishFragmentWithAnimation(BaseFragment.this);
                }
            });

        }

    }

    /**
     * Like finish, but it only requires the cover manager and removes the fragment without the
     * animation.
     */
    public void finishWithoutAnimation() {
        if (getCoverFragmentManager() != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCoverFragmentManager().finishFragment(BaseFragment.this);
                }
            });

        }
    }

    /**
     * Returns true only when the root view exists and isShown reports it and its ancestors
     * visible; any Throwable is logged and yields false.
     */
    public boolean isShowing() {
        try {
            if (this.getView() != null && this.getView().isShown()) {
                return true;
            }
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
            return false;
        }
        return false;
    }

    public void replaceFragment(BaseFragment old, BaseFragment newFrag) {
    }

    public void onAnimation(boolean value) {
        FloatingViewManager.setAnimating(value);
    }

    /**
     * Goes through onAnimation so subclass overrides see every change; the base onAnimation
     * forwards the flag to FloatingViewManager.
     */
    public final void setIsAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
        onAnimation(mIsAnimating);
    }

    /**
     * Called on every onResume, but the WindowControl is created only once per fragment.
     */
    public void setWindowControl() {
        if (mControl == null)
            mControl = new WindowControl(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only the menu key is handled here: it opens the menu through onMenuOpened when a window
     * control exists and no menu is showing yet. Every other key reports false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mControl != null && !mControl.hasShowMenu()) {
                handled = this.onMenuOpened();
            }
        }
        return handled;
    }

    // menuOpened 方法用来打开menu菜单
    public boolean onMenuOpened() {
        return false;
    }

    // dispatchKeyEvent 方法用来分发menu菜单响应的按键事件
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key reaches the window control only while its menu is showing; the method still
        // returns false, so the caller keeps dispatching the event.
        if (mControl != null && mControl.hasShowMenu()) {
            mControl.dispathKey(event);
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @VersionCode(770)
    public boolean enableScrollRight() {
        return true;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSmoothScrollToTop() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Builds the inflater from the fragment's own context and clones it there, instead of the
        // default inflater derived from the host.
        return LayoutInflater.from(getContext()).cloneInContext(getContext());
    }

    public int getInputMode() {
        // Default soft-input mode for subclasses; they override it to resize instead of pan.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mHelper is recreated here unconditionally, replacing the helper built in onAttach.
        super.onActivityCreated(savedInstanceState);
        mHelper = onCreateHandlerMessager();
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity must be an ActivityBase, or the cast for mIsImmersive below throws.
        super.onAttach(activity);
        if (activity instanceof Handler.Callback) {
            mParentCallbak = new WeakReference<Handler.Callback>(
                    (Handler.Callback) activity);
        }
        if (mPresenter != null) {
            mPresenter.onAttach(activity);
        }
        // Skipped when a helper already exists, so onActivityCreated is what later replaces it.
        if(mHelper==null)
            mHelper = onCreateHandlerMessager();
        mIsImmersive = ((ActivityBase)activity).isTransparentStatusBarAble();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter sees onCreate before the arguments are read.
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("isNeedStartBookshelf")) {
                isNeedStartBookshelf = true;
            }
        }
        // Seeds the analytics object from the arguments; the setSensor methods later add keys to
        // this object, or create one if it is null.
        mSensorPageInfo = Util.parserSensorPageInfo(getArguments());
    }

    public HandlerMessageHelper onCreateHandlerMessager() {
        // The context is the cover manager's context, cast to Activity, when a manager is set, and
        // getActivity otherwise; this fragment is passed for both remaining parameters.
        HandlerMessageHelper messager = new HandlerMessageHelper<>(
                mFragmentManager == null ? (Activity) this.getActivity() : (Activity) mFragmentManager.getContext(),
                this, this);
        return messager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onViewCreated, which happens only for a
        // NightShadowFrameLayout root.
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        mHelper.onDestroy();
        if (mPresenter != null) {
            // The presenter gets onDestroy before destroyUI.
            mPresenter.onDestroy();
            mPresenter.destroyUI();
        }
        if (!isNeedStartBookshelf){
            if (mLifeCycle != null) {
                mLifeCycle.onDestory(this);
            }
        }
        // Cleared whatever the flag is, so no later callback can reach the plugin object.
        mLifeCycle = null;
        APP.watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs first so that mIsOnResume is already false while the helper, presenter and editor
        // are paused.
        mIsOnResume = false;
        if (mFloatView != null){
            mFloatView.setScrolling(false);
        }
        mHelper.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        if (mEditorView != null) {
            mEditorView.onPause();
        }
        if (!isNeedStartBookshelf){
            if (mLifeCycle != null) {
                mLifeCycle.onPause(this);
            }
        }
    }

    public int onCreateAnimation(boolean enter) {
        return 0;
    }

    @Override
    public void onResume() {
        // Order matters here: the current fragment is recorded before tracking and presenter work.
        // The float check runs before the plugin onResume, and the dialog check after it. The
        // current page is recorded last.
        super.onResume();
        mIsOnResume = true;

        APP.setCurrentFragment(this);
        RequestSigner.refresh();


        mHelper.onResume();
        PageTracker.trackPage(this);
        if (mPresenter != null) {
            mPresenter.onResume();
        }
        setWindowControl();
        RequestSigner.refresh();

        FloatingViewManager.setAnimating(false);
        if (! isNeedStartBookshelf){
            // The false flag distinguishes this resume-time check from the one in onViewCreated,
            // which passes true.
            GlobalDialogMgr.getInstance().checkToShowFloat(this, this.getClass().getSimpleName(),
                    this.getKey(), false);
        }
        if (mEditorView != null) {
            mEditorView.onResume();
        }
        if (!isNeedStartBookshelf){
            if (mLifeCycle != null) {
                mLifeCycle.onResume(this);
            }
        }
        if (!isNeedStartBookshelf){
            GlobalDialogMgr.getInstance().checkToShowDialog( this.getClass().getSimpleName(),
                    this.getKey());
        }
        // Both managers are notified on every resume, including when isNeedStartBookshelf is true.
        ReadTimeManager.getInstance().onPageResume();
        PageResumeManager.getInstance().onPageResume();
        setPageInfo();
    }

    protected void setPageInfo() {
        setPageInfo(this);
    }

    public String getPage() {
        return mPage;
    }

    public String getPageType() {
        return mPageType;
    }

    protected String getFragmentScreenName() {
        return null;
    }

    protected String getFragmentTitle() {
        return null;
    }

    public void setupToolbarMenu() {
    }

    public void setImmersiveFlag(boolean flag) {
    }
    
    /**
     * Records the fragment's class name together with its plugin id when a PluginClassLoader
     * loaded the class, and an empty id otherwise; any exception is only logged.
     */
    private void setPageInfo(BaseFragment curFragment) {
        try {
            LOG.D("life_tag_base", "setPageInfo");
            ClassLoader clsLoader = curFragment.getClass().getClassLoader();
            ModuleInitializer.setCurrentPage(curFragment.getClass().getName(),
                    (clsLoader instanceof PluginClassLoader) ? ((PluginClassLoader) clsLoader).getPluginId() : "");
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its state after the base fragment has written its own.
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
        // The plugin object gets onStart only after the presenter.
        if (!isNeedStartBookshelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onStart(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The helper stops before the presenter and the plugin object.
        mHelper.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
        if (!isNeedStartBookshelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onStop(this);
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        // Only a fragment held by a cover manager updates the status bar mode on a theme change.
        if (mFragmentManager != null) {
            mFragmentManager.setStatusBarMode(ThemeUtil.needAddStatusCover());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Only the editor view reacts here; the base method is not called.
        if (mEditorView != null) {
            mEditorView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public void onDetach() {
        // Listeners are released after the presenter is detached; see disPatchDetach.
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
        disPatchDetach();
    }

    /**
     * Synchronized with the two-argument form so that the code and the data change together; this
     * form always clears the data.
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = null;
        }
    }

    public final void setResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if (mFragmentManager != null) {
                mFragmentManager.startActivityForResult(this, intent,
                        requestCode);
            } else {
                super.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Returns null before mHelper is created, which is why finish checks it.
     */
    public Handler getHandler() {
        if (mHelper != null) {
            return mHelper.getHandler();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A true result from the presenter stops the chain; otherwise the message goes to the
        // parent callback while it is still reachable, and false is returned when neither takes
        // it.
        if (mPresenter != null) {
            boolean handleResult = mPresenter.handleMessage(msg);
            if (handleResult) {// 说明presenter已经处理，这里就不再向上分发
                return true;
            }
        }
        if (mParentCallbak != null) {
            if (mParentCallbak.get() != null) {
                return mParentCallbak.get().handleMessage(msg);
            }
        }
        return false;
    }

    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /**
     * Returns null before the view is created or after it is destroyed.
     */
    public View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

    /**
     * Default null key. It is passed to GlobalDialogMgr and returned by getFragmentKey; subclasses
     * override it to identify themselves.
     */
    public String getKey() {
        return null;
    };

    @VersionCode(720)
    public String getFragmentKey() {
        return getKey();
    }

    public int[] getLocation() {
        return null;
    };

    /**
     * Delegates to the host activity, so it requires the fragment to be attached to an
     * ActivityBase.
     */
    public boolean isStoped() {
        return ((ActivityBase) getActivity()).isStoped();
    }

    public void setCoverFragmentManager(CoverFragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    public boolean isFullScreen() {
        return true;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getResultData() {
        return mResultData;
    }

    public void setIsFinishing(boolean isFinishing) {
        mIsFinishing = isFinishing;
    }

    public boolean isFinishing() {
        // Reports true when the activity is finishing, or destroyed on API 17 and higher where
        // isDestroyed exists. With no activity, for example after detach, or on any exception, it
        // falls back to mIsFinishing.
        try {
            if (getActivity() != null) {
                if (getActivity().isFinishing()) {
                    return true;
                } else if (Build.VERSION.SDK_INT >= 17) {
                    if (getActivity().isDestroyed()) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return mIsFinishing;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    public boolean isShowDialog() {
        return ((ActivityBase) getActivity()).isShowDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In multi-window mode a configuration change dismisses the list dialog before the editor
        // view is told.
        if (APP.isInMultiWindowMode) {
            tryDismissDialog();
        }
        if (mEditorView != null) {
            mEditorView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Progress dialogs are owned by the host ActivityBase; these three methods require an attached
     * activity.
     */
    public void showProgressDialog(String msg) {
        ((ActivityBase) getActivity()).showProgressDialog(msg);
    }

    public void hideProgressDialog() {
        ((ActivityBase) getActivity()).hideProgressDialog();
    }

    public void showProgressDialog(String msg, APP.CancelCallback cancelCallback, Object obj) {
        ((ActivityBase) getActivity()).showProgressDialog(msg, cancelCallback, obj);
    }

    public void tryDismissDialog() {
        if (mListDialogHelper != null) {
            mListDialogHelper.tryDimissAlertDialog();
        }
    }

    @Override
    public void onNightChanged() {
        // Nothing happens once the view is gone.
        if (getView() == null) {
            return;
        }
        boolean isNightShadow = getView() instanceof NightShadowFrameLayout;
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        // The toolbar's navigation button closes the fragment with the animated finish.
        finish();
    }

    public void initToolbar(View root) {
        // The assembler returns null when the root has no toolbar, and then no immersive, theme or
        // assembleToolbar step runs.
        ToolbarAssembler assembler = new ToolbarAssembler();
        mToolbar = assembler.assemble(this, root);
        if (mToolbar == null) return;
        assembler.setImmersive(getIsImmersive());
        addThemeView(mToolbar);
        assembleToolbar();
    }

    protected boolean isUseToolbar() {
        return true;
    }

    @Override
    public void assembleToolbar() {

    }

    public boolean needsetFitsSystemWindows() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isUseToolbar()) {
            initToolbar(getView());
        }
        if (this.getView() != null) {
            if (this.getView() instanceof NightShadowFrameLayout) {
                GlobalObserver.getInstance().registerNightChangeObserver(this);
            }
        }
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
        if (!this.isNeedStartBookshelf) {
            /**
             * 获取 Common
             */
            if (mLifeCycle == null && PluginManager.isLoaded("pluginwebdiff_common")) {
                try {
                    String clsName = "com.torbedor.common.plugin.CommonPlugin";
                    Class<?> cls = ClassCache.get(clsName);
                    if (cls == null) {
                        cls = IreaderApplication.getInstance().getClassLoader().
                                loadClass(clsName);
                        ClassCache.put(clsName, cls);
                    }
                    mLifeCycle = (ILifeCycle) cls.newInstance();
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        }
        if (!isNeedStartBookshelf) {
            if (mLifeCycle != null) {
                mLifeCycle.onCreate(this);
            }
        }
        if (!isNeedStartBookshelf) {
            GlobalDialogMgr.getInstance().checkToShowFloat(this, this.getClass().getSimpleName(),
                    this.getKey(), true);
        }
        try {
            // The static flag is set by the first top-level fragment that is not a
            // MainTabFragment; once true it is never reset here.
            if (!ActivityBookShelf.sHasStartedActivity && !(this instanceof MainTabFragment)
                    && this.getParentFragment() == null) {
                ActivityBookShelf.sHasStartedActivity = true;
            }
        } catch (Throwable e) {

        }
        // Fixed page properties are set first, then the previous-page properties, both through
        // subclass hooks.
        setSensorPageInfo();
        setSensorFromPageInfo();
    }


    ///////////////////////////////////////////////////////////////////////////
    // 神策统计
    ///////////////////////////////////////////////////////////////////////////
    public JSONObject mSensorPageInfo = null;

    /**
     * setSensorPageInfo
     */
    @VersionCode(7420700)
    public void setSensorPageInfo() {
        // 由子类覆写，需要特殊统计的页面在此设置特殊参数
    }

    /**
     * 统一设置页面属性
     */
    @VersionCode(7420700)
    public final void setSensorPageInfo(String page, String pageType, String pageKey) {
        // The object is created when null. Each value that StringUtil.isEmpty reports as empty is
        // stored as "none"; for example, page "detail" with an empty pageType gives page "detail"
        // and page_type "none".
        try {
            if (mSensorPageInfo == null) {
                mSensorPageInfo = new JSONObject();
            }
            mSensorPageInfo.put("page", StringUtil.isEmpty(page) ? "none" : page);
            mSensorPageInfo.put("page_type", StringUtil.isEmpty(pageType) ? "none" : pageType);
            mSensorPageInfo.put("page_key", StringUtil.isEmpty(pageKey) ? "none" : pageKey);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * setDynamicSensorPageInfo
     */
    @VersionCode(7420700)
    public void setDynamicSensorPageInfo() {
        // 由子类覆写，设置动态参数
    }

    /**
     * 统一设置页面动态属性
     */
    @VersionCode(7420700)
    public final void setDynamicSensorPageInfo(String page, String pageType, String pageKey, String pageNumber) {
        try {
            // The call above guarantees mSensorPageInfo is non-null. page_number is then stored
            // exactly as given, with no "none" fallback.
            setSensorPageInfo(page, pageType, pageKey);
            mSensorPageInfo.put("page_number", pageNumber);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * setSensorFromPageInfo
     */
    @VersionCode(7420700)
    public void setSensorFromPageInfo() {
        // 由子类覆写，需要特殊统计的页面在此设置特殊参数
    }


    /**
     * 统一设置上一页面属性
     */
    @VersionCode(7420700)
    public final void setSensorFromPageInfo(String fromPage, String fromPageType, String fromPageKey) {
        try {
            // Empty values fall back separately: from_page gets a fixed Chinese label,
            // from_page_type gets "other" and from_page_key gets "none".
            if (mSensorPageInfo == null) {
                mSensorPageInfo = new JSONObject();
            }
            mSensorPageInfo.put("from_page", StringUtil.isEmpty(fromPage) ? "其它" : fromPage);
            mSensorPageInfo.put("from_page_type", StringUtil.isEmpty(fromPageType) ? "other" : fromPageType);
            mSensorPageInfo.put("from_page_key", StringUtil.isEmpty(fromPageKey) ? "none" : fromPageKey);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 参数为 false 时先重新设置页面属性
     */
    @VersionCode(7420700)
    public JSONObject getSensorPageInfo(boolean needUpdate) {
        // The hook runs only when needUpdate is false; passing true returns the object as it is,
        // which may be null.
        if (!needUpdate) {
            setSensorPageInfo();
        }
        return mSensorPageInfo;
    }

    /**
     * getSensorPageInfo
     * 返回前先设置页面动态属性
     */
    @VersionCode(7420700)
    public JSONObject getSensorPageInfo() {
        // The dynamic hook runs on every call before the object is returned, so the page number
        // reflects the current state.
        setDynamicSensorPageInfo();
        return mSensorPageInfo;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 神策统计
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 浮层偏移量
     */
    @VersionCode(730)
    public int mFloatOffset = 0;

    public boolean getIsImmersive(){
        return mIsImmersive;
    }

    /**
     * Matches by identity. References whose listener has been collected never match, so a listener
     * can be added again after its reference is cleared.
     */
    private boolean containsObserver(IDetachListener observer) {
        for (WeakReference<IDetachListener> ref : detachObservers){
            if (ref != null && ref.get() == observer){
                return true;
            }
        }
        return false;
    }

    /**
     * Calls release on each listener that is still reachable and clears its reference. It then
     * drops the whole list, so a later addDetachListener starts a new list.
     */
    private void disPatchDetach(){
        if (detachObservers == null) return;
        if (detachObservers.size() == 0) return;
        for(WeakReference<IDetachListener> ref : detachObservers){
            if (ref != null && ref.get() != null){
                ref.get().release();
                ref.clear();
            }
        }
        detachObservers.clear();
        detachObservers = null;
    }

    /**
     * A CopyOnWriteArrayList, so the loops in dispatch and removal iterate over a snapshot while
     * listeners are added or removed.
     */
    public List<WeakReference<IDetachListener>> detachObservers;
    /**
     * The list is created lazily. A listener that is already registered, by identity, is not added
     * twice, and any error is logged.
     */
    public void addDetachListener(IDetachListener listener){
        if (detachObservers == null) {
            detachObservers = new CopyOnWriteArrayList<>();
        }
        try {
            if (!containsObserver(listener)){
                detachObservers.add(new WeakReference<IDetachListener>(listener));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Only the first matching reference is removed, and it is cleared so it no longer points at
     * the listener.
     */
    public void removeDetachListener(IDetachListener listener) {
        if (listener == null) return;
        if (detachObservers == null) return;
        if (detachObservers.size() == 0) return;
        WeakReference<IDetachListener> remove = null;
        for (WeakReference<IDetachListener> ref : detachObservers) {
            if (ref != null && ref.get() == listener) {
                remove = ref;
                break;
            }
        }
        if (remove != null) {
            detachObservers.remove(remove);
            remove.clear();
        }
    }
}
