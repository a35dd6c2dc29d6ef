/*
 * Builds and drives the reader's bottom menu window: a row of menu buttons above a settings sheet.
 * The sheet switches between three panels: a jump panel (progress seek bar, previous and next
 * chapter, progress text), a brightness panel, and a setting panel with font size, typeface,
 * themes and layout styles. Callers must fill state before build reads it while inflating views:
 * initWindowReadProgress, setMenus, setListenerFont, initBright, setPreNextClickListener and
 * setListenerSeekBtnClick. setReadJumpRemind must come after build, because it calls
 * onChangeDivideStatus, which touches the chapter buttons and seek bars that build creates. User
 * actions update the local fields and are passed on through mMenuCallback, mFontListener,
 * mBrightListener, mStyleItemListener and mSeekChangeListener, while ConfigMgr supplies and stores
 * the reading settings.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.Line_SwitchCompat_Land;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;

import app.reader.popup.ReadStatLogger;
import app.reader.popup.ThemeHelper;

import ia.BookDirProvider;
import util.ScreenHelper;
import util.StringUtil;

import app.analytics.EventLogger;
import app.analytics.SensorsTracker;

import y3.FontManager;

import i9.ChapterAdManager;
import pendant.PendantData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vip.VipManager;

import pageevent.PageEvent;
import readtheme.ThemeInfo;

import org.json.JSONObject;

import listener.OnCheckListener;

import seekbar.SeekChangeListener;
import ra.SeekListener;

/**
 * Almost all state lives in public fields that both the build-time setup code and the anonymous
 * listeners read. A field's value therefore depends on which setter or event ran last, and the
 * fields must be filled before build runs.
 */
public class WindowReadMenu extends WindowBase {
    /**
     * Equals the menu item id that mItemClickListener treats as the brightness-panel toggle.
     */
    public static final int MENU_ITEM_BRIGHT = 3;
    /**
     * Passed as the second argument of mStyleItemListener.onItemSelected, so the receiver can tell
     * a theme pick (CHANGE_THEME) from a layout-style pick (CHANGE_STYLE).
     */
    public static final int CHANGE_THEME = 1;
    public static final int CHANGE_STYLE = 2;

    /**
     * Display name of the system-default typeface entry. It is also the fallback when the
     * configured font family is empty. Font-map entries carrying this name are skipped in
     * getDisplayFontList, so the default entry appears only once, at the head of the list.
     */
    public static final String DEFAULT_FONT_NAME = "系统默认";
    /**
     * Seek-bar scale in percent mode: a reading position of 0.37 maps to progress 3700, and
     * progress 3700 maps back to 3700 / 10000 = 0.37 when the chapter name is looked up.
     */
    public final int mMaxProgress = 10000;
    /**
     * Step size handed to the seek bars as -mMuilt and +mMuilt through the two Aliquot objects. It
     * is overwritten by initWindowReadProgress.
     */
    public int mMuilt = 1;
    /**
     * Stays -1 until initWindowReadProgress, setProgress, onChangeDivideStatus or a completed seek
     * sets it. In page mode it is a page index; in percent mode it is a value from 0 to
     * mMaxProgress.
     */
    public int mCurProgress = -1;
    public Map<String, PageEvent> mThemeMap;
    public Map<String, PageEvent> mStyleMap;
    public Map<String, PageEvent> mLayoutMap;
    public ImageView mIdeaEntranceView;
    public View mTitleView;
    public View mBottomSettingLayout;
    public NightShadowLinearLayout mBottomLayout;
    public DecimalFormat mPercentFormat;
    public TextView mChapNameView;
    public TextView mNextChapView;
    public TextView mPreChapView;
    public ViewGroup mThemeContainer;
    public ViewGroup mStyleContainer;
    public ImageView mFontAddView;
    public ImageView mFontMinusView;
    public TextView mFontFamilyView;
    public IWindowMenu mMenuCallback;
    public int mBookId;
    public ImageView mAdBannerView;
    public ImageView mFlipIconView;
    public View mReadJumpRemindView;
    public TextView mProgressView;
    public ImageView mResetIcon;
    public ImageView mTTSView;
    /**
     * Listener on the jump seek bar. adjust runs while the value changes and refreshes the
     * progress text, the jump-remind overlay and the chapter name. onSeek runs when a seek is
     * committed and reports the value onward.
     */
    public ListenerSeek mProgressSeekListener = new ListenerSeek() {
        @Override
        public void adjust(View view, int progress, int max) {
            // Negative progress and a max of 0 or less are ignored. This also keeps setPagePercent
            // from dividing by zero in percent mode.
            if (progress >= 0 && max > 0) {
                // In page mode the page count is not final until pagination finishes, so the text
                // is left alone while mIsDividePageDone is false. In percent mode it is always
                // updated.
                if (mIsDividePageDone || !mIsPageMode) {
                    setPagePercent(progress, max);
                }
                try {
                    // The remind overlay is only shown for a nonzero position while the jump panel
                    // is on screen. The seek bar's tracking tag tells whether the user is actually
                    // dragging, so value changes made from code do not bring up the overlay.
                    if (progress != 0 && mReadJumpRemindView != null && mJumpLayout.getVisibility() == View.VISIBLE) {
                        if (mReadJumpRemindView.getVisibility() == View.GONE) {
                            Object progressTracking = view.getTag(R.id.id_read_menu_seekbar_tracking);
                            // First appearance: the overlay fades in over 400 ms from alpha 0, and
                            // a visible idea-entrance icon fades out over the same time so the two
                            // do not overlap.
                            if (progressTracking != null && progressTracking instanceof Boolean && (Boolean) progressTracking) {
                                mReadJumpRemindView.setAlpha(0f);
                                mReadJumpRemindView.setVisibility(View.VISIBLE);
                                ObjectAnimator oaShow = ObjectAnimator.ofFloat(mReadJumpRemindView, "alpha", 0f, 1f);
                                oaShow.setDuration(400).start();
                                if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == View.VISIBLE)
                                    ObjectAnimator.ofFloat(mIdeaEntranceView, "alpha", 1f, 0f).setDuration(400).start();
                            }
                        } else {
                            // The overlay is already showing, so its alpha is pinned to 1 in case
                            // a fade was cut short.
                            mReadJumpRemindView.setAlpha(1f);
                        }
                    }
                } catch (Throwable e) {
                }
                String name = null;
                // Page mode resolves the chapter by page index. Percent mode converts the progress
                // to a fraction first, e.g. 2500 becomes 0.25.
                if (mIsPageMode) {
                    name = mBookCore.getChapterNameByPageIndex(progress);
                } else {
                    name = mBookCore.getChapterNameByPercent(progress / (float) mMaxProgress);
                }
                // A null lookup clears the label but keeps the previous mChapterName.
                if (name != null) {
                    mChapterName = name;
                    setChapName(name);
                } else {
                    setChapName("");
                }
            }
        }

        @Override
        public void onSeek(View view, int progress, int max) {
            // The committed value is stored before listeners are told, so mCurProgress already
            // holds the new position when onSeekChanged runs.
            mCurProgress = progress;
            if (mSeekChangeListener != null)
                mSeekChangeListener.onSeekChanged(view, mCurProgress);
            // The slide is logged only when the core has book info, because the title and id come
            // from it.
            if (mBookCore.getBookInfo() != null) {
                EventLogger.clickEvent("reading", mBookCore.getBookInfo().mTitle, mBookCore.getBookInfo().mBookID + "", "slide", "", "", "", null);
            }
        }
    };
    public TextView mFontSizeCurrentView;
    public boolean mSysLightOn;
    public Line_SwitchCompat_Land mAutoScrollSwitch;
    public Line_SwitchCompat_Land mSysLightSwitch;
    public Line_SwitchCompat_Land mProtectEyesSwitch;
    public int mMaxValue;
    public int mMinValue;
    public ListenerSeekBtnClick mSeekBtnListener;
    /**
     * -1 means no brightness has been reported yet. adjust compares against this value, so only
     * real changes reach mBrightListener.
     */
    public int mCurBrightProgress = -1;
    public OnCheckListener mCheckListener = new OnCheckListener() {
        @Override
        public void onCheck(View view, boolean isChecked) {
            // The system-brightness switch only records its state and forwards it. The
            // protect-eyes switch goes through the config, and the config decides the outcome.
            if (view == mSysLightSwitch) {
                mSysLightOn = isChecked;
                mBrightListener.onSwitchSys(mSysLightOn);
            } else if (view == mProtectEyesSwitch) {
                // The config value is read before and after the change, to see whether it actually
                // took effect.
                boolean oldProtectEyesOn = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                Util.changeProtectEyesMIUILocal(isChecked);
                SensorsTracker.trackReadSettingsButton("护眼模式-" + (isChecked ? "开" : "关"), "none", "亮度", mStatJson);
                boolean newProtectEyesOn = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                // If the setting was off before and is still off after the request, the switch is
                // forced back to unchecked, so it never shows "on" while the config stayed off.
                if (!oldProtectEyesOn && !newProtectEyesOn) {
                    mProtectEyesSwitch.setChecked(oldProtectEyesOn);
                }
                ReadStatLogger.onProtectEyesClick(String.valueOf(mBookId), mBookCore.getBookInfo().mTitle);
            }
        }
    };
    public ListenerBright mBrightListener;
    public Line_SeekBar mBrightSeekBar;
    public int mSelectedThemeIndex;
    public boolean mIsOnlineBook;
    public boolean mIsNotCover;
    public ListenerSeek mBrightSeekListener = new ListenerSeek() {
        @Override
        public void adjust(View view, int progress, int max) {
            // Repeated callbacks with the same value are dropped, so listeners only see distinct
            // brightness levels.
            if (mCurBrightProgress != progress) {
                mCurBrightProgress = progress;
                if (mBrightListener != null)
                    mBrightListener.onChangeBright(mCurBrightProgress);
                // Dragging the slider means the user picks a manual level, so the
                // system-brightness switch is turned off.
                if (mSysLightSwitch.isChecked()) {
                    mSysLightSwitch.setChecked(false);
                }
            }
        }

        @Override
        public void onSeek(View view, int progress, int max) {

        }
    };
    public Line_SeekBar mJumpSeekBar;
    public SeekBar mDisableSeekBar;
    public String mFontFamilyName;
    public boolean mIsAutoBright;
    public OnClickListener mPreNextListener;
    public View mSettingLayout;
    public View mJumpLayout;
    public View mBrightLayout;
    public int mMinFontSize;
    public int mMaxFontSize;
    public int mFontSize;
    public List<String> mFontNames;
    public ArrayList<MenuItem> mMenuItems;
    public OnClickListener mIdeaClickListener;
    public SeekChangeListener mSeekChangeListener;
    public boolean mIsGiftSwitchOn;
    public String mUseStyle;
    public String mUseLayout;
    public String mUseTheme;
    public PageEvent mDefaultStyle;
    public JSONObject mStatJson;
    /**
     * Handles only message 3, which comes from scheduleRefresh. It forwards mFontSize as it is at
     * delivery time, so after several quick taps the last size is sent once.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    if (mFontListener != null) {
                        mFontListener.onChangeFontSize(mFontSize);
                    }
                    break;
            }
        }
    };
    public int mTempValue;
    public boolean mIsNight;
    public TextView mReadStyleLabel;
    public TextView mReadThemeLabel;
    public TextView mFontSizeLabel;
    public TextView mMoreSettingView;
    public OnClickListener mFontClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The typeface entry hands over to mFontListener to load fonts. Clicks from
            // read_style_h_v_layout are ignored. The minus and plus buttons change the size by one
            // step.
            if (view.getId() == R.id.goto_font_textview) {
                BEvent.event("Typeface1");
                mFontListener.tryLoadFont();
            } else if (view.getId() != R.id.read_style_h_v_layout) {
                if (view.getId() == R.id.font_size_minus) {
                    // onAjust returns true when the new size was clamped at a bound, so a toast is
                    // shown and no refresh is scheduled. Otherwise the 100 ms debounced refresh is
                    // queued.
                    if (onAjust(-1)) {
                        APP.showToast(R.string.toast_font_reach_min);
                    } else {
                        scheduleRefresh();
                    }
                    ReadStatLogger.onFontSizeClick(String.valueOf(mBookId), mBookCore.getBookInfo().mTitle);
                    SensorsTracker.trackButtonClick("阅读器", "readMachineChooseFont", "");
                    SensorsTracker.trackReadSettingsButton("A-", String.valueOf(mFontSize), "字体", mStatJson);
                } else if (view.getId() == R.id.font_size_add) {
                    if (onAjust(1)) {
                        APP.showToast(R.string.toast_font_reach_max);
                    } else {
                        scheduleRefresh();
                    }
                    ReadStatLogger.onFontSizeClick(String.valueOf(mBookId), mBookCore.getBookInfo().mTitle);
                    SensorsTracker.trackButtonClick("阅读器", "readMachineChooseFont", "");
                    SensorsTracker.trackReadSettingsButton("A+", String.valueOf(mFontSize), "字体", mStatJson);
                }
            }
        }
    };
    public TextView mFlipModeView;
    public String mChapterName;
    public boolean mIsPageMode;
    public boolean mIsDividePageDone = true;
    public TextView mFontSizeView;
    public ListenerFont mFontListener;
    public OnLongClickListener mFontLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Holding a size button starts repeatAdjust, which keeps stepping every 100 ms while
            // the view stays pressed. Returning true consumes the long click.
            if (view == mFontMinusView) {
                repeatAdjust(view, -1);
            } else if (view == mFontAddView) {
                repeatAdjust(view, 1);
            }
            return true;
        }
    };
    public OnClickListener mThemeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            PageEvent data = (PageEvent) view.getTag();
            changeThemeSelected(data);
            // The auto-brightness flag is read before the theme callback and written back after
            // it, so a theme switch cannot leave auto-brightness changed. The brightness is then
            // re-applied from the config.
            boolean autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            if (mStyleItemListener != null) {
                mStyleItemListener.onItemSelected(data, CHANGE_THEME);
                String colorName = ThemeHelper.getReadingColorName();
                if (!TextUtils.isEmpty(colorName)) {
                    SensorsTracker.setProfile("reading_color_selected", colorName);
                }
            }
            ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(autoBrightness);
            ((ActivityBase) getContext()).setBrightnessToConfig();
        }
    };
    public OnClickListener mStyleClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            PageEvent data = (PageEvent) view.getTag();
            // The selection mark is moved first, then the change is reported with CHANGE_STYLE.
            changeStyleSelected(data);
            if (mStyleItemListener != null) {
                mStyleItemListener.onItemSelected(data, CHANGE_STYLE);
            }
        }
    };
    public SeekListener mStyleItemListener;
    public View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every menu view carries its MenuItem as its tag; createMenuItemView sets it.
            MenuItem item = (MenuItem) view.getTag();
            int id = item.mId;
            // Id 14 flips the day/night state and relabels the button in place, then falls through
            // to mMenuCallback. The callback does the actual mode switch.
            if (id == 14) {
                mIsNight = !mIsNight;
                ViewGroup group = (ViewGroup) view;
                ((ImageView_TH) group.getChildAt(0)).setImageResource(resolveNightIconResId());
                ((TextView) group.getChildAt(1)).setText(mIsNight ? R.string.menu_setting_read_mode_day
                        : R.string.menu_setting_read_mode_night);
                Util.setContentDesc(view, mIsNight ? "daylight_mode_button" : "night_mode_button");
            } else if (id == 3) {
                // Ids 3 (brightness) and 1 (settings) toggle panels inside the window and return
                // without calling mMenuCallback. Double taps are filtered, so a second tap cannot
                // start another panel animation.
                if (Util.inQuickClick()) {
                    return;
                }
                // Hiding the brightness panel brings back the jump panel. Showing it hides both
                // other panels. The visibilities are set before showLayout, so only the incoming
                // panel animates and the others vanish at once.
                boolean wasShown = mBrightLayout.getVisibility() == View.VISIBLE;
                if (wasShown) {
                    mBrightLayout.setVisibility(View.GONE);
                    mJumpLayout.setVisibility(View.VISIBLE);
                    mSettingLayout.setVisibility(View.GONE);
                    showLayout(mJumpLayout, mBrightLayout, mSettingLayout);
                } else {
                    mBrightLayout.setVisibility(View.VISIBLE);
                    mJumpLayout.setVisibility(View.GONE);
                    mSettingLayout.setVisibility(View.GONE);
                    showLayout(mBrightLayout, mJumpLayout, mSettingLayout);
                }
                // Icons are found by child position: 1 is taken as the brightness item and 3 as
                // the settings item. The order of mMenuItems must keep these positions.
                ImageView_TH brightImage = findMenuItemImage((ViewGroup) view.getParent(), 1);
                if (brightImage != null) {
                    brightImage.setImageResource(wasShown ? R.drawable.ic_read_item_bright : R.drawable.ic_read_item_bright_s);
                    ThemeHelper.tintImageView(brightImage);
                }
                ImageView_TH settingImage = findMenuItemImage((ViewGroup) view.getParent(), 3);
                if (settingImage != null) {
                    settingImage.setImageResource(R.drawable.ic_read_setting);
                    ThemeHelper.tintImageView(settingImage);
                }
                ReadStatLogger.onBrightClick(String.valueOf(mBookId), mBookCore.getBookInfo().mTitle);
                return;
            } else if (id == 1) {
                if (Util.inQuickClick()) {
                    return;
                }
                // This mirrors the brightness branch with the roles of the two panels swapped. The
                // brightness icon is reset to its normal state because that panel is now hidden.
                boolean wasShown = mSettingLayout.getVisibility() == View.VISIBLE;
                if (wasShown) {
                    mSettingLayout.setVisibility(View.GONE);
                    mBrightLayout.setVisibility(View.GONE);
                    mJumpLayout.setVisibility(View.VISIBLE);
                    showLayout(mJumpLayout, mSettingLayout, mBrightLayout);
                } else {
                    mSettingLayout.setVisibility(View.VISIBLE);
                    mBrightLayout.setVisibility(View.GONE);
                    mJumpLayout.setVisibility(View.GONE);
                    showLayout(mSettingLayout, mJumpLayout, mBrightLayout);
                }
                ImageView_TH settingImage = findMenuItemImage((ViewGroup) view.getParent(), 3);
                if (settingImage != null) {
                    settingImage.setImageResource(wasShown ? R.drawable.ic_read_setting : R.drawable.ic_read_setting_s);
                    ThemeHelper.tintImageView(settingImage);
                }
                ImageView_TH brightImage = findMenuItemImage((ViewGroup) view.getParent(), 1);
                if (brightImage != null) {
                    brightImage.setImageResource(R.drawable.ic_read_item_bright);
                    ThemeHelper.tintImageView(brightImage);
                }
                ReadStatLogger.onSettingClick(String.valueOf(mBookId), mBookCore.getBookInfo().mTitle);
                return;
            } else {
                // Every other item closes the window before the callback runs.
                close();
            }
            if (mMenuCallback != null) {
                mMenuCallback.onClickItem(item, view);
            }
        }
    };
    public core mBookCore;
    public WindowReadType mReadType;

    public WindowReadMenu(Context context) {
        super(context);

    }

    public WindowReadMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void build(int actionCode) {
        // Animation is turned on and the orientation read before any view is built, because
        // addStyleItems and addThemeItems size their items by mIsScreenPortrait.
        super.build(actionCode);
        enableAnimation();
        mIsScreenPortrait = isScreenPortrait2();
        // 底部设置菜单条
        NightShadowLinearLayout bottomSettingLayout = (NightShadowLinearLayout) mInflater.inflate(R.layout
                .pop_adjust_bottom, null);
        setNightLayoutColor(bottomSettingLayout);
        // The left inset keeps the sheet clear of a display cutout or side bar reported by
        // ScreenHelper.
        bottomSettingLayout.setPadding(ScreenHelper.getLeftInset(), 0, 0, 0);
        mBottomSettingLayout = bottomSettingLayout;
        // 亮度
        initBrightView(bottomSettingLayout);

        // 读字体等
        initFontView(bottomSettingLayout);

        mJumpLayout = bottomSettingLayout.findViewById(R.id.pop_adjust_jump3);
        mBrightLayout = bottomSettingLayout.findViewById(R.id.ll_bright);
        mSettingLayout = bottomSettingLayout.findViewById(R.id.ll_setting);

        // 页码调整
        mJumpSeekBar = (Line_SeekBar) bottomSettingLayout.findViewById(R.id.read_jump_group_id);
        mJumpSeekBar.setIsJustDownThumb(true);
        mJumpSeekBar.setmBackgroundDrawable(this.getResources().getDrawable(R.drawable
                .tws_seekbar_bg));
        mJumpSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable
                .read_seek_bar_progress_drawable));
        mJumpSeekBar.setSplitTrack(false);
        mJumpSeekBar.setNeedDrawBG(true);
        // Two Aliquot objects carrying -mMuilt and +mMuilt are passed as the left and right
        // arguments of initSeekBar. The same pattern is used for the brightness bar.
        Aliquot aliquotLeft = new Aliquot(0, 0, 1);
        Aliquot aliquotRight = new Aliquot(0, 0, 0);
        aliquotLeft.mAliquotValue = -mMuilt;
        aliquotRight.mAliquotValue = mMuilt;
        mDisableSeekBar = (SeekBar) bottomSettingLayout.findViewById(R.id.disable_skbProgress);
        // The bar is set up from mMaxValue, mMinValue and mCurProgress, so initWindowReadProgress
        // or setProgress must have run before build.
        mJumpSeekBar.initSeekBar(mMaxValue, mMinValue, mCurProgress, aliquotLeft, aliquotRight, false);
        // In page mode a max of 0 or less means there are no pages to jump between yet, so the bar
        // starts disabled. onChangeDivideStatus enables it later.
        if (mIsPageMode) {
            if (mMaxValue <= 0) {
                mJumpSeekBar.setEnabled(false);
            }
        }
        if (mDisableSeekBar != null) {
            // A ColorDrawable of color 0 is fully transparent, so the disabled stand-by bar draws
            // no thumb.
            mDisableSeekBar.setThumb(new ColorDrawable(0));
            mDisableSeekBar.setEnabled(false);
        }
        mJumpSeekBar.setListenerSeek(mProgressSeekListener);
        mJumpSeekBar.setListenerBtnSeek(mSeekBtnListener);
        mNextChapView = (TextView) bottomSettingLayout.findViewById(R.id.read_next_Chap);
        mPreChapView = (TextView) bottomSettingLayout.findViewById(R.id.read_pre_Chap);
        mNextChapView.setOnClickListener(mPreNextListener);
        mPreChapView.setOnClickListener(mPreNextListener);
        // These tags let the shared mPreNextListener tell the buttons apart. setReadJumpRemind
        // adds "Reset" for the reset views.
        mPreChapView.setTag("Pre");
        mNextChapView.setTag("Next");
        addButtom(bottomSettingLayout, 0);
        // 底部菜单
        int len = mMenuItems.size();
        mBottomLayout = new NightShadowLinearLayout(getContext());
        setNightLayoutColor(mBottomLayout);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(53));
        mBottomLayout.setLayoutParams(llParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        // Each item gets equal weight in a 53 dp row. Its view id is set to its index, so id and
        // position stay equal.
        for (int i = 0; i < len; i++) {
            MenuItem item = mMenuItems.get(i);
            View menuItem = createMenuItemView(item);
            menuItem.setId(i);
            menuItem.setOnClickListener(mItemClickListener);
            mBottomLayout.addView(menuItem, i, params);
        }
        addButtom(mBottomLayout, 1);
        Util.setContentDesc(mButtomLayout, "window_bottom_bar");
        Util.setContentDesc(mPreChapView, "pre_chapter_button");
        Util.setContentDesc(mNextChapView, "next_chapter_button");

        // The TTS button sits on the right of a 70 dp row, 16 dp from the edge, next to the ad
        // banner. contains() treats taps to the left of it in that band as outside the window.
        mTTSView = new ImageView(getContext());
        mTTSView.setImageDrawable(getTTSDrawable());
        mTTSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickTTS();
            }
        });
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(70)));
        addAdBanner(contentLayout);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParam.rightMargin = Util.dipToPixel2(16);
        contentLayout.addView(mTTSView, rlParam);
        addButtom(contentLayout, 0);
        // Theme colors are applied last, once every view they touch exists.
        setReadTheme();
    }

    public void onclickTTS() {

    }

    /**
     * The banner starts hidden. setupAdBanner makes it visible only after a banner image has
     * loaded, using the pendant data ChapterAdManager already holds.
     */
    private void addAdBanner(RelativeLayout rootView) {
        mAdBannerView = new ImageView(getContext());
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(200), Util.dipToPixel2(56));
        mAdBannerView.setVisibility(View.GONE);
        setupAdBanner(ChapterAdManager.getInstance().getCachedPendant());
        rlParams.leftMargin = Util.dipToPixel2(10);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootView.addView(mAdBannerView, rlParams);
    }

    /**
     * The item's name and image id are rewritten for the night item (id 14) before they are shown,
     * so the MenuItem object itself reflects the current mode afterwards.
     */
    private View createMenuItemView(MenuItem item) {
        if (item == null)
            return null;
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.menu_item_defaut, null);
        layout.setBackgroundDrawable(null);
        TextView tv = (TextView) layout.findViewById(R.id.menu_item_text);
        ImageView_TH iv = (ImageView_TH) layout.findViewById(R.id.menu_item_image);
        switch (item.mId) {
            case 14:
                if (mIsNight) {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    item.mImageId = resolveNightIconResId();
                    Util.setContentDesc(layout, "daylight_mode_button");
                } else {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    item.mImageId = resolveNightIconResId();
                    Util.setContentDesc(layout, "night_mode_button");
                }
                break;
            case 5:
                Util.setContentDesc(layout, "catalogue_button");
                break;
            case 1:
                Util.setContentDesc(layout, "settings_button");
                break;
        }
        tv.setText(item.mName);
        iv.setImageResource(item.mImageId);
        // The tag is what mItemClickListener reads back. The visibility comes from the item, so
        // hidden items keep their slot index.
        layout.setTag(item);
        layout.setVisibility(item.mVISIBLE);
        ThemeHelper.tintTextView(tv);
        ThemeHelper.tintImageView(iv);
        return layout;
    }

    /**
     * FontManager's map is inverted so it can be looked up by the strings stored as its values.
     * The result is never null: an absent or empty source gives an empty map. If two keys share a
     * value, the later key wins.
     */
    private static ArrayMap<String, String> reverseFontMap(int fontFilePos) {
        ArrayMap<String, String> fontMap = FontManager.getInstance().getFontMap(fontFilePos);
        ArrayMap<String, String> fontMapReverse = new ArrayMap<>();
        if (fontMap != null && !fontMap.isEmpty()) {
            for (Map.Entry<String, String> en : fontMap.entrySet()) {
                fontMapReverse.put(en.getValue(), en.getKey());
            }
        }
        return fontMapReverse;
    }

    /**
     * Returns null when the container or the child at that position is missing, so callers only
     * need one null check.
     */
    private ImageView_TH findMenuItemImage(ViewGroup root, int pos) {
        if (root == null)
            return null;
        if (root.getChildAt(pos) == null)
            return null;
        return (ImageView_TH) root.getChildAt(pos).findViewById(R.id.menu_item_image);
    }

    private TextView findMenuItemText(ViewGroup root, int pos) {
        if (root == null)
            return null;
        if (root.getChildAt(pos) == null)
            return null;
        return (TextView) root.getChildAt(pos).findViewById(R.id.menu_item_text);
    }

    /**
     * In night mode this returns the day icon, otherwise the night icon. It matches the label text
     * set next to it, which names the mode a tap switches to.
     */
    private int resolveNightIconResId() {
        int resId = R.drawable.menu_night_icon_p;
        if (!mIsNight) {
            resId = R.drawable.menu_night_icon_p;
        } else {
            resId = R.drawable.menu_day_icon_p;
        }
        return resId;
    }

    public ArrayList<MenuItem> getMenus() {
        return mMenuItems;
    }

    public void setMenus(ArrayList<MenuItem> items) {
        mMenuItems = items;
    }

    /**
     * Requests pendant data for the given location. The result is posted to this view's message
     * queue, so setupAdBanner runs on the UI thread whatever thread delivers it.
     */
    public void getPendantData(final String location) {
        ChapterAdManager.getInstance().requestPendant(location, new ChapterAdManager.PendantCallback() {
            @Override
            public void onResult(final PendantData pendantData) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setupAdBanner(pendantData);
                    }
                });
            }
        });
    }

    /**
     * Only the first item's type is checked. Null data, null items or an empty list give false.
     */
    private boolean isVipBanner(PendantData data) {
        if (data != null && data.items != null && data.items.size() > 0) {
            if ("none_vip".equals(data.items.get(0).type)) {
                return true;
            } else if ("before_expire_vip".equals(data.items.get(0).type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before addAdBanner has created the view, and nothing when free-ad mode is on;
     * in that case no click listener is attached either.
     */
    private void setupAdBanner(final PendantData data) {
        if (mAdBannerView == null) {
            return;
        }
        if (FreeControl.getInstance().isFreeAd())
            return;
        // The banner becomes visible only on a successful, non-recycled bitmap. A load error hides
        // it. An empty url leaves the view in its current state.
        if (isVipBanner(data)) {
            String url = data.items.get(0).imageUrl;
            if (!StringUtil.isEmpty(url)) {
                ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
                    @Override
                    public void onError(Exception e, String s, Drawable drawable) {
                        mAdBannerView.setVisibility(GONE);
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, String s, boolean b) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            mAdBannerView.setImageBitmap(bitmap);
                            mAdBannerView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 0, 0);
            }
        }
        // The click handler checks the data again, so a banner whose data is not a VIP type does
        // nothing on tap. A VIP banner jumps to the order page and closes the menu.
        mAdBannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVipBanner(data)) {
                    FreeControl.getInstance().jump2Order();
                    close();
                    SensorsTracker.trackButtonClick(null, "readMachineClickBanner", "");
                }
            }
        });
    }

    /**
     * Reports GONE before build has created the setting panel.
     */
    public int getSettingVisible() {
        if (mSettingLayout != null) {
            return mSettingLayout.getVisibility();
        } else {
            return GONE;
        }
    }

    /**
     * Only stores the values. initBrightView reads them during build, so this must be called
     * before build to affect the initial slider and switch.
     */
    public void initBright(int curBright, boolean isSysBright) {
        mCurBrightProgress = curBright;
        mSysLightOn = isSysBright;
    }

    public void initBrightView(ViewGroup root) {
        mBrightSeekBar = (Line_SeekBar) root.findViewById(R.id.read_bright_adjust_group_id);
        mSysLightSwitch = (Line_SwitchCompat_Land) root.findViewById(R.id.read_bright_syslight);
        mProtectEyesSwitch = (Line_SwitchCompat_Land) root.findViewById(R.id.read_bright_proeye);
        Aliquot brightLeft = new Aliquot(0, 0, 1);
        Aliquot brightRight = new Aliquot(0, 0, 0);
        brightLeft.mAliquotValue = -mMuilt;
        brightRight.mAliquotValue = mMuilt;
        // Same argument order as the jump bar, which gives a brightness range of 10 to 100
        // starting at mCurBrightProgress.
        mBrightSeekBar.initSeekBar(100, 10, mCurBrightProgress, brightLeft, brightRight, false);
        mBrightSeekBar.setListenerSeek(mBrightSeekListener);
        mBrightSeekBar.setSplitTrack(false);
        mBrightSeekBar.setNeedDrawBG(true);
        mBrightSeekBar.setRightDrawable(ThemeHelper.tintDrawable(getResources().getDrawable(R.drawable.ic_read_item_bright_hight)));
        mBrightSeekBar.setLeftDrawable(ThemeHelper.tintDrawable(getResources().getDrawable(R.drawable.ic_read_item_bright_low)));
        mSysLightSwitch.setTitle(APP.getString(R.string.setting_read_bright));
        mProtectEyesSwitch.setTitle(APP.getString(R.string.setting_protect_eyes_model_text));
        mSysLightSwitch.setChecked(mSysLightOn);
        // The protect-eyes switch is read from the config rather than from a field, because its
        // listener changes the config directly.
        mProtectEyesSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        mSysLightSwitch.setListenerCheck(mCheckListener);
        mProtectEyesSwitch.setListenerCheck(mCheckListener);
    }


    /**
     * Loads the style, theme and layout maps and the keys currently in use. addStyleItems and
     * addThemeItems compare against these keys to mark the selected item.
     */
    public void initFontData() {
        mStyleMap = ConfigMgr.getInstance().getStyles();
        mThemeMap = ConfigMgr.getInstance().getThemes();
        mLayoutMap = ConfigMgr.getInstance().getLayouts();
        mUseStyle = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        mUseLayout = ConfigMgr.getInstance().getReadConfig().mUseLayout;
        mUseTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
    }

    public void initFontView(ViewGroup root) {
        initFontData();
        mMinFontSize = 20;
        mMaxFontSize = 60;

        // Font-size bounds are physical lengths converted to pixels for the current screen. Pads
        // get a larger maximum (0.6 in against 0.42 in).
        switch (DeviceInfor.mScreenType) {
            case PHONE:
                mMinFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                mMaxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
            case PAD:
                mMinFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                mMaxFontSize = Util.inToPixel(APP.getAppContext(), 0.6f);
                break;
            default:
                mMinFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                mMaxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
        }
        mFontNames = FontManager.getInstance().getFontNames();
        // The minimum is lowered by 5 px but kept positive. For example, 33 px becomes 28. Any
        // value of 5 or less becomes 5, since 5 - 5 = 0 fails the test.
        mMinFontSize = mMinFontSize - 5 > 0 ? mMinFontSize - 5 : 5;
        mFontSizeCurrentView = (TextView) root.findViewById(R.id.font_size_current);
        mFontMinusView = (ImageView) root.findViewById(R.id.font_size_minus);
        mFontAddView = (ImageView) root.findViewById(R.id.font_size_add);
        mFontMinusView.setOnClickListener(mFontClickListener);
        mFontAddView.setOnClickListener(mFontClickListener);
        mFontMinusView.setOnLongClickListener(mFontLongClickListener);
        mFontAddView.setOnLongClickListener(mFontLongClickListener);
        // mFontSize and mFontFamilyName come from setListenerFont, so it has to run before build.
        setFontSizeText(mFontSize);
        mFontFamilyView = (TextView) root.findViewById(R.id.goto_font_textview);
        mFontFamilyView.setOnClickListener(mFontClickListener);
        mFontFamilyView.setText(TextUtils.isEmpty(mFontFamilyName) ? "系统默认" : mFontFamilyName);
        Util.setContentDesc(mFontFamilyView, "font_button");
        mThemeContainer = (ViewGroup) root.findViewById(R.id.read_Theme);
        mStyleContainer = (ViewGroup) root.findViewById(R.id.read_Style);
        mAutoScrollSwitch = (Line_SwitchCompat_Land) root.findViewById(R.id.read_auto_scroll);
        mAutoScrollSwitch.setTitle(APP.getString(R.string.menu_setting_auto_turn));
        mAutoScrollSwitch.setTextSize(12);
        mAutoScrollSwitch.setListenerCheck(new OnCheckListener() {

            @Override
            public void onCheck(View view, boolean isChecked) {
                // The switch never stays on here: it is reset at once, and a MenuItem with id 4 is
                // sent to mMenuCallback, which handles auto scroll.
                mAutoScrollSwitch.setChecked(false);
                if (mMenuCallback != null)
                    mMenuCallback.onClickItem(new MenuItem("", 0, 4), view);

            }

        });
        mFontSizeLabel = (TextView) root.findViewById(R.id.tv_font_size);
        mReadStyleLabel = (TextView) root.findViewById(R.id.tv_read_style);
        mReadThemeLabel = (TextView) root.findViewById(R.id.tv_read_theme);
        mFlipModeView = (TextView) root.findViewById(R.id.read_flip_mode);
        mMoreSettingView = (TextView) root.findViewById(R.id.read_more_setting);
        // The more-settings entry sends id 7 and closes the menu. The flip-mode entry below sends
        // id 38 and leaves the menu open.
        mMoreSettingView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    mMenuCallback.onClickItem(new MenuItem("", 0, 7), v);
                }
                close();
            }
        });
        mFlipModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    mMenuCallback.onClickItem(new MenuItem("", 0, 38),
                            v);
                }
            }
        });
        Context context = getContext();
        mFlipModeView.setText(IMenu.initEffectMode());
        addThemeItems(context);
        addStyleItems(context);
    }

    /**
     * Item width depends on orientation and on whether density is at most 1.5. Each item is 3 dp
     * narrower than its slot and 25 dp high, centered.
     */
    private void addStyleItems(Context context) {
        int width;
        if (mIsScreenPortrait) {
            width = Util.dipToPixel2(getContext(), APP.getResources().getDisplayMetrics().density <= 1.5 ? 60 : 64);
        } else {
            width = Util.dipToPixel2(getContext(), APP.getResources().getDisplayMetrics().density <= 1.5 ? 50 : 54);
        }
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(width - Util.dipToPixel2(3), Util.dipToPixel2(25));
        itemParams.gravity = Gravity.CENTER;
        if (mStyleMap != null) {
            int i = 0;
            for (Map.Entry<String, PageEvent> entry : mStyleMap.entrySet()) {
                PageEvent data = entry.getValue();
                // isSelected is computed before the skip checks, so a skipped entry never affects
                // the selection.
                boolean isSelected = data.key.equals(mUseStyle);
                String name = APP.getString(data.name, APP.getString(R.string.def));
                // User-defined styles are not shown in this row.
                if (data.key.startsWith("theme_user")) {
                    continue;
                }
                ImageStyleView styleView = new ImageStyleView(getContext());
                int resId = 0;
                // Only styles whose localized name matches one of four known strings get an icon.
                // Others leave resId at 0 and are not added. The default-named entry is also kept
                // in mDefaultStyle.
                if (name.equals(APP.getString(R.string.publish))) {
                    resId = R.drawable.ic_read_style_2;
                } else if (name.equals(APP.getString(R.string.web))) {
                    resId = R.drawable.ic_read_style_3;
                } else if (name.equals(APP.getString(R.string.fresh))) {
                    resId = R.drawable.ic_read_style_4;
                } else if (name.equals(APP.getString(R.string.def))) {
                    resId = R.drawable.ic_read_style_1;
                    mDefaultStyle = data;
                }
                if (resId != 0) {
                    styleView.setImageResource(resId);
                    styleView.setType(4);
                    styleView.setIsSelect(isSelected);
                    styleView.setColor(ThemeHelper.getLineColor());
                    styleView.setTag(data);
                    styleView.setOnClickListener(mStyleClickListener);
                    mStyleContainer.addView(styleView, i, itemParams);
                    i++;
                    // i is raised before labeling, so accessibility names run 1, 2, 3… in display
                    // order, with an "/on" or "/off" suffix for the selection.
                    Util.setContentDesc(styleView, "horizontal_spacing_" + i + (isSelected ? "/on" : "/off"));
                }
            }
        }
    }

    /**
     * Builds one swatch per theme in map order. Each swatch is colored from the profile parsed out
     * of its key, and may show a background image.
     */
    private void addThemeItems(Context context) {
        int menuWidth;
        if (mThemeMap != null) {
            int i = 0;
            for (Map.Entry<String, PageEvent> entry : mThemeMap.entrySet()) {
                PageEvent data = entry.getValue();
                LOG.I("LOG", "summary:" + data.name + " " + data.key);
                boolean isSelected = data.key.equals(mUseTheme);
                // Themes with an empty key and user themes are skipped, so the indices of the
                // added swatches count only shown themes.
                if (TextUtils.isEmpty(data.key) || data.key.startsWith("theme_user")) {
                    continue;
                }
                ImageStyleView styleView = new ImageStyleView(context);
                ThemeInfo profile = ThemeInfo.parse(data.key);
                Bitmap bitmap;
                // An image loaded from the theme's url is preferred. Only when there is no url
                // image and the profile is image-backed is its background image loaded; either one
                // is shown.
                bitmap = StringUtil.isEmpty(data.imageUrl) ? null : VolleyLoader.getInstance().get(APP.getAppContext(), data.imageUrl);
                if (bitmap == null && profile.hasImage) {
                    bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), profile.imageUrl);
                }
                if (bitmap != null)
                    styleView.setBitmap(bitmap, true);
                styleView.setType(4);
                styleView.setColor(profile.color);
                styleView.setIsSelect(isSelected);
                // The night theme gets a fixed icon on top of its swatch.
                if (data.key.startsWith("theme_bg_yejian")) {
                    styleView.setImageResource(R.drawable.ic_read_night);
                }
                // Records the position among the swatches actually added, not among the map
                // entries.
                if (isSelected) {
                    mSelectedThemeIndex = i;
                }
                // Portrait widths are 38 or 44 dp depending on density. Landscape uses a dimension
                // resource or 36 dp. The swatch is 3 dp narrower and 25 dp high.
                if (mIsScreenPortrait) {
                    menuWidth = Util.dipToPixel2(getContext(), APP.getResources().getDisplayMetrics().density <= 1.5? 38:44);
                } else {
                    menuWidth = APP.getResources().getDisplayMetrics().density <= 1.5? APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_item_height):Util.dipToPixel2(getContext(), 36);
                }
                FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(menuWidth - Util.dipToPixel2(3), Util.dipToPixel2(25));
                styleView.setTag(data);
                styleView.setOnClickListener(mThemeClickListener);
                mThemeContainer.addView(styleView, i, itemParams);
                i++;
                Util.setContentDesc(styleView, "bgcolor_" + i);
            }
        }
    }

    public void setListenerChangeSeek(SeekChangeListener listener) {
        mSeekChangeListener = listener;
    }

    /**
     * Receives the overlay views owned by the caller and tags the reset views "Reset" for
     * mPreNextListener. It then runs onChangeDivideStatus, which needs the views from build, so it
     * must come after build.
     */
    public void setReadJumpRemind(View remind, ImageView resetIcon, TextView chapterName, TextView progress, View resetGotoText) {
        mReadJumpRemindView = remind;
        mResetIcon = resetIcon;
        mChapNameView = chapterName;
        mProgressView = progress;
        mResetIcon.setTag("Reset");
        resetGotoText.setTag("Reset");
        resetGotoText.setOnClickListener(mPreNextListener);
        onChangeDivideStatus(0);
    }

    /**
     * Re-reads the current page-turn effect label, e.g. after the user picked a new effect.
     */
    public void setFlipChanged() {
        mFlipModeView.setText(IMenu.initEffectMode());
    }

    public void changeThemeSelected(PageEvent data) {
        if(data == null){
            return;
        }
        int count = mThemeContainer == null ? 0 : mThemeContainer.getChildCount();
        // Every child's tag is assumed to be a PageEvent. The last child whose key equals
        // data.key becomes the selected index.
        for (int i = 0; i < count; i++) {
            View themeView = mThemeContainer.getChildAt(i);
            PageEvent pageEvent = (PageEvent) themeView.getTag();
            ImageStyleView isv = (ImageStyleView) themeView;
            boolean isSelected = data.key.equals(pageEvent.key);
            isv.setIsSelect(isSelected);
            if(isSelected){
                mSelectedThemeIndex = i;
            }
            isv.postInvalidate();
        }
    }

    /**
     * Every swatch is deselected except those whose key equals data.key. Unlike the theme row, no
     * selected index is stored.
     */
    public void changeStyleSelected(PageEvent data) {
        if(data == null){
            return;
        }
        int count = mStyleContainer == null ? 0 : mStyleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View styleView = mStyleContainer.getChildAt(i);
            PageEvent pageEvent = (PageEvent) styleView.getTag();
            ImageStyleView isv = (ImageStyleView) styleView;
            boolean isSelected = data.key.equals(pageEvent.key);
            isv.setIsSelect(isSelected);
        }
    }

    /**
     * Narrows the touch area in the band just above the bottom bar: from its top down to the
     * bottom of the idea icon or TTS button plus 10 dp. Taps there count as outside unless they
     * land at or right of that icon.
     */
    @Override
    public boolean contains(float x, float y) {
        boolean contain = super.contains(x, y);
        // The idea-entrance check applies only to online books. If the idea icon is missing or not
        // visible, the whole band counts as outside.
        if (!mIsOnlineBook) {
        } else {
            if (contain && mIdeaEntranceView != null && y > mButtomLayout.getTop() && y < mButtomLayout.getTop() + mIdeaEntranceView.getBottom() + Util.dipToPixel(getContext(), 10)) {
                if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == View.VISIBLE) {
                    if (x < mIdeaEntranceView.getLeft())
                        return false;
                } else {
                    return false;
                }
            }
        }
        // The same rule applies for the TTS button, for every book. If the button is hidden, the
        // band counts as outside.
        if (contain && mTTSView != null && y > mButtomLayout.getTop() && y < mButtomLayout.getTop() + mTTSView.getBottom() + Util.dipToPixel(getContext(), 10)) {
            if (mTTSView != null && mTTSView.getVisibility() == View.VISIBLE) {
                if (x < mTTSView.getLeft())
                    return false;
            } else {
                return false;
            }
        }
        return contain;
    }

    /**
     * Chooses the night or the normal icon from the general config's night flag at call time.
     */
    @VersionCode(750)
    public Drawable getIdeaEntranceDrawable() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                getResources().getDrawable(R.drawable.icon_idea_enter_night) :
                getResources().getDrawable(R.drawable.icon_idea_enter_selector);
    }

    public Drawable getTTSDrawable() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                getResources().getDrawable(R.drawable.ic_read_tts_night) :
                getResources().getDrawable(R.drawable.ic_read_tts);
    }

    @Override
    public void addBottomBackground() {

    }

    private void setFontSizeText(int fontSize) {
        mFontSizeCurrentView.setText(String.valueOf(fontSize));
    }

    /**
     * Only stores the values; build or onChangeDivideStatus later pushes them into the seek bar.
     */
    public void setProgress(int max, int min, int pos) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = pos;
    }

    /**
     * Clamps the new size into [mMinFontSize, mMaxFontSize] and always stores and displays the
     * result. It returns true only when clamping happened. With max 60, 59 + 1 = 60 returns false,
     * and 60 + 1 = 61 is clamped to 60 and returns true.
     */
    public boolean onAjust(int change) {
        boolean reachLimit = true;
        int newFontSize = mFontSize + change;
        if (newFontSize > mMaxFontSize) {
            newFontSize = mMaxFontSize;
        } else if (newFontSize < mMinFontSize) {
            newFontSize = mMinFontSize;
        } else {
            reachLimit = false;
        }
        mFontSize = newFontSize;
        setFontSizeText(newFontSize);
        return reachLimit;
    }

    /**
     * Debounces size changes: a pending message 3 is dropped before a new one is queued for 100
     * ms, so one onChangeFontSize follows a burst of taps.
     */
    private void scheduleRefresh() {
        mHandler.removeMessages(3);
        mHandler.sendEmptyMessageDelayed(3, 100);
    }


    /**
     * Steps once, then reschedules itself every 100 ms while the view is still pressed. On release
     * it queues a single refresh. Reaching a bound shows no toast here; the size just stays
     * clamped.
     */
    private void repeatAdjust(final View view, final int change) {
        onAjust(change);
        if (view.isPressed()) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    repeatAdjust(view, change);
                }
            }, 100);
        } else {
            scheduleRefresh();
        }
    }

    /**
     * Does nothing until setReadJumpRemind has supplied the label. When the config's mLanguage
     * flag is on, non-empty names go through core.convertStrFanJian with mode 1 before display.
     */
    private void setChapName(String chapName) {
        if (mChapNameView != null) {
            if (!TextUtils.isEmpty(chapName) && ConfigMgr.getInstance().getReadConfig().mLanguage) {
                chapName = core.convertStrFanJian(chapName, 1);
            }
            mChapNameView.setText(chapName);
        }
    }

    /**
     * Writes "page/total" in page mode and a two-decimal percentage otherwise. mPercentFormat
     * comes from initWindowReadProgress, which must have run first.
     */
    @SuppressLint("SetTextI18n")
    private void setPagePercent(int position, int max) {
        if (mProgressView != null) {
            if (mIsPageMode) {
                // Indices are 0-based and max is the last index: position 0 with max 249 shows
                // "1/250".
                mProgressView.setText((position + 1) + "/" + (max + 1));
            } else {
                // The value is floored to hundredths of a percent: position 3333 of 10000 gives
                // 3333.0, then 33.33, shown as "33.33%".
                double percent = Math.floor(position * 10000f / max);
                mProgressView.setText(mPercentFormat.format(percent / 100) + "%");
            }
        }
    }

    /**
     * Uses the record's show name when it has no file path, otherwise the name FontManager gives
     * for that path.
     */
    private String getFileDisplayName(FileDownloadInfor itemInfor) {
        return TextUtils.isEmpty(itemInfor.mDownload_INFO.filePathName) ? itemInfor.mShowName : FontManager.getInstance().getFontName(itemInfor.mDownload_INFO.filePathName);
    }

    /**
     * An empty configured font family is reported as DEFAULT_FONT_NAME, so the default entry can
     * match it.
     */
    private String getCurrentFontFamily() {
        String currentFont = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        return TextUtils.isEmpty(currentFont) ? DEFAULT_FONT_NAME : currentFont;
    }

    /**
     * Returns the show name of the first listed font whose display name equals the configured font
     * family. If none matches, the given fallback is returned unchanged. Each call rebuilds the
     * list through getDisplayFontList, with its side effects.
     */
    private String resolveFontDisplayName(String fallback) {
        List<FileDownloadInfor> displayFontList = getDisplayFontList();
        for (FileDownloadInfor item : displayFontList) {
            final String currentFont = getCurrentFontFamily();
            final String fileName = getFileDisplayName(item);
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(currentFont) && fileName.equals(currentFont)) {
                return item.mShowName;
            }
        }
        return fallback;
    }

    // The fonts the typeface list shows: the system default first, then the downloaded fonts, then
    // the fonts FontManager keeps that no download record holds.
    public static List<FileDownloadInfor> getDisplayFontList() {
        // Downloaded font records, plus the font map inverted so it can be queried by file path
        // with names as its values.
        ArrayList<FileDownloadInfor> localList = FileDownloadManager.getInstance().getFilePropertys(1);
        ArrayMap<String, String> fontMap = reverseFontMap(0);
        String fPathName;
        List<FileDownloadInfor> displayFontList = new ArrayList<>();
        ArrayList<FileDownloadInfor> localTemp = new ArrayList<>();
        Map<String, FileDownloadInfor> removeDupLocalFontMap = new LinkedHashMap<>();
        int listSize = localList == null ? 0 : localList.size();
        if (listSize > 0) {
            for (int index = 0; index < listSize; index++) {
                FileDownloadInfor infor = localList.get(index);
                // A download that FontManager also lists is marked as status 4 and removed from
                // the map, so it is not added a second time as a built-in entry at the end.
                if (fontMap != null && !fontMap.isEmpty()) {
                    if (fontMap.containsKey(infor.mDownload_INFO.filePathName)) {
                        fPathName = infor.mDownload_INFO.filePathName;
                        infor.mDownload_INFO.downloadStatus = 4;
                        fontMap.remove(fPathName);
                    }
                }
                // Records under the market directory, and existing files that cannot be read, have
                // their download task removed and are left out of the list.
                boolean isFilePathValid = true;
                if (infor.mDownload_INFO != null && infor.mDownload_INFO.filePathName != null) {
                    File curFile = new File(infor.mDownload_INFO.filePathName);
                    if (curFile.getAbsolutePath().startsWith(PATH.getMarketDir()) || (curFile.exists() && !curFile.canRead())) {
                        FileDownloadManager.getInstance().removeTask(infor.mDownload_INFO.filePathName);
                        isFilePathValid = false;
                    }
                }
                if (isFilePathValid) {
                    // Records are deduplicated by file name in a LinkedHashMap, so the first
                    // occurrence fixes the position in the list.
                    if (removeDupLocalFontMap.containsKey(infor.mFileName)) { //内置和下载重复取下载最新
                        FileDownloadInfor fileDownloadInfor = removeDupLocalFontMap.get(infor.mFileName);
                        if (fileDownloadInfor != null && fileDownloadInfor.mDownload_INFO != null) {
                            // A later duplicate replaces the stored one only when its path lies in
                            // the book download directory, or when the stored one has no download
                            // info.
                            if (infor.mDownload_INFO.filePathName.startsWith(BookDirProvider.getDownloadDir()))
                                removeDupLocalFontMap.put(infor.mFileName, infor);
                        } else {
                            removeDupLocalFontMap.put(infor.mFileName, infor);
                        }
                    } else {
                        removeDupLocalFontMap.put(infor.mFileName, infor);
                    }
                }
            }
            for (String name : removeDupLocalFontMap.keySet()) {
                localTemp.add(removeDupLocalFontMap.get(name));
            }
        }
        if (!localTemp.isEmpty())
            displayFontList.addAll(localTemp);
        //取出系统内默认字体
        if (fontMap != null && !fontMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = fontMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                String value = next.getValue();
                String fileName = next.getKey();
                // Whatever remains in the map has no download record and becomes a synthetic entry
                // with status 4. An entry named DEFAULT_FONT_NAME is skipped, because that entry
                // is added separately.
                if (DEFAULT_FONT_NAME.equals(value))
                    continue;
                FileDownloadInfor fileDownloadInfor = new FileDownloadInfor(4096, fileName, "", "", "", "", 0, value, false);
                fileDownloadInfor.mDownload_INFO.downloadStatus = 4;
                displayFontList.add(fileDownloadInfor);
            }
        }
        // The default entry is inserted at index 0 last, so it heads the list even when no other
        // fonts exist.
        FileDownloadInfor sysDefaultFontItem = new FileDownloadInfor(4096, "", "", "", "", "", 0, DEFAULT_FONT_NAME, false);
        sysDefaultFontItem.mDownload_INFO.downloadStatus = 4;
        displayFontList.add(0, sysDefaultFontItem);
        return displayFontList;
    }

    /**
     * Refreshes the typeface label. When no listed font matches the current config, the raw
     * configured family name is shown.
     */
    public void onFontFamilyChanged() {
        mFontFamilyView.setText(resolveFontDisplayName(ConfigMgr.getInstance().getReadConfig().mFontFamily));
    }

    /**
     * Re-applies only the auto-scroll switch colors and drawables. The thumb depends on
     * isShowAdFreeMode, which can change while the reader is paused.
     */
    public void onResume() {
        if (mAutoScrollSwitch != null) {
            mAutoScrollSwitch.setSubjectColor(ThemeHelper.getSubjectColor());
            mAutoScrollSwitch.setThumbDrawable(ThemeHelper.getAutoScrollThumbDrawable(mSysLightSwitch.getContext(), isShowAdFreeMode()));
            mAutoScrollSwitch.setTrackDrawable(ThemeHelper.getSwitchTrackDrawable(mSysLightSwitch.getContext()));
        }
    }

    public void setListenerBright(ListenerBright listener) {
        mBrightListener = listener;
    }

    /**
     * Resolves the display name at once, which scans the downloaded fonts. Call it before build so
     * initFontView finds mFontSize and mFontFamilyName set.
     */
    public void setListenerFont(int fontSize, ListenerFont listener, String fontFamily) {
        mFontSize = fontSize;
        mFontListener = listener;
        mFontFamilyName = resolveFontDisplayName(fontFamily);
    }

    public void setNightCheck(boolean isCheck) {
        mIsNight = isCheck;
    }

    public void setListenerStyleItem(SeekListener styleItemListener) {
        mStyleItemListener = styleItemListener;
    }

    /**
     * Swatches in the theme row keep their own theme color. Swatches in any other container, i.e.
     * the style row, are recolored with the current line color.
     */
    private void tintThemeIcons(ViewGroup root) {
        if (root != null) {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof ImageStyleView) {
                    ImageStyleView styleView = ((ImageStyleView) root.getChildAt(i));
                    if (root != mThemeContainer) {
                        styleView.setColor(ThemeHelper.getLineColor());
                    }
                    styleView.setType(4);
                    styleView.invalidate();
                }
            }
        }
    }

    /**
     * 值初始化：阅读进度等
     *
     * @param core
     * @param isPageMode 是否是翻页
     * @param minValue   seekbar最小值
     * @param mulit      倍率
     * @param json
     */
    public void initWindowReadProgress(core core, boolean isPageMode, int minValue, int mulit, JSONObject json) {
        // Must run before build and before onChangeDivideStatus, because both read mBookCore,
        // mIsPageMode, mMaxValue and mCurProgress.
        mPercentFormat = new DecimalFormat("0.00");
        mBookCore = core;
        mIsPageMode = isPageMode;
        mStatJson = json;
        // In page mode max is the last page index, e.g. 250 pages give 249. A non-positive page
        // count or negative page index leaves the old values in place.
        if (isPageMode) {
            if (core.getBookPageCount() > 0)
                mMaxValue = mBookCore.getBookPageCount() - 1;
            if (mBookCore.getPageIndexCur() >= 0)
                mCurProgress = mBookCore.getPageIndexCur();
        } else {
            mMaxValue = mMaxProgress;
            // The position fraction is scaled and truncated: 0.12345 becomes 1234.
            mCurProgress = (int) (core.getPositionPercent() * mMaxProgress);
        }
        mIsDividePageDone = mBookCore.isDividePageFinished();
        mMuilt = mulit;
        mMinValue = minValue;
    }

    /**
     * Sets the paint color of the night-shadow layout to 0; a null layout is ignored.
     */
    public void setNightLayoutColor(NightShadowLinearLayout root) {
        if(root==null){
            return;
        }
        root.setPaintColor(0);
    }

    /**
     * Called whenever pagination status or position may have changed. It refreshes max and
     * position, chapter-button dimming and the seek bar, and shows either a paging notice or the
     * progress text. The state argument is not read.
     */
    public void onChangeDivideStatus(int state) {
        if (mIsPageMode) {
            if (mBookCore.getBookPageCount() > 0)
                mMaxValue = mBookCore.getBookPageCount() - 1;
            if (mBookCore.getPageIndexCur() >= 0)
                mCurProgress = mBookCore.getPageIndexCur();
        } else {
            mMaxValue = mMaxProgress;
            // Unlike initWindowReadProgress this rounds up: 0.12345 gives 1235.
            mCurProgress = (int) Math.ceil(mBookCore.getPositionPercent() * mMaxProgress);
        }
        mIsDividePageDone = mBookCore.isDividePageFinished();
        // Chapter buttons stay clickable but are dimmed to 25% alpha when there is no chapter in
        // that direction.
        mPreChapView.setAlpha(mBookCore.hasPrevChap() ? 1f : 0.25f);
        mNextChapView.setAlpha(mBookCore.hasNextChap() ? 1f : 0.25f);
        // While pages are still being split in page mode, the progress text shows the paging
        // notice and the seek bar keeps its current enabled state.
        if (mIsDividePageDone == false && mIsPageMode) {
            if (mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setText(APP.getString(R.string.being_paged));
            }
        } else {
            // The bar is enabled and the stand-by bar hidden in percent mode and in page mode
            // after paging is done.
            mJumpSeekBar.setEnabled(true);
            mDisableSeekBar.setVisibility(View.GONE);
            // A temporary chapter has no progress to show, so the text is hidden and a fixed
            // chapter label is used. The seek bar is not updated in this case.
            if(mBookCore.isTempChapterCur()){
                if (mProgressView != null) {
                    mProgressView.setVisibility(View.GONE);
                }
                setChapName("附章");
            }else {
                setPagePercent(mCurProgress, mMaxValue);
                mJumpSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
                String chapterName = mBookCore.getChapterNameCur();
                mChapterName = chapterName == null ? "附章" : chapterName;
                setChapName(mChapterName);
                mJumpSeekBar.setVisibility(View.VISIBLE);
                if(mChapNameView!=null){
                    mChapNameView.setVisibility(View.VISIBLE);
                }
                // A negative max hides the progress text but keeps its space (INVISIBLE). The
                // jump-remind views exist only once setReadJumpRemind has handed them over.
                if (mProgressView == null) {
                    return;
                }
                if (mMaxValue >= 0) {
                    mProgressView.setVisibility(View.VISIBLE);
                } else {
                    mProgressView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Does nothing before initWindowReadProgress sets mBookCore. A null chapter name clears the
     * label but keeps the previous mChapterName. onChangeDivideStatus then sets the name again
     * from the core.
     */
    public void refreshChapUI() {
        if (mBookCore == null) {
            return;
        }
        String chapName = mBookCore.getChapterNameCur();
        if (chapName != null) {
            mChapterName = chapName;
            setChapName(mChapterName);
        } else {
            setChapName("");
        }
        onChangeDivideStatus(0);
    }

    /**
     * The night item is looked up at child position 2, so mMenuItems must keep it there. Its icon
     * and label switch to the current mode.
     */
    public void refreshWhenNightChanged() {
        ImageView_TH image = findMenuItemImage(mBottomLayout, 2);
        if (image != null) {
            image.setImageResource(resolveNightIconResId());
        }
        findMenuItemText(mBottomLayout, 2).setText(mIsNight ? R.string.menu_setting_read_mode_day
                : R.string.menu_setting_read_mode_night);
        // A temporary event carrying only a key moves the theme mark: to the night style file in
        // night mode, to the current style otherwise.
        PageEvent data = new PageEvent(null, null, null);
        if (mIsNight) {
            data.key = ConfigMgr.getInstance().getReadConfig().mReadNightStyleFile;
        } else {
            data.key = ConfigMgr.getInstance().getGeneralConfig().mReadCurrStyle;
        }
        changeThemeSelected(data);
    }

    public void setIdeaEntranceVisibility(int visibility) {
        if (mIdeaEntranceView != null)
            mIdeaEntranceView.setVisibility(visibility);
    }

    public void setIdeaOnClickListener(OnClickListener listener) {
        mIdeaClickListener = listener;
    }

    /**
     * The visibility is set first, so when hiding, showLayout finds the sheet already non-visible
     * and skips the fade. Only showing is animated.
     */
    public void showBottomLayout(int visibility) {
        mBottomSettingLayout.setVisibility(visibility);
        if (mBottomSettingLayout.getVisibility() == View.VISIBLE) {
            showLayout(mBottomSettingLayout, null, null);
        } else {
            showLayout(null, mBottomSettingLayout, null);
        }
    }

    /**
     * Animates over 300 ms. The incoming view's height and alpha grow from 0 to its measured size,
     * and any still-visible outgoing views shrink. At the end the incoming view returns to
     * WRAP_CONTENT and the outgoing views become GONE. Null arguments are allowed.
     */
    public void showLayout(final View showLayout, final View hideLayout1, final View hideLayout2) {
        final int showHeight = measureViewHeight(showLayout);
        final int hide1Height = measureViewHeight(hideLayout1);
        final int hide2Height = measureViewHeight(hideLayout2);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For a panel measured at 300 px, a value of 0.5 gives the incoming view 150 px at
                // alpha 0.5, and a visible outgoing view gets 1 - 0.5 of its own height.
                Float value = (Float) animation.getAnimatedValue();
                applyLayoutAlpha(showLayout, value, showHeight);
                applyLayoutAlpha(hideLayout1, 1f - value, hide1Height);
                applyLayoutAlpha(hideLayout2, 1f - value, hide2Height);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restoring WRAP_CONTENT lets the panel resize to later content changes instead of
                // keeping the last animated pixel height.
                if (showLayout != null) {
                    ViewGroup.LayoutParams lp = showLayout.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    showLayout.setLayoutParams(lp);
                    showLayout.setVisibility(View.VISIBLE);
                }
                if (hideLayout1 != null)
                    hideLayout1.setVisibility(View.GONE);
                if (hideLayout2 != null)
                    hideLayout2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Measures with unconstrained specs to get the view's natural height, even while it is not
     * laid out. A null view counts as 0.
     */
    private int measureViewHeight(View v) {
        if (v != null) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return v.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Only views that are currently VISIBLE are resized and faded. Views the caller already set to
     * GONE stay untouched.
     */
    private void applyLayoutAlpha(View hideLayout1, float alpha, int height) {
        if (hideLayout1 != null && hideLayout1.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams lp = hideLayout1.getLayoutParams();
            lp.height = (int) (height * alpha);
            hideLayout1.setLayoutParams(lp);
            hideLayout1.setAlpha(alpha);
        }
    }

    public void setPreNextClickListener(OnClickListener listener) {
        mPreNextListener = listener;
    }

    /**
     * Portrait is assumed when the current activity is missing or is not an ActivityBase.
     */
    private boolean isScreenPortrait2() {
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            return ((ActivityBase) APP.getCurrActivity()).isScreenPortrait();
        }
        return true;
    }

    /**
     * True when the user lacks the "type_all" VIP permission.
     */
    public boolean isShowAdFreeMode() {
        return !VipManager.getInstance().hasPermission("type_all");
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        mSeekBtnListener = listener;
    }

    public void setIWindowMenu(IWindowMenu call) {
        mMenuCallback = call;
    }

    /**
     * Re-applies the current theme colors to every part of the window. build calls it last, and it
     * can be called again after a theme or night-mode change.
     */
    public void setReadTheme() {
        //通用：
        ThemeHelper.applyBackground(mBottomSettingLayout);

        ThemeHelper.applyBackground(mBottomLayout);
        ThemeHelper.tintTextView(mPreChapView);
        ThemeHelper.tintTextView(mNextChapView);
        ThemeHelper.tintTextView(mFlipModeView);
        ThemeHelper.tintTextView(mMoreSettingView);

        // Section labels use the text color at 35% alpha.
        ThemeHelper.applyTextColorAlpha(mFontSizeLabel, 0.35f);
        ThemeHelper.applyTextColorAlpha(mReadStyleLabel, 0.35f);
        ThemeHelper.applyTextColorAlpha(mReadThemeLabel, 0.35f);
        Drawable arrowDrawable = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        mFlipModeView.setCompoundDrawables(null, null, ThemeHelper.tintDrawable(arrowDrawable), null);
        mFlipModeView.setCompoundDrawablePadding(Util.dipToPixel2(2));
        Drawable arrowDrawable2 = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        arrowDrawable2.setBounds(0, 0, arrowDrawable2.getMinimumWidth(), arrowDrawable2.getMinimumHeight());
        mMoreSettingView.setCompoundDrawables(null, null, ThemeHelper.tintDrawable(arrowDrawable2), null);
        mMoreSettingView.setCompoundDrawablePadding(Util.dipToPixel2(2));

        if (mJumpSeekBar != null) {
            mJumpSeekBar.setMaxHeight(Util.dipToPixel2(20));
            Drawable d1 = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
            mJumpSeekBar.setProgressDrawable(d1);
            Drawable thumb2 = ThemeHelper.getSeekThumbDrawable(mJumpSeekBar.getContext(), false, Util.dipToPixel2(20));
            mJumpSeekBar.setThumb(thumb2);
            mJumpSeekBar.setBGColor(ThemeHelper.getLineColor());
        }
        if (mAutoScrollSwitch != null) {
            mAutoScrollSwitch.setSubjectColor(ThemeHelper.getSubjectColor());
            mAutoScrollSwitch.setThumbDrawable(ThemeHelper.getAutoScrollThumbDrawable(mSysLightSwitch.getContext(), isShowAdFreeMode()));
            mAutoScrollSwitch.setTrackDrawable(ThemeHelper.getSwitchTrackDrawable(mSysLightSwitch.getContext()));
        }

        //mBottomLayout:
        if (mBottomLayout != null) {
            for (int i = 0; i < mBottomLayout.getChildCount(); i++) {
                ImageView_TH image = findMenuItemImage(mBottomLayout, i);
                TextView text = findMenuItemText(mBottomLayout, i);
                ThemeHelper.tintImageView(image);
                ThemeHelper.tintTextView(text);
            }
        }
        if (mSysLightSwitch != null) {
            mSysLightSwitch.setSubjectColor(ThemeHelper.getSubjectColor());
            mSysLightSwitch.setTrackDrawable(ThemeHelper.getSwitchTrackDrawable(mSysLightSwitch.getContext()));
            mSysLightSwitch.setThumbDrawable(ThemeHelper.getSwitchThumbDrawable(mSysLightSwitch.getContext()));
            // Each switch is flipped to the opposite state and back while its listener is
            // detached, so the new drawables show in the current state without reporting a change
            // to mCheckListener.
            boolean check = mSysLightOn;
            mSysLightSwitch.setListenerCheck(null);
            mSysLightSwitch.setChecked(!check);
            mSysLightSwitch.setChecked(check);
            mSysLightSwitch.setListenerCheck(mCheckListener);
        }
        if (mProtectEyesSwitch != null) {
            mProtectEyesSwitch.setSubjectColor(ThemeHelper.getSubjectColor());
            mProtectEyesSwitch.setTrackDrawable(ThemeHelper.getSwitchTrackDrawable(mSysLightSwitch.getContext()));
            mProtectEyesSwitch.setThumbDrawable(ThemeHelper.getSwitchThumbDrawable(mSysLightSwitch.getContext()));
            boolean check = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
            mProtectEyesSwitch.setListenerCheck(null);
            mProtectEyesSwitch.setChecked(!check);
            mProtectEyesSwitch.setChecked(check);
            mProtectEyesSwitch.setListenerCheck(mCheckListener);
        }
        if (mBrightSeekBar != null) {
            mBrightSeekBar.setMaxHeight(Util.dipToPixel2(24));
            Drawable d = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
            mBrightSeekBar.setProgressDrawable(d);
            Drawable thumb = ThemeHelper.getSeekThumbDrawable(mBrightSeekBar.getContext(), false, Util.dipToPixel2(24));
            mBrightSeekBar.setThumb(thumb);
            mBrightSeekBar.setBGColor(ThemeHelper.getLineColor());
        }

        ThemeHelper.tintTextView(mFontSizeCurrentView);
        ThemeHelper.applyImageAlpha(mFontMinusView, 1f);
        ThemeHelper.applyImageAlpha(mFontAddView, 1f);
        // The theme and style rows are refreshed last, after the line and subject colors they
        // depend on have been applied.
        tintThemeIcons(mThemeContainer);
        tintThemeIcons(mStyleContainer);
        ThemeHelper.applyItemBackground(mFontMinusView);
        ThemeHelper.applyItemBackground(mFontAddView);

        ThemeHelper.applyItemBackground(mFontFamilyView);
        ThemeHelper.applyTextColorAlpha(mFontFamilyView, 1.0f);
        Drawable arrowDrawable3 = getContext().getResources().getDrawable(R.drawable.ic_read_menu_next);
        arrowDrawable3.setBounds(0, 0, arrowDrawable3.getMinimumWidth(), arrowDrawable3.getMinimumHeight());
        mFontFamilyView.setCompoundDrawables(null, null, ThemeHelper.tintDrawable(arrowDrawable3), null);
    }

}
