/*
 * Shows a floating menu for a text selection on the reading page, with buttons for highlighting,
 * choosing a color, notes, copying, sharing, correction, knowledge and translation, plus an area
 * that shows dictionary or translation results. The constructor checks whether a dictionary plugin
 * is installed. The caller then sets the listeners, paint color and rubber mode before build(),
 * because build() reads them while it inflates and wires the views. Calling setParams() after
 * build() places the menu. Looking up a word with setDictText() or translate() creates a
 * DictTranslateWordListener that fills dictContainer. Each fill ends in updateDictPosition(),
 * which measures the content again and animates the menu to its new height and top. The fields
 * topMargin, menuHeight, lastWidth, lastTop, hasDictResult and isTranslating hold the layout state
 * that these steps share.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import plugins.PluginBase;
import d8.BookmarkMenu;
import d8.AdCallbackHolder;

import web.Browser;

import util.StringUtil;
import ia.NetworkUtil2;

import app.analytics.SensorsTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {
    /**
     * Lowest value of the install states that checkDictInstallStatus stores in mInstallDictStatus;
     * it stays at 1 when neither the new nor the old dictionary plugin is found installed.
     */
    public static final int DICT_STATUS_UNINSTALL = 1;
    /**
     * 需要更新
     */
    public static final int DICT_STATUS_UPDATE = 2;
    /**
     * 老版本词典存在
     */
    public static final int DICT_STATUS_INSTALLED_OLD = 3;
    /**
     * 已安装
     */
    public static final int DICT_STATUS_INSTALLED = 4;
    /**
     * 词典标记是百度
     */
    public static final int DICT_BAIKE_FLAG = 3;
    /**
     * 词典标记是词霸
     */
    public static final int DICT_ICIBA_FLAG = 4;
    /**
     * 词典标记是有道
     */
    public static final int DICT_YD_FLAG = 5;
    /**
     * Appended to a single word only by translate(true), so the word sent to the dictionary
     * carries this marker; setDictText always sends the bare text.
     */
    public static final String TRANSLATE_SUFFIX = "##_TRANSLATE_PREFIX_##";
    /**
     * Limit on selection length for multi-word text: translate() and setDictText() both stop
     * before a lookup when the text is longer, so a 301-character sentence is cancelled and 300
     * characters still go through.
     */
    public static final int DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT = 300;
    /**
     * Placement codes read by setupAnimation, addLayoutListener and animateMenuInternal; TOP
     * places the menu above the selection's first point, BOTTOM places it below the second point.
     */
    public static final int SHOW_WINDOW_POS_TOP = 0;
    public static final int SHOW_WINDOW_POS_BOTTOM = 1;
    public static final int SHOW_WINDOW_POS_MIDDLE = 2;
    /**
     * Length in milliseconds of the height animation that animateMenuInternal runs when the
     * dictionary area grows.
     */
    public static final int DICT_ANIMATION_DURATION = 100;
    /**
     * Equals the literal 81 dp used as the base menu height in the constructor, setParams and
     * addLayoutListener.
     */
    public static final int MENU_HEIGHT_DP = 81;
    /**
     * Equals the 1000 ms used by the row slide in startGuideHighlight.
     */
    public static final int GUIDE_ANIMATION_DURATION = 1000;
    /**
     * Equals the 400 ms used for the button slide in animateColorSelector.
     */
    public static final int COLOR_BUTTON_ANIMATION_DURATION = 400;
    /**
     * Callback that menuClickListener notifies once per click with one of these ids; a click on
     * the collapsed color selector is handled inside the window and never reaches it. MENU_ID_PAN
     * shares the value 0 with the fallback id sent for an unmatched view.
     */
    public interface OnHighlightClickListener {
        public static final int MENU_ID_PAN = 0;
        public static final int MENU_ID_COLOR_ORGANGE = 1;
        public static final int MENU_ID_COLOR_GREEN = 2;
        public static final int MENU_ID_COLOR_BLUE = 3;
        public static final int MENU_ID_COLOR_PURPLE = 4;
        public static final int MENU_ID_RUBBER = 5;
        public static final int MENU_ID_NOTE = 6;
        public static final int MENU_ID_COPY = 7;
        public static final int MENU_ID_ERROR = 8;
        public static final int MENU_ID_SHARE = 9;
        public static final int MENU_ID_DICT = 10;
        public static final int MENU_ID_COLOR_LINE = 11;
        public static final int MENU_ID_KNOWLEDGE = 12;
        public static final int MENU_ID_TRANSLATE = 13;
        public static final int MENU_ID_CREAT_BOTTLE = 14;
        void onClick(int id);
    }

    /**
     * Static, so every instance shares it; each constructor overwrites it through
     * checkDictInstallStatus, and build() reads it to decide whether the dictionary button and its
     * dot are shown.
     */
    public static int mInstallDictStatus;

    public View menuHolder;
    /**
     * Inflated menu that build() adds with addRoot; contains() tests touches against its bounds,
     * and animateMenuInternal replaces its layout params each time it is placed.
     */
    public View menuRoot;
    public ImageView panIcon;
    public ImageView orangeIcon;
    public ImageView greenIcon;
    public ImageView blueIcon;
    public ImageView purpleIcon;
    /**
     * Collapsed color button shown only in rubber mode; a click hides it and animates colorLayout
     * in.
     */
    public TextView colorSelector;
    public TextView noteButton;
    public TextView copyButton;
    public TextView clearButton;
    public TextView errorButton;
    public TextView shareButton;
    public TextView knowledgeButton;
    public TextView translateButton;
    /**
     * Dictionary entry that also works as a menu button (MENU_ID_DICT); build() shows or hides it
     * using the dictionary switch and mInstallDictStatus.
     */
    public RelativeLayout dictLayout;
    public TextView baikeButton;
    public View dictPoint;

    /**
     * Middle layout that build() gives the anchor points and setupAnimation gives the placement
     * code.
     */
    public DictHighlightLinearLayout dictMidLayout;
    public View.OnClickListener dictClickListener;

    /**
     * Result area, kept out of view until showResultView makes it visible.
     */
    public ScrollView dictScroll;
    public TextView dictTitle;
    /**
     * Holds the loading row or the result rows; addLayoutListener adds its measured height to the
     * menu height.
     */
    public LinearLayout dictContainer;
    /**
     * Loading row that showLoadingView inflates once and reuses on later lookups; it carries the
     * id id_dict_translate_loading so other steps can find it in dictContainer and remove or
     * update it.
     */
    public View dictItemView;
    public View dictBy;
    /**
     * 是否显示纠错按钮
     */
    public boolean showError;
    /**
     * When true, the line button sends MENU_ID_RUBBER and shows the clear label, the pen icon is
     * hidden and the color selector is shown; it must be set before build().
     */
    public boolean showRubber;
    /**
     * The knowledge button stays hidden unless this is true when build() runs.
     */
    public boolean hasKnowledge = false;

    public View dictSearchView;
    public TextView baiduButton;
    public TextView dictTextView;
    /**
     * Set to true while the loading row is shown and to false once it is removed, replaced or has
     * failed; showSupportBy hides the attribution line while it is true.
     */
    public boolean isDictSearchFailed = false;
    /**
     * While true, computeDictMargin adds 41 dp to the measured dictionary height.
     */
    public boolean isTranslating;
    public String selectedText;
    public boolean isDictFound;
    /**
     * When null, lookups go through DictWrapper and the listener is marked as CiBa; otherwise the
     * plugin's own translateWord and attribution text are used.
     */
    public PluginRely.IDict dictPlugin;
    /**
     * True only for the single-translate path; showSupportBy then keeps the attribution line
     * clickable even for a found single word.
     */
    public boolean isTranslateMode;
    /**
     * Initial left margin that build() gives menuRoot; later placements use leftMargin from
     * setParams instead.
     */
    public int leftPos;
    public HorizontalScrollView iconScroll;
    public int topPos;
    public int menuWidthArg ;
    public int menuHeightArg;
    public View leftShadow;
    public View rightShadow;
    /**
     * Compared with four fixed color ints in refreshColorBackgrounds, updateColorDrawable and the
     * line-button branch; any other value is treated as orange.
     */
    public int paintColor;
    /**
     * Called for every click except the color selector, with no null check, so it must be set
     * before the menu is used.
     */
    public OnHighlightClickListener clickListener;
    public int position;
    /**
     * Menu height applied last by animateMenuInternal, 0 until the first placement; it is the
     * start value of the growth animation.
     */
    public int lastWidth;
    /**
     * Top margin applied last, used as the start of the top-margin interpolation.
     */
    public int lastTop;
    public boolean dictGuide;

    /**
     * Replaces the collapsed selector with the four color icons and slides the following buttons
     * back into place. diff is the width of one color slot, so each color after orange starts one
     * slot to the left, and copy, error and any visible dictionary or baike button start four
     * slots to the left. The first update of the copy animation starts the orange fade, and the
     * green, blue and purple slides start once its fraction passes 0.25, 0.5 and 0.75. Because the
     * branches are chained with else-if, at most one color starts per frame.
     */
    private void animateColorSelector() {
        // Hide the button, show the color selector
        colorSelector.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        // Set everything to invisible except orange
        orangeIcon.setVisibility(View.VISIBLE);
        greenIcon.setVisibility(View.INVISIBLE);
        blueIcon.setVisibility(View.INVISIBLE);
        purpleIcon.setVisibility(View.INVISIBLE);
        // Called again here because showing the colors changes the row width, and the shadow check
        // must run once the new layout is done.
        setupScrollListener();
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        int diff = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
                + APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        final long duration = 100L;
        final ObjectAnimator orange = ObjectAnimator.ofFloat(orangeIcon, "alpha", 0f, 1f);
        orange.setInterpolator(interpolator);
        orange.setDuration(duration);
        final ObjectAnimator green = ObjectAnimator.ofFloat(greenIcon, "translationX", -diff, 0);
        green.setInterpolator(interpolator);
        green.setDuration(duration);
        final ObjectAnimator blue = ObjectAnimator.ofFloat(blueIcon, "translationX", -diff, 0);
        blue.setInterpolator(interpolator);
        blue.setDuration(duration);
        final ObjectAnimator purple = ObjectAnimator.ofFloat(purpleIcon, "translationX", -diff, 0);
        purple.setInterpolator(interpolator);
        purple.setDuration(duration);
        // One flag per color, because the update listener fires on every frame and each color
        // animation must start only once.
        final boolean[] alreadyStarted = { false, false, false, false };
        // clear animates copyButton, and its update listener drives the color sequence.
        final ObjectAnimator clear = ObjectAnimator.ofFloat(copyButton, "translationX", -diff * 4, 0);
        final ObjectAnimator error = ObjectAnimator.ofFloat(errorButton, "translationX", -diff * 4, 0);
        AnimatorSet buttons = new AnimatorSet();
        buttons.setDuration(400L);
        buttons.setInterpolator(interpolator);
        // The other animations are tied to this one, so they share the 400 ms duration and the
        // interpolator set on the AnimatorSet.
        AnimatorSet.Builder builder = buttons.play(clear);
        if (dictLayout.getVisibility() == View.VISIBLE) {
            builder.with(ObjectAnimator.ofFloat(dictLayout, "translationX", -diff * 4, 0));
        }
        if (baikeButton.getVisibility() == View.VISIBLE) {
            builder.with(ObjectAnimator.ofFloat(baikeButton, "translationX", -diff * 4, 0));
        }
        builder.with(error);
        clear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // To make the colors appear sequentially
                if (!alreadyStarted[0]) {
                    alreadyStarted[0] = true;
                    orange.start();
                    orangeIcon.setVisibility(View.VISIBLE);
                } else if (!alreadyStarted[1] && value > 0.25) {
                    alreadyStarted[1] = true;
                    green.start();
                    greenIcon.setVisibility(View.VISIBLE);
                } else if (!alreadyStarted[2] && value > 0.5) {
                    alreadyStarted[2] = true;
                    blue.start();
                    blueIcon.setVisibility(View.VISIBLE);
                } else if (!alreadyStarted[3] && value > 0.75) {
                    alreadyStarted[3] = true;
                    purple.start();
                    purpleIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        buttons.start();
    }

    /**
     * Gives every color icon the blank selector background, then marks the icon that matches
     * paintColor; an unknown color marks orange.
     */
    private void refreshColorBackgrounds() {
        orangeIcon.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        greenIcon.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        blueIcon.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        purpleIcon.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        switch (paintColor) {
            case -12408335:
                blueIcon.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -11093194:
                greenIcon.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -6004769:
                purpleIcon.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -36352:
                orangeIcon.setBackgroundResource(R.drawable.img_color_white);
                break;
            default:
                orangeIcon.setBackgroundResource(R.drawable.img_color_white);
                break;
        }
    }

    public boolean enableBottle = false;

    public void setEnableCreatBottle(boolean enableBottle) {
        this.enableBottle = enableBottle;
    }

    /**
     * The menu height is always 81 dp in pixels, whatever menuHeightArg was passed, and topPos is
     * the anchor's first point plus half that height. At density 2.0 the height is 162 px, so an
     * anchor y of 500 gives a topPos of 581. The dictionary status is checked before showError is
     * stored.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, int leftPos, int topPos, int menuWidthArg,
            int menuHeightArg, int position, boolean showError) {
        super(context);
        this.anchorPoint = anchorPoint;
        this.leftPos = leftPos;
        this.menuWidthArg = menuWidthArg;
        this.menuHeightArg = Util.dipToPixel(APP.getAppContext(), 81);
        this.topPos = (int) (anchorPoint.mPoint1.y + this.menuHeightArg / 2);
        this.position = position;
        checkDictInstallStatus();
        this.showError = showError;
    }

    /**
     * Delegates to the main constructor and leaves hasKnowledge false whatever the extra flag is.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, int leftPos, int topPos, int menuWidthArg,
            int menuHeightArg, int position, boolean reserved, boolean showError) {
        this(context, anchorPoint, leftPos, topPos, menuWidthArg, menuHeightArg, position, showError);
        hasKnowledge = false;
    }

    /**
     * Always shows the error button and sets isDefaultStyle, so the line button sends
     * MENU_ID_COLOR_LINE instead of a color id when not in rubber mode.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, int leftPos, int topPos, int menuWidthArg,
            int menuHeightArg, int position) {
        this(context, anchorPoint, leftPos, topPos, menuWidthArg, menuHeightArg, position, true);
        isDefaultStyle = true;
    }

    /**
     * Same as the default-style constructor, and also stores the knowledge flag and the page key
     * and name that every analytics event built here copies.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, boolean hasKnowledge, String pageKey, String pageName, int leftPos, int topPos, int menuWidthArg,
                               int menuHeightArg, int position) {
        this(context, anchorPoint, leftPos, topPos, menuWidthArg, menuHeightArg, position, true);
        isDefaultStyle = true;
        this.hasKnowledge = hasKnowledge;
        this.pageKey = pageKey;
        this.pageName = pageName;
    }

    public boolean isDefaultStyle;

    /**
     * Tries the new dictionary plugin first. If it is installed and valid, the status is
     * INSTALLED, and it becomes UPDATE only when the stored version is below the newest one, a
     * download task exists for its path and the plugin reports needUpdate. For example, a stored
     * 1.0 against a newest 2.0 with a pending download gives UPDATE. The old plugin is checked
     * only while the status is still UNINSTALL; it counts as INSTALLED_OLD while the new plugin's
     * stored version is behind, and otherwise as INSTALLED.
     */
    private void checkDictInstallStatus() {
        mInstallDictStatus = DICT_STATUS_UNINSTALL;
        final BookmarkMenu plugin = (BookmarkMenu) PluginFactory.createPlugin("plugin_dict2");
        if (plugin != null && plugin.isInstall(0, false)) {
            if (plugin.isPluginValid()) {
                mInstallDictStatus = DICT_STATUS_INSTALLED;
                final float versionUpdating = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
                final double versionNew = PluginUtil.getPluginNewestVersion("plugin_dict2");
                if (versionUpdating < versionNew) {//新词典有升级
                    final String path = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
                    if (FileDownloadManager.getInstance().getTask(path) != null
                            && plugin.needUpdate(versionNew)) {
                        mInstallDictStatus = DICT_STATUS_UPDATE;
                    }
                }
            }
        }
        if (mInstallDictStatus == DICT_STATUS_UNINSTALL) {
            final PluginBase olddict = (AdCallbackHolder) PluginFactory.createPlugin("plugin_dict");
            if (olddict != null
                    && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && olddict.isInstall(0, false)) {
                final float versionUpdating = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
                final double versionNew = PluginUtil.getPluginNewestVersion("plugin_dict2");
                mInstallDictStatus = versionUpdating < versionNew ? DICT_STATUS_INSTALLED_OLD : DICT_STATUS_INSTALLED;
            }
        }
        hasDictResult = 1 == mInstallDictStatus ? true : false;
    }

    /**
     * Extra space, in pixels, below the dictionary content: 41 dp while a lookup or translation is
     * running, otherwise 0.
     */
    private int computeDictMargin() {
        int margin = 0;
        if (isTranslating) {
            margin = Util.dipToPixel2(41);
        }
        LOG.D("dict_debug", "getDictLayoutChildrenViewMargins= " + margin);
        return margin;
    }

    public int menuHeight;
    public RelativeLayout colorLayout;
    /**
     * In rubber mode, shows the selector with a 24 dp drawable for the current paintColor, using
     * orange for unknown values; otherwise hides it.
     */
    private void updateColorDrawable() {
        if (showRubber) {
            colorSelector.setVisibility(View.VISIBLE);
            Drawable drawable;
            switch (paintColor) {
                case -36352:
                    drawable = getResources().getDrawable(R.drawable.highlight_color_orange);
                    break;
                case -11093194:
                    drawable = getResources().getDrawable(R.drawable.highlight_color_green);
                    break;
                case -12408335:
                    drawable = getResources().getDrawable(R.drawable.highlight_color_blue);
                    break;
                case -6004769:
                    drawable = getResources().getDrawable(R.drawable.highlight_color_purple);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.highlight_color_orange);
                    break;
            }
            if (drawable != null) {
                int size = Util.dipToPixel(getContext(), 24);
                drawable.setBounds(0, 0, size, size);
                colorSelector.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            colorSelector.setVisibility(View.GONE);
        }
    }

    /**
     * setCompoundDrawables draws a drawable only with the bounds already set on it, so each icon
     * is given a size x size square before it is placed above the text.
     */
    private void setIconDrawable(TextView view, int id, int size) {
        Drawable drawable;
        drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, size, size);
        view.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * BOTTOM placement uses the open-top pop animation and TOP uses the open-bottom one, both 300
     * ms; MIDDLE keeps the animation that build() loaded.
     */
    private void setupAnimation() {
        dictMidLayout.setPosition(position);
        if (position == SHOW_WINDOW_POS_BOTTOM) {
            popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
            popAnimation.setDuration(300);
        } else if (position == SHOW_WINDOW_POS_TOP) {
            popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
            popAnimation.setDuration(300);
        }
    }

    /**
     * The touch listener only updates the left shadow during a drag and returns false, so the
     * HorizontalScrollView still handles the scroll itself.
     */
    private void setupScrollListener() {
        iconScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (v.getScrollX() < 1) {
                        leftShadow.setVisibility(View.INVISIBLE);
                    } else {
                        leftShadow.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        // Show the scroll shadows only when the icon row can scroll
        clearButton.post(new Runnable() {

            @Override
            public void run() {
                if (iconScroll.canScrollHorizontally(1)) {
                    leftShadow.setVisibility(View.INVISIBLE);
                    rightShadow.setVisibility(View.VISIBLE);
                } else {
                    leftShadow.setVisibility(View.GONE);
                    rightShadow.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * True only while the first-run guide slide runs; both touch handlers then consume touches so
     * the moving row cannot be clicked.
     */
    public boolean interceptTouch;

    /**
     * Runs the guide only while the guideHighlight preference is false. After layout, the overflow
     * is the button row width minus the scroll width; for a 900 px row in a 700 px scroll view,
     * the row slides to -200 and back over one second. The preference is saved only when the
     * animation ends, so if the row does not overflow, the guide is tried again next time.
     */
    private void startGuideHighlight() {
        interceptTouch = false;
        if (!SPHelperTemp.getInstance().getBoolean("guideHighlight", false)) {
            clearButton.post(new Runnable() {

                @Override
                public void run() {
                    LinearLayout v = (LinearLayout) clearButton.getParent();
                    HorizontalScrollView scr = (HorizontalScrollView) v.getParent();
                    final float rightDis = v.getWidth() - scr.getWidth();
                    if (rightDis > 0) {
                        ObjectAnimator translate = ObjectAnimator.ofFloat(v, "translationX", 0, -rightDis, 0);
                        translate.setDuration(1000L);
                        translate.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                interceptTouch = false;
                                SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
                            }
                        });
                        translate.start();
                        interceptTouch = true;
                    }
                }
            });

        }
    }

    /**
     * Analytics payload that reportHighlightClick changes in place on each click.
     */
    public JSONObject baseData;
    public String digestId;
    public void setBaseData(JSONObject data,String digestId) {
        this.baseData = data;
        this.digestId=digestId;
    }

    /**
     * Reports only clicks on TextViews, so the color and pen ImageViews are never reported. The
     * line button is reported only in rubber mode. Nothing is sent when baseData is null, and the
     * button label is added only when its text is not empty.
     */
    private void reportHighlightClick(View v, int id) {
        if (v != null && v instanceof TextView) {
            if (SensorsTracker.ENABLED) {
                if (id == R.id.tex_read_highlight_line_clear) {// 这个按钮有两个含义，清除划线、划线
                    if (!showRubber) {
                        return;
                    }
                }

                try {
                    if (baseData == null) {
                        return;
                    }
                    baseData.remove("book_type");
                    baseData.put("block", "");
                    baseData.put("position", "none");
                    baseData.put("digest_id", digestId);
                    if (!StringUtil.isEmpty(((TextView) v).getText().toString())) {
                        baseData.put("button", ((TextView) v).getText().toString());
                    }
                    SensorsTracker.track2("click_Readpage_Marking_Content", baseData);
                } catch (JSONException e) {
                    LOG.e(e);
                }
            }
        }
    }

    public ValueAnimator sizeAnimator;

    /**
     * Turns a clicked view into a MENU id and notifies clickListener after reporting the click.
     * Color icons store paintColor and refresh the backgrounds before notifying. The translate
     * button also starts translate(true) and logs a click event first.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v1) {
            int viewId = v1.getId();
            int id;

            if (viewId == R.id.tex_read_highlight_pan) {
                id = OnHighlightClickListener.MENU_ID_PAN;
            } else if (viewId == R.id.highlight_color_selector) {
                refreshColorBackgrounds();
                animateColorSelector();
                reportHighlightClick(v1, viewId);
                return;
            } else if (viewId == R.id.tex_read_highlight_orange) {
                paintColor = -36352;
                refreshColorBackgrounds();
                id = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
            } else if (viewId == R.id.tex_read_highlight_green) {
                paintColor = -11093194;
                refreshColorBackgrounds();
                id = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
            } else if (viewId == R.id.tex_read_highlight_blue) {
                paintColor = -12408335;
                refreshColorBackgrounds();
                id = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
            } else if (viewId == R.id.tex_read_highlight_purple) {
                paintColor = -6004769;
                refreshColorBackgrounds();
                id = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
            } else if (viewId == R.id.tex_read_highlight_line_clear) {
                if (showRubber) {
                    id = OnHighlightClickListener.MENU_ID_RUBBER;
                }else if (isDefaultStyle) {
                    id = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                }else {
                    switch (paintColor) {
                        case -11093194:
                            id = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                            break;
                        case -12408335:
                            id = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                            break;
                        case -6004769:
                            id = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                            break;
                        default:
                            id = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                            break;
                    }
                }
            } else if (viewId == R.id.tex_read_highlight_dict_layout) {
                id = OnHighlightClickListener.MENU_ID_DICT;
            } else if (viewId == R.id.tex_read_highlight_note) {
                id = OnHighlightClickListener.MENU_ID_NOTE;
            } else if (viewId == R.id.tex_read_highlight_copy) {
                id = OnHighlightClickListener.MENU_ID_COPY;
            } else if (viewId == R.id.tex_read_highlight_err) {
                id = OnHighlightClickListener.MENU_ID_ERROR;
            } else if (viewId == R.id.tex_read_highlight_knowledge) {
                id = OnHighlightClickListener.MENU_ID_KNOWLEDGE;
            } else if (viewId == R.id.tex_read_highlight_transalte) {
                id = OnHighlightClickListener.MENU_ID_TRANSLATE;
                translate(true);
                // 划线主题弹窗划线文本翻译按钮
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_key = pageKey;
                eventMapData.page_name = pageName;
                eventMapData.cli_res_type = "btn";
                eventMapData.cli_res_name = "";
                eventMapData.block_type = "window";
                eventMapData.block_name = "划线主题弹窗";
                eventMapData.station_uid = "";

                Util.clickEvent(eventMapData, false);

            } else if (viewId == R.id.tex_read_highlight_share) {
                id = OnHighlightClickListener.MENU_ID_SHARE;
            } else {
                id = 0;
            }
            reportHighlightClick(v1, viewId);
            clickListener.onClick(id);
        }
    };

    public String pageKey;
    public String pageName;

    /**
     * Logs one exposure of the highlight popup block with a single button resource; setDictText
     * calls it when the translate button may be shown.
     */
    private void reportExposure() {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_key = pageKey;
        eventMapData.page_name = pageName;
        eventMapData.cli_res_type = "expose";
        eventMapData.station_uid = "";

        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.id = "";
        exposeBlock.name = "划线主题弹窗";
        exposeBlock.type = "window";
        exposeBlock.pos = "";
        exposeBlock.res = new ArrayList<>();

        BlockRes blockRes = new BlockRes();
        blockRes.id = "";
        blockRes.name = "";
        blockRes.type = "btn";
        blockRes.pos = "";
        exposeBlock.res.add(blockRes);

        eventMapData.blocks = new ArrayList<>();
        eventMapData.blocks.add(exposeBlock);

        Util.showEvent(eventMapData, false);
    }

    /**
     * super.build runs first, then the menu is inflated, hidden until animateMenuInternal shows
     * it, and placed with the constructor's leftPos, topPos and sizes.
     */
    @Override
    public void build(int arg) {
        super.build(arg);

        popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        popAnimation.setDuration(300);
        disableAnimation();

        menuRoot = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
        menuRoot.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(menuWidthArg, menuHeightArg);
        pp.leftMargin = leftPos;
        pp.topMargin = topPos;
        menuRoot.setLayoutParams(pp);

        panIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_pan);
        iconScroll = (HorizontalScrollView) menuRoot.findViewById(R.id.highlight_icon_scroll_layout);
        leftShadow = menuRoot.findViewById(R.id.scroll_shadow_left);
        rightShadow = menuRoot.findViewById(R.id.scroll_shadow_right);
        colorSelector = (TextView) menuRoot.findViewById(R.id.highlight_color_selector);
        colorLayout = (RelativeLayout) menuRoot.findViewById(R.id.color_layout);

        orangeIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_orange);
        greenIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_green);
        blueIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_blue);
        purpleIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_purple);

        clearButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_line_clear);
        noteButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_note);

        knowledgeButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_knowledge);
        copyButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_copy);
        translateButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_transalte);
        errorButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_err);
        shareButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_share);
        dictLayout = (RelativeLayout) menuRoot.findViewById(R.id.tex_read_highlight_dict_layout);
        dictPoint = menuRoot.findViewById(R.id.tex_read_highlight_dict_point);

        baikeButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_baike);
        dictMidLayout = (DictHighlightLinearLayout) menuRoot.findViewById(R.id.layout_read_hight_mid);

        dictScroll = (ScrollView) menuRoot.findViewById(R.id.dict_scroll);
        dictContainer = (LinearLayout) menuRoot.findViewById(R.id.layout_dict);
        dictTitle = (TextView) menuRoot.findViewById(R.id.dict_title);
        dictSearchView = menuRoot.findViewById(R.id.dict_search_rl);
        baiduButton = (TextView) menuRoot.findViewById(R.id.dict_baidu);
        dictBy = menuRoot.findViewById(R.id.dict_by);
        dictTextView = (TextView) menuRoot.findViewById(R.id.dict_text);
        // The empty listener makes the view clickable, so taps on it are consumed instead of
        // reaching the views below.
        dictBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final int paddingIcon = Util.dipToPixel(getContext(), 24);
        setIconDrawable(shareButton, R.drawable.icon_hignlight_share, paddingIcon);
        setIconDrawable(noteButton, R.drawable.icon_hignlight_idea, paddingIcon);
        setIconDrawable(knowledgeButton, R.drawable.icon_hignlight_knowledge, paddingIcon);
        setIconDrawable(clearButton, showRubber ? R.drawable.icon_hignlight_lineation_clear
                : R.drawable.icon_hignlight_lineation, paddingIcon);
        setIconDrawable(colorSelector, R.drawable.highlight_color_orange, paddingIcon);
        setIconDrawable(copyButton, R.drawable.icon_hignlight_copy, paddingIcon);
        setIconDrawable(translateButton, R.drawable.icon_highlight_translate, paddingIcon);
        setIconDrawable(baikeButton, R.drawable.icon_hignlight_baike, paddingIcon);
        setIconDrawable(errorButton, R.drawable.icon_hignlight_recovery, paddingIcon);
        dictMidLayout.setTwoPointF(anchorPoint);

        dictSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The tags let dictClickListener tell the two buttons apart, and that listener is attached
        // only if it was set before build().
        baiduButton.setText(R.string.high_line_dict_baidu);
        baiduButton.setTag(DICT_YD_FLAG);
        baikeButton.setTag(DICT_BAIKE_FLAG);
        if (dictClickListener != null) {
            baiduButton.setOnClickListener(dictClickListener);
            baikeButton.setOnClickListener(dictClickListener);
        }

        if (!showRubber) {
            clearButton.setText(APP.getString(R.string.read_line));
        }

        if (showRubber) {
            clearButton.setText(APP.getString(R.string.read_clear));
            panIcon.setVisibility(View.GONE);
        } else {
            clearButton.setText(APP.getString(R.string.read_line));
        }

        // With the dictionary switch on and the plugin not fully installed, the dictionary button
        // is shown; its dot marks the UPDATE and old-plugin states. With the switch off, or with
        // status INSTALLED, the button and dot are hidden and a feature task is added.
        boolean dictSwitch = SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
        if (dictSwitch && DICT_STATUS_INSTALLED != mInstallDictStatus) {
            if (DICT_STATUS_UPDATE == mInstallDictStatus || DICT_STATUS_INSTALLED_OLD == mInstallDictStatus) {
                dictLayout.setVisibility(View.VISIBLE);
                dictPoint.setVisibility(View.VISIBLE);
                baiduButton.setVisibility(View.GONE);
            } else {
                // 没装过也显示查词功能
                dictLayout.setVisibility(View.VISIBLE);
                dictPoint.setVisibility(View.GONE);
                baiduButton.setVisibility(View.GONE);
            }
        } else {
            TaskMgr.getInstance().addFeatureTask(1);
            dictLayout.setVisibility(View.GONE);
            dictPoint.setVisibility(View.GONE);
            baiduButton.setVisibility(View.GONE);
        }

        // Runs after the visibility choices above, so the posted shadow check measures the final
        // set of buttons.
        setupScrollListener();
        updateColorDrawable();
        setupAnimation();

        panIcon.setOnClickListener(menuClickListener);
        colorSelector.setOnClickListener(menuClickListener);
        orangeIcon.setOnClickListener(menuClickListener);
        greenIcon.setOnClickListener(menuClickListener);
        blueIcon.setOnClickListener(menuClickListener);
        purpleIcon.setOnClickListener(menuClickListener);
        clearButton.setOnClickListener(menuClickListener);
        dictLayout.setOnClickListener(menuClickListener);
        noteButton.setOnClickListener(menuClickListener);
        knowledgeButton.setOnClickListener(menuClickListener);
        copyButton.setOnClickListener(menuClickListener);
        translateButton.setOnClickListener(menuClickListener);
        errorButton.setOnClickListener(menuClickListener);
        shareButton.setOnClickListener(menuClickListener);
        addRoot(menuRoot);
        // Applied after addRoot, so the error and knowledge buttons are hidden in the tree that is
        // already attached.
        if (!showError)
            errorButton.setVisibility(View.GONE);

        if (!hasKnowledge)
            knowledgeButton.setVisibility(View.GONE);

        startGuideHighlight();
    }

    @Override
    public void onEnterAnimation() {
    }

    @Override
    public void onCloseAnimation() {
    }

    /**
     * While the guide runs, every touch is taken by the window so no child button receives it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouch)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During the guide, a touch inside the menu is consumed here.
        if (interceptTouch) {
            if (contains(event.getX(), event.getY())) {
                return true;
            }
        }
        // Without focus a touch beside the menu goes on to the page and leaves the menu open.
        if (!focusEnabled && !contains(event.getX(), event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean focusEnabled = true;

    public void enableFocus() {
        focusEnabled = true;
    }

    public void disableFocus() {
        focusEnabled = false;
    }

    /**
     * Uses menuRoot's left, top, right and bottom, which are in this window's coordinates,
     * matching MotionEvent getX and getY here.
     */
    @Override
    public boolean contains(float x, float y) {
        Rect menuRect = new Rect(menuRoot.getLeft(), menuRoot.getTop(), menuRoot.getRight(), menuRoot.getBottom());
        return menuRect.contains((int) x, (int) y);
    }

    /**
     * With shouldAnimate false and a taller target, the height animates from lastWidth to
     * menuHeight over 100 ms. For TOP and MIDDLE the top margin moves with it: from 162 to 400 px
     * and from 300 to 62 px, the halfway frame is 281 px tall at margin 181. For BOTTOM the margin
     * jumps to the target. If an earlier resize is still running, the call returns with no change.
     * In every other case the final params are applied at once, and the pop animation plays when
     * shouldAnimate is true.
     */
    private void animateMenuInternal(boolean shouldAnimate, final int position) {
        if (!shouldAnimate && lastWidth < menuHeight) {
            if (sizeAnimator != null && sizeAnimator.isRunning()) {
                return;
            }
            menuRoot.setVisibility(View.VISIBLE);
            final int fromHeight = lastWidth;
            final int toHeight = menuHeight;
            final int fromTopMargin = lastTop;
            final int toTopMargin = topMargin;
            sizeAnimator = ValueAnimator.ofFloat(fromHeight, toHeight);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float h = (Float) animator.getAnimatedValue();
                    float fraction = animator.getAnimatedFraction();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(menuWidth, (int) h);
                    lp.leftMargin = leftMargin;
                    if (position == SHOW_WINDOW_POS_TOP || position == SHOW_WINDOW_POS_MIDDLE) {
                        lp.topMargin = (int) (fromTopMargin + (toTopMargin - fromTopMargin) * fraction);
                    } else {
                        lp.topMargin = toTopMargin;
                    }
                    menuRoot.setLayoutParams(lp);
                }
            });
            sizeAnimator.setDuration(DICT_ANIMATION_DURATION);
            sizeAnimator.start();
            // Recorded when the animation starts, so a later call compares against the target and
            // not against a value in the middle of the animation.
            lastWidth = menuHeight;
            lastTop = topMargin;
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        menuRoot.setLayoutParams(lp);
        menuRoot.setVisibility(View.VISIBLE);
        if (shouldAnimate) {
            menuRoot.startAnimation(popAnimation);
        }
        lastWidth = menuHeight;
        lastTop = topMargin;
    }

    /**
     * Stores placement values and sets a first top margin from the anchor plus half the 81 dp
     * height. A value above the screen or below its bottom is replaced by a centred one: with a
     * 2000 px screen and a 162 px menu, 2100 becomes 919. The layout listener then computes the
     * final top with isShow true, so the first showing uses the pop animation.
     */
    public void setParams(int left, int top, int width, int height, TwoPointF anchorPoint, int menuHeight,
            int screenHeight, int position, int topMarginOfFromWindow, int mBookBottom) {
        this.anchorOffset = menuHeight;
        this.screenHeight = screenHeight;
        leftMargin = left;
        menuWidth = width;
        this.menuHeight = Util.dipToPixel(APP.getAppContext(), 81);
        float h = anchorPoint.mPoint1.y + menuHeightArg / 2;
        if(h<0 || h>screenHeight){
            h = (screenHeight-this.menuHeight)>>1;
        }
        topMargin = (int)h;
        this.position = position;
        addLayoutListener(anchorPoint, menuHeight, screenHeight, position, topMarginOfFromWindow,
                position, true);
    }

    /**
     * Starts a translation of selectedText and returns at once if it is empty. A single word in
     * single-translate mode gets TRANSLATE_SUFFIX. Multi-word text longer than 300 characters
     * shows a fixed message instead of a lookup. Each path ends in updateDictPosition, so the menu
     * resizes around the loading row or the message.
     */
    private void translate(boolean singleTranslate) {
        if (StringUtil.isEmpty(selectedText)) {
            return;
        }
        hasDictResult = true;
        isTranslateMode = singleTranslate;
        isTranslating = true;

        baiduButton.setText(dictPlugin == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener callback = new DictTranslateWordListener(selectedText);
        callback.setIsCiBa(dictPlugin == null);
        Boolean singleWord = StringUtil.isSingleWord(selectedText);
        String word = singleWord && singleTranslate ? selectedText + TRANSLATE_SUFFIX : selectedText;

        callback.showLoadingView();
        if (!singleWord && selectedText.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
            callback.TranslateCancel("选中内容太多，请查看百度翻译。");
            updateDictPosition();
            return;
        }

        if (dictPlugin == null) {
            DictWrapper.translateWord(word, callback);
        } else {
            dictPlugin.translateWord(word, callback);
        }
        updateDictPosition();
    }

    /**
     * Waits for the next layout pass, when dictContainer has a measured height. The menu height
     * becomes 81 dp plus that height and computeDictMargin when hasDictResult is set. TOP places
     * the menu above the first anchor point: y 600, height 400 and a 5 px gap give a top of 195.
     * BOTTOM places it below the second point. If the top is less than edgeMargin or the menu
     * would pass the screen bottom, it is centred, so a 400 px menu on a 2000 px screen gets a top
     * of 800.
     */
    private void addLayoutListener(final TwoPointF anchorPoint, final int anchorHeight, final int screenHeight,
            final int orient, final int margin, final int edgeMargin, final boolean isShow) {
        final ViewTreeObserver vto = dictContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that it runs for one layout only; setParams and
                // each updateDictPosition register a new one.
                if (vto.isAlive()) {
                    vto.removeGlobalOnLayoutListener(this);
                }
                // Grow the menu by the height of the dictionary result
                int dictHeight = 0;
                if (hasDictResult) {
                    dictHeight = dictContainer.getHeight() + computeDictMargin();
                }
                menuHeight = Util.dipToPixel(APP.getAppContext(), 81) + dictHeight;
                int top = topMargin;
                if (orient == SHOW_WINDOW_POS_TOP) {
                    top = (int) anchorPoint.mPoint1.y - menuHeight - margin;
                } else if (orient == SHOW_WINDOW_POS_BOTTOM) {
                    top = (int) anchorPoint.mPoint2.y + margin;
                }
                if (top < edgeMargin || top + menuHeight > screenHeight) {
                    top = (screenHeight - menuHeight) >> 1;
                }
                topMargin = top;
                animateMenuInternal(isShow, orient);
            }
        });
    }

    /**
     * Shared by setupAnimation, build and animateMenuInternal; build loads the open-top animation
     * first as the default.
     */
    public Animation popAnimation;
    public TwoPointF anchorPoint;
    /**
     * Stores the menuHeight argument of setParams, which updateDictPosition passes on as the
     * anchor height.
     */
    public int anchorOffset;
    public int screenHeight;
    public int leftMargin;
    public int menuWidth;
    /**
     * Current top of menuRoot, written by setParams and addLayoutListener and read by
     * animateMenuInternal as the target.
     */
    public int topMargin;

    /**
     * Returns dictSearchView's position in its window as x then y.
     */
    public int[] getNoteLocationOnScreen() {
        int location[] = new int[2];
        dictSearchView.getLocationInWindow(location);
        return location;
    }

    /**
     * Null check because the button exists only once build() has run.
     */
    public void hideError() {
        if (errorButton != null) {
            errorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the guide off saves guideDict as true in preferences.
     */
    public void setDictGuide(boolean dictGuide) {
        if (!dictGuide) {
            SPHelperTemp.getInstance().setBoolean("guideDict", true);
        }
        this.dictGuide = dictGuide;
    }

    public void setDictListener(View.OnClickListener dictClickListener) {
        this.dictClickListener = dictClickListener;
    }

    public void setListener(OnHighlightClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setShowRubber(boolean showRubber) {
        this.showRubber = showRubber;
    }

    /**
     * Re-places the menu with a 10 dp edge margin and a 5 dp gap from the anchor, and passes
     * isShow false so the menu grows with the height animation instead of the pop.
     */
    private void updateDictPosition() {
        int margin = Util.dipToPixel(PluginRely.getAppContext(), 10);
        Util.dipToPixel(PluginRely.getAppContext(), 60);
        int offset = Util.dipToPixel(PluginRely.getAppContext(), 5);
        addLayoutListener(anchorPoint, anchorOffset, screenHeight, position, offset, margin, false);
    }

    public boolean isSingleWord;
    /**
     * The translate button is shown only when the new dictionary plugin exists and isDictInstalled
     * accepts it.
     */
    private void refreshDictPlugin() {
        BookmarkMenu dict2Plugin = (BookmarkMenu) PluginFactory.createPlugin("plugin_dict2");
        if (dict2Plugin == null) {
            translateButton.setVisibility(View.GONE);
        } else {
            if (isDictInstalled(dict2Plugin)) {
                translateButton.setVisibility(View.VISIBLE);
            } else {
                translateButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the plugin object, its plugin.meta file in the plugin directory and an installed
     * state.
     */
    private boolean isDictInstalled(BookmarkMenu dict2Plugin) {
        return dict2Plugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && dict2Plugin.isInstall(0, false);
    }
    /**
     * When true, addLayoutListener adds the dictionary content height to the menu; every lookup
     * path sets it.
     */
    public boolean hasDictResult;

    /**
     * Does nothing unless the old or new dictionary plugin is installed. When the dictionary
     * switch is off, or the new plugin reports a version below 4.0, the last argument is true; the
     * four-argument method then cancels the lookup and hides the translate button, so no lookup
     * runs.
     */
    public void setDictText(String selectedText) {
        BookmarkMenu dict2Plugin = (BookmarkMenu) PluginFactory.createPlugin("plugin_dict2");
        AdCallbackHolder oldDict = (AdCallbackHolder) PluginFactory.createPlugin("plugin_dict");
        PluginRely.IDict dictPlugin = null;
        if (dict2Plugin != null && dict2Plugin.isInstall(0, false)) {
            dictPlugin = dict2Plugin.getDict();
        }
        if (!isDictPluginReady(oldDict) && !isDictInstalled(dict2Plugin)) {
            return;
        }
        boolean disableDictPopup = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
        boolean showResult = !disableDictPopup;
        boolean dictAutoSwitchClosed = showResult && dict2Plugin != null && dict2Plugin.getMeta() != null
                && dict2Plugin.getMeta().getVersion() < 4.0;
        boolean isCiBa = disableDictPopup || dictAutoSwitchClosed;
        setDictText(selectedText, dictPlugin, true, isCiBa);
    }

    private boolean isDictPluginReady(AdCallbackHolder oldDict) {
        return oldDict != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && oldDict.isInstall(0, false);
    }

    /**
     * Records the selection and the dictionary to use, then chooses a case. If the character flag
     * is set or the text is one ignored character, nothing is looked up. A word not found shows
     * nothing when single; when multi-word, the translate button is refreshed and an exposure
     * logged, but no lookup runs. A found single word refreshes the button and looks it up. Found
     * multi-word text hides the button and is looked up only up to 300 characters.
     */
    public void setDictText(String text, PluginRely.IDict dict, boolean isFound, boolean isCharTranslate) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        hasDictResult = true;
        selectedText = text;
        this.isDictFound = isFound;
        this.dictPlugin = dict;
        this.isTranslateMode = false;
        isTranslating = false;
        baiduButton.setText(dict == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);

        DictTranslateWordListener callback = new DictTranslateWordListener(text);
        callback.setIsCiBa(dict == null);
        isSingleWord = StringUtil.isSingleWord(text);
        if (isCharTranslate) {
            // A null message only removes the loading row, so these early returns leave the result
            // area empty.
            callback.TranslateCancel(null);
            translateButton.setVisibility(View.GONE);
            return;
        }
        if (text.length() == 1 && StringUtil.isIgnoredChar(text.charAt(0))) {
            callback.TranslateCancel(null);
            translateButton.setVisibility(View.GONE);
            return;
        }
        if (!isFound) {
            if (isSingleWord) {
                callback.TranslateCancel(null);
                translateButton.setVisibility(View.GONE);
                return;
            } else {
                callback.TranslateCancel(null);
                // 没有查到词典刷新 划线主题弹窗
                refreshDictPlugin();
                reportExposure();
            }
        } else {
            if (isSingleWord) {
                refreshDictPlugin();
                reportExposure();
            } else {
                translateButton.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(selectedText) && selectedText.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
                    callback.TranslateCancel(null);
                    return;
                }
            }
            callback.showLoadingView();
            if (dict == null) {
                DictWrapper.translateWord(text, callback);
            } else {
                dict.translateWord(text, callback);
            }
            // Set after the request is sent, so the next layout pass adds the 41 dp translation
            // margin.
            isTranslating = true;
            callback.showResultView();
            return;
        }
        return;
    }

    /**
     * One instance per lookup; word is the selected text shown as the result title and used in the
     * link opened from the attribution line.
     */
    public class DictTranslateWordListener implements TranslateWordListener {
        public String word;
        public boolean isCiBa;
        public String supportBy;

        public DictTranslateWordListener(String word) {
            this.word = word;
        }

        /**
         * Runs showParaphrase 100 ms later on the application handler, not in the caller's
         * context.
         */
        @Override
        public void TranslateOk(DictParaphrasisInfo result) {
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showParaphrase(result);

                }
            }, 100);
        }

        /**
         * A non-empty message goes into the loading row's text, or a tap-to-retry network prompt
         * when offline, and the result area is shown. A null or empty message only removes the
         * loading row. Either way the layout is requested again with hasDictResult set.
         */
        public void TranslateCancel(String content) {
            if (!StringUtil.isEmpty(content)) {
                isDictSearchFailed = false;
                View dictItemView = dictContainer.findViewById(R.id.id_dict_translate_loading);
                if (dictItemView != null) {
                    final TextView resultView = (TextView) dictItemView.findViewById(R.id.dict_content);
                    View languageTextView = dictItemView.findViewById(R.id.dict_lang);
                    languageTextView.setVisibility(View.GONE);
                    if (NetworkUtil2.isNetworkUnavailable()) {
                        resultView.setText("网络不可用，点击重试");
                        resultView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Retries as a plain translation, so TRANSLATE_SUFFIX is not added
                                // on the retry.
                                translate(false);
                            }
                        });
                    } else {
                        resultView.setText(content);
                        showSupportBy();
                    }
                }
                showResultView();
            } else {
                hideLoadingView();
            }
            hasDictResult = true;
            dictLayout.requestLayout();
        }

        /**
         * Reuses the loading row: offline it shows a retry prompt that runs translate(false),
         * online it clears the text and the click handler.
         */
        private void showNetworkError() {
            isDictSearchFailed = false;
            View dictItemView = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (dictItemView == null) {
                return;
            }
            View languageTextView = dictItemView.findViewById(R.id.dict_lang);
            languageTextView.setVisibility(View.GONE);
            TextView resultView = (TextView) dictItemView.findViewById(R.id.dict_content);

            if (!NetworkUtil2.isNetworkUnavailable()) {
                resultView.setText("");
                resultView.setOnClickListener(null);
            } else {
                resultView.setText("网络不可用，点击重试");
                resultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        translate(false);
                    }
                });
            }
        }

        /**
         * Logs the auto_exp event with 0 for a failure, while the success paths log 1.
         */
        @Override
        public void TranslateError() {
            showNetworkError();
            showResultView();
            hasDictResult = true;
            dictLayout.requestLayout();
            BEvent.event("auto_exp", 0);
        }

        /**
         * Adds a ready-made result view under any earlier content; a null view only requests
         * layout again.
         */
        @Override
        public void TranslateOk(View result) {
            hideLoadingView();
            if (result == null) {
                hasDictResult = true;
                dictLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);
            dictContainer.addView(result);
            showResultView();
            showSupportBy();
            hasDictResult = true;
        }

        /**
         * Adds one dictionary row per spelling. The pronunciation is shown in brackets, and the
         * divider appears only when needDictLine is set and a pronunciation exists. Non-empty
         * meanings are joined by line breaks. For a non-CiBa source, the entry of mWords at the
         * same index follows each meaning, so meanings a and b with words x and empty give
         * "a\nx\nb". The phrase, antonym, synonym, usage and sentence fields are then added on new
         * lines when present.
         */
        private void addSpellViews(DictParaphrasisInfo.CCMeanInfo CCMeanInfo, boolean needDictLine) {
            if (CCMeanInfo.mSpells == null) {
                return;
            }
            for (int i = 0; i < CCMeanInfo.mSpells.length; i++) {
                DictParaphrasisInfo.CCSpell spell = CCMeanInfo.mSpells[i];
                View view = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                final View lineView = view.findViewById(R.id.dict_top_divider);
                final TextView spellText = (TextView) view.findViewById(R.id.dict_pron);
                if (CCMeanInfo == null || TextUtils.isEmpty(spell.mSpell)) {//没有频标就不显示
                    spellText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                } else {
                    StringBuilder spellBuilder = new StringBuilder();
                    spellBuilder.append("[");
                    spellBuilder.append(spell.mSpell);
                    spellBuilder.append("] ");
                    spellText.setText(spellBuilder.toString());
                    if (needDictLine) {
                        lineView.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.GONE);
                    }
                }

                TextView contentText = null;
                String contentString = "";
                if (spell.mMeans != null && spell.mMeans.length > 0) {
                    for (int j = 0; j < spell.mMeans.length; j++) {
                        String mean = spell.mMeans[j];
                        if (!TextUtils.isEmpty(mean)) {
                            if (j != 0) {
                                contentString += "\n";
                            }
                            contentString += mean;
                            if (!isCiBa) {//不是词霸
                                String sentence = spell.mWords[j];
                                if (!TextUtils.isEmpty(sentence)) {
                                    contentString += "\n";
                                    contentString += "";
                                    contentString += sentence;
                                }
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(spell.mPhrase)) {//短语
                    contentString += "\n";
                    contentString += "";
                    contentString += spell.mPhrase;
                }

                if (!TextUtils.isEmpty(spell.mAntonym)) {//反义词
                    contentString += "\n";
                    contentString += "";
                    contentString += spell.mAntonym;
                }

                if (!TextUtils.isEmpty(spell.mSynonym)) {//近义词
                    contentString += "\n";
                    contentString += "";
                    contentString += spell.mSynonym;
                }

                if (!TextUtils.isEmpty(spell.mUsage)) {//用法
                    contentString += "\n";
                    contentString += "";
                    contentString += spell.mUsage;
                }

                if (!TextUtils.isEmpty(spell.mSentences)) {//例句
                    contentString += "\n";
                    contentString += "";
                    contentString += spell.mSentences;
                }
                contentText = ((TextView) view.findViewById(R.id.dict_content));
                View languageTextView = view.findViewById(R.id.dict_lang);
                languageTextView.setVisibility(View.VISIBLE);
                // An empty result hides only the content text, so a row with just a pronunciation
                // is still added.
                if (TextUtils.isEmpty(contentString)) {//释义为空
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(contentString);
                }

                dictContainer.addView(view);
            }
        }

        /**
         * Clears the container and adds rows for the result. A meaning array is used when present,
         * with dividers on entries after the first; otherwise a single meaning with spellings is
         * used. Pronunciation groups come next, with a tiled 1 px line before them when the single
         * meaning had spellings. It finishes by showing the result, the attribution and a new
         * placement.
         */
        private void showParaphrase(DictParaphrasisInfo result) {
            hideLoadingView();
            if (result == null) {
                hasDictResult = true;
                dictLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);
            dictContainer.removeAllViews();
            if (result.mCCInfos != null) {
                for (int i = 0; i < result.mCCInfos.length; i++) {
                    DictParaphrasisInfo.CCMeanInfo CCMeanInfo = result.mCCInfos[i];
                    if (CCMeanInfo != null) {
                        addSpellViews(CCMeanInfo, i > 0);
                    }
                }
            } else if (result.mCCInfo != null && result.mCCInfo.mSpells != null) {
                addSpellViews(result.mCCInfo, false);
            }
            if (result.mYbsInfos != null) {
                if (result.mCCInfo != null && result.mCCInfo.mSpells != null) {
                    // The bitmap is tiled horizontally with REPEAT, so the 1 px high view shows it
                    // repeated across the full width.
                    Bitmap linebg = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
                    BitmapDrawable bd = new BitmapDrawable(linebg);
                    bd.setTileModeX(Shader.TileMode.REPEAT);
                    bd.setDither(true);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    p.topMargin = Util.dipToPixel(getContext(), 5);
                    p.bottomMargin = Util.dipToPixel(getContext(), 5);
                    p.leftMargin = Util.dipToPixel(getContext(), 12);
                    p.rightMargin = Util.dipToPixel(getContext(), 12);
                    View lineView = new View(getContext());
                    lineView.setBackgroundDrawable(bd);
                    lineView.setLayoutParams(p);
                    dictContainer.addView(lineView, p);
                }
                // Counts only rows that got pronunciation text, so the divider appears from the
                // second such row on.
                int index = 0;
                for (DictParaphrasisInfo.DictYbsInfo ybsInfo : result.mYbsInfos) {
                    View view = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                    TextView spellText = (TextView) view.findViewById(R.id.dict_pron);
                    View lineView = view.findViewById(R.id.dict_top_divider);
                    String ybsString = "";
                    if (!TextUtils.isEmpty(ybsInfo.mDjFy)) {
                        ybsString += "";
                        ybsString += ybsInfo.mDjFy;
                        ybsString += "] ";
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mKkFy)) {
                        ybsString += "";
                        ybsString += ybsInfo.mKkFy;
                        ybsString += "]";
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mCoFy)) {
                        ybsString += "[";
                        ybsString += ybsInfo.mCoFy;
                        ybsString += "]";
                    }
                    // 词形变化
                    if (result.mBxInfo != null) {
                        if (!TextUtils.isEmpty(result.mBxInfo.mPast) || !TextUtils.isEmpty(result.mBxInfo.mIng)
                                || !TextUtils.isEmpty(result.mBxInfo.mDone) || !TextUtils.isEmpty(result.mBxInfo.mThird)
                                || !TextUtils.isEmpty(result.mBxInfo.mPl)) {
                            ybsString += "\n";
                        }
                        if (!TextUtils.isEmpty(result.mBxInfo.mPast)) {
                            ybsString += result.mBxInfo.mPast;
                        }
                        if (!TextUtils.isEmpty(result.mBxInfo.mIng)) {
                            ybsString += result.mBxInfo.mIng;
                        }
                        if (!TextUtils.isEmpty(result.mBxInfo.mDone)) {
                            ybsString += result.mBxInfo.mDone;
                        }
                        if (!TextUtils.isEmpty(result.mBxInfo.mThird)) {
                            ybsString += result.mBxInfo.mThird;
                        }
                        if (!TextUtils.isEmpty(result.mBxInfo.mPl)) {
                            ybsString += result.mBxInfo.mPl;
                        }
                    }
                    if (TextUtils.isEmpty(ybsString)) {
                        spellText.setVisibility(View.GONE);
                    } else {
                        spellText.setText(ybsString);
                        if (index > 0) {
                            lineView.setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.GONE);
                        }
                        index++;
                    }
                    TextView contentText = null;
                    String contentString = "";
                    // Each part-of-speech group starts on its own line, with its label on a
                    // separate line, followed by its definition entries in order.
                    if (ybsInfo.mCxsInfo != null) {
                        int cxCount = ybsInfo.mCxsInfo.length;
                        for (int j = 0; j < cxCount; j++) {
                            DictParaphrasisInfo.DictCxsInfo cxsInfo = ybsInfo.mCxsInfo[j];
                            if (j != 0) {
                                contentString += "\n";
                            }
                            if (!TextUtils.isEmpty(cxsInfo.mCx)) {
                                contentString += cxsInfo.mCx;
                                contentString += "\n";
                            }
                            for (int k = 0; k < cxsInfo.mJxs.length; k++) {
                                contentString += cxsInfo.mJxs[k];
                                if (k < cxsInfo.mJxs.length - 1) {
                                    contentString += "";
                                }
                            }
                        }
                        contentText = (TextView) view.findViewById(R.id.dict_content);
                        View languageTextView = view.findViewById(R.id.dict_lang);
                        languageTextView.setVisibility(View.VISIBLE);
                        contentText.setText(contentString);
                    }
                    // A row with neither pronunciation nor definitions is dropped.
                    if (!TextUtils.isEmpty(ybsString) || !TextUtils.isEmpty(contentString)) {
                        dictContainer.addView(view);
                    }
                }
            }
            showResultView();
            showSupportBy();
            hasDictResult = true;
            updateDictPosition();
        }

        /**
         * Hidden while the lookup is marked failed or Device.getNetType() returns -1. Otherwise
         * the line is made visible after 100 ms if it is not visible yet, and it shows the
         * plugin's attribution or the default string. A found single word in dictionary mode is
         * not clickable; every other result gets an arrow icon, an exposure event and a click that
         * opens a translation page in the browser.
         */
        private void showSupportBy() {
            if (isDictSearchFailed || Device.getNetType() == -1) {
                dictTextView.setVisibility(View.INVISIBLE);
                return;
            }
            if (dictTextView.getVisibility() != View.VISIBLE) {
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dictTextView.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            String supportBy = dictPlugin == null ? PluginRely.getAppContext()
                    .getString(R.string.high_line_dict_by) : dictPlugin.translateSupportBy();
            setSupportBy(supportBy);
            dictTextView.setText(supportBy);
            if (isSingleWord && isDictFound && !isTranslateMode) {
                dictTextView.setOnClickListener(null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_dict_click);
                drawable.setBounds(0, 0, Util.dipToPixel2(12), Util.dipToPixel2(12));
                dictTextView.setCompoundDrawables(null, null, drawable, null);
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_key = pageKey;
                eventMapData.page_name = pageName;
                eventMapData.cli_res_type = "expose";
                eventMapData.station_uid = "";

                ExposeBlock exposeBlock = new ExposeBlock();
                exposeBlock.id = "";
                exposeBlock.name = "查看百度翻译";
                exposeBlock.type = "window";
                exposeBlock.pos = "";
                exposeBlock.res = new ArrayList<>();

                BlockRes blockRes = new BlockRes();
                blockRes.id = "";
                blockRes.name = "查看百度翻译";
                blockRes.type = "translate";
                blockRes.pos = "";
                exposeBlock.res.add(blockRes);

                eventMapData.blocks = new ArrayList<>();
                eventMapData.blocks.add(exposeBlock);

                Util.showEvent(eventMapData, false);
                dictTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String from = isSingleWord ? "" : "";
                        String to = "";
                        if (isSingleWord) {
                            to = "";
                        }

                        // If encoding fails, the raw word is used in the link.
                        String encodedWord = word;
                        try {
                            encodedWord = URLEncoder.encode(word, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String url = "" + from + "/" + to + "/" + encodedWord;

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hideRightIcon", true);
                        Browser.openUrl(PluginRely.getCurrActivity(), url, false, bundle);
                        Util.overridePendingTransition(PluginRely.getCurrActivity(),
                                R.anim.options_panel_enter, 0);
                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_key = pageKey;
                        eventMapData.page_name = pageName;
                        eventMapData.cli_res_type = "btn";
                        eventMapData.cli_res_name = "查看百度翻译";
                        eventMapData.cli_res_pos = "window";
                        eventMapData.block_name = "划线主题弹窗";
                        eventMapData.station_uid = "";

                        Util.clickEvent(eventMapData, false);
                    }
                });
            }
        }

        public void setSupportBy(String supportBy) {
            this.supportBy = supportBy;
        }

        public void setIsCiBa(boolean isCiBa) {
            this.isCiBa = isCiBa;
        }

        /**
         * Shows the word as the title and makes the result area visible, then rechecks the scroll
         * shadows while the button row is present.
         */
        private void showResultView() {
            if (dictTitle != null) {
                dictTitle.setText(word);
            }
            if (dictScroll != null) {
                dictScroll.setVisibility(View.VISIBLE);
                if (dictTitle != null) {
                    dictTitle.setVisibility(View.VISIBLE);
                    if (baikeButton != null) {
                        setupScrollListener();
                    }
                }
            }
        }

        /**
         * Reuses one loading row across lookups and marks the lookup as failed until
         * hideLoadingView or a result clears the flag. The container is emptied so the loading row
         * is the only child, and the attribution line is hidden while waiting.
         */
        private void showLoadingView() {
            if (dictContainer == null) {
                return;
            }
            if (dictItemView == null) {
                dictItemView = View.inflate(PluginRely.getAppContext(), R.layout.read_highlight_dict_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dictItemView.setLayoutParams(lp);
            }
            isDictSearchFailed = true;
            dictItemView.setId(R.id.id_dict_translate_loading);
            dictItemView.findViewById(R.id.dict_top_divider).setVisibility(View.GONE);
            dictItemView.findViewById(R.id.dict_pron).setVisibility(View.GONE);
            TextView resultView = (TextView) dictItemView.findViewById(R.id.dict_content);
            View languageTextView = dictItemView.findViewById(R.id.dict_lang);
            languageTextView.setVisibility(View.GONE);
            resultView.setText("");
            dictContainer.removeAllViews();
            dictContainer.addView(dictItemView);
            dictTextView.setVisibility(View.INVISIBLE);
        }

        /**
         * Finds the loading row by its id, so it does nothing when a cancel or result already
         * removed it, but it always resets the failed flag.
         */
        private void hideLoadingView() {
            isDictSearchFailed = false;
            View dictItemView = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (dictItemView != null) {
                dictContainer.removeView(dictItemView);
            }
            LOG.D("dict_debug", "hideTranslatingView mLayoutDict Height= " + dictContainer.getHeight());
        }
    }
}
