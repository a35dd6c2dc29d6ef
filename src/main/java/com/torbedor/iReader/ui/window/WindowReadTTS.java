/*
 * Builds and drives the read-aloud menu: a bottom panel with speed, sleep timer, voice choice and
 * exit, and a title bar with back, buy/download and a floating play view. The host first calls
 * init and the setIsListenRead, setIsRelation and setIsAIRead setters, then build, because build
 * reads those values to set the slider start and pick which rows are visible. After build, setters
 * such as setSpeed, setTimeout and setCheckText update the widgets. Every click and speed change
 * goes to one TtsMenuCallback held in twsListener, so nothing happens until setTwsListener has
 * been called.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TwsVoiceTextView;
import com.torbedor.iReader.voice.util.TimeUtils;

import pluginloader.PluginInstaller;

import app.reader.popup.ThemeHelper;

import util.StringUtil;
import util.ScreenHelper;

import t8.AppState;

import ttsmenu.TtsMenuCallback;

import player.PluginManager2;

import floating.FloatingViewManager;

/**
 * Class-level state set by init and the mode setters is read in build. The view fields stay null
 * until build inflates the layouts, so view-touching setters must not run before it.
 */
public class WindowReadTTS extends WindowBase {
    /**
     * Parallel key and label arrays: setTtsText looks up a voice name in a key array and shows the
     * label at the same index, wrapped to the label array's length.
     */
    public String[] realPersonVoiceKeys;
    public String[] machineVoiceLabels;
    public String[] realPersonVoiceLabels;
    /**
     * Starting value for the speed slider, used once in build; later changes go through setSpeed.
     */
    public int speed;
    /**
     * Sleep timer in milliseconds; zero or less means no timer, and refreshTimeoutText then shows
     * the default timing text.
     */
    public long timeout;
    public int voiceType;
    public TextView timeoutText;
    public LinearLayout timeoutLayout;
    public LinearLayout machineModeLayout;
    public LinearLayout machineVoiceLayout;
    public LinearLayout realPersonLayout;
    public LinearLayout exitLayout;
    public TwsVoiceTextView machineVoiceText;
    public TwsVoiceTextView realPersonText;
    public TwsVoiceTextView aiReadText;
    public TextView moreVoiceText;
    public TextView machineModeText; //听机器朗读文字
    public View voiceDivider;
    public TextView downloadVoiceText;
    public Line_SeekBar speedSeekBar;
    public ImageView timeoutIcon;
    public ImageView exitIcon;
    public TextView exitText;
    public TextView downloadBookText;
    public TextView buyBookText;
    public TextView discountText;

    /**
     * The three mode flags decide in build whether the real-person/AI row and its divider appear;
     * isListenRead also picks the start way sent for a real-person click and gates the tip popup.
     */
    public boolean isListenRead;
    public boolean isAIRead;
    /**
     * Sole receiver of menu actions; both listeners below drop events while it is null.
     */
    public TtsMenuCallback twsListener;
    public ImageView listenRecommendIcon;
    public int machineVoiceType;
    public String[] machineVoiceKeys;
    public String voiceName;

    public TextView supplier;
    /**
     * Only the value 1 makes build show the supplier text; changeVoiceUI may change its visibility
     * afterwards.
     */
    public int supplierFlag;
    public boolean isRelation;
    public FrameLayout buyLayout;

    public ImageView backButton;
    public RelativeLayout playTrendsLayout;
    public PlayTrendsView playTrendsView;

    public WindowReadTTS(Context context) {
        super(context);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Routes each clickable widget to a callback by comparing the view reference. Several views
     * share one action: moreVoiceText and machineVoiceText both open voice selection, and
     * downloadBookText and buyBookText both call onOrderClick.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // While the app-wide click lock is set, every tap in this menu is ignored.
            if (AppState.isClickLocked()) {
                return;
            }
            if (twsListener == null) {
                return;
            }

            if (view == downloadVoiceText) {
                twsListener.onVoiceDownloadClick();
            } else if (view == machineVoiceText) {
                twsListener.onVoiceClick();
            } else if (view == realPersonText) {
                // The start-way code depends on the mode: 1 when in listen-read mode, otherwise 0.
                // aiReadText below always sends 2.
                twsListener.onStartWaySelected(isListenRead ? 1 : 0);
            } else if (view == exitLayout) {
                twsListener.onQuit();
            } else if (view == timeoutLayout) {
                twsListener.onTimeoutClick();
                // The timer click also logs an analytics event after the callback has handled it.
                BEvent.event("TTS_timing");
            } else if (view == moreVoiceText) {
                // 跳到更多界面
                twsListener.onVoiceClick();
            } else if (view == backButton) {
                twsListener.back();
            } else if (view == downloadBookText) {
                twsListener.onOrderClick();
            } else if (view == buyBookText) {
                twsListener.onOrderClick();
            } else if (view == aiReadText) {
                twsListener.onStartWaySelected(2);
            }
        }
    };
    /**
     * Forwards the slider progress as the new speed when a seek ends.
     */
    public ListenerSeek seekListener = new ListenerSeek() {

        @Override
        public void onSeek(View view, int progress, int value) {
            if (twsListener != null) {
                twsListener.onSpeedChanged(progress);
            }
        }

        // Left empty, so only onSeek reports a speed value to the callback.
        @Override
        public void adjust(View view, int progress, int value) {
        }
    };

    /**
     * True when any of the three modes is on; build uses it to show or hide the real-person/AI row
     * as a whole.
     */
    private boolean isAnyListenMode() {
        return isListenRead || isRelation || isAIRead;
    }

    private void checkPluginInstalled() {
        boolean installed = new PluginInstaller("plugin_tts").isInstall(0.0, false);
        updateVoiceVisibility(installed);
    }

    /**
     * Linear search that falls back to index 0 when the name is null, the array is null or nothing
     * matches. For example, with keys {"a","b"}, "b" gives 1 and "c" gives 0, so a missing voice
     * shows the first label.
     */
    private int indexOfVoice(String voice, String[] voices) {
        // A null voice or array sets the loop bound to 0, so the loop is skipped and the fallback
        // is returned.
        int len = voice != null && voices != null ? voices.length : 0;
        for (int i = 0; i < len; i++) {
            if (voices[i].equals(voice)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows the machine-voice row and the more-voices link when the plugin is installed, and
     * otherwise only the download link. The change is posted to the application handler, so it
     * runs later on that handler's thread and not inside the current call.
     */
    private void updateVoiceVisibility(final boolean installed) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    machineVoiceLayout.setVisibility(VISIBLE);
                    moreVoiceText.setVisibility(VISIBLE);
                    downloadVoiceText.setVisibility(GONE);

                } else {
                    machineVoiceLayout.setVisibility(GONE);
                    moreVoiceText.setVisibility(GONE);
                    downloadVoiceText.setVisibility(VISIBLE);

                }
            }
        });
    }

    /**
     * Inflates the bottom panel and the title bar, finds all views, sets up the speed slider and
     * mode-dependent rows, attaches the listeners and applies theme tints. It reads speed,
     * timeout, supplierFlag and the mode flags, so those must be set first.
     */
    @Override
    public void build(int full_screen) {
        super.build(full_screen);
        enableAnimation();
        // Horizontal padding is 20dp on each side, and the left side also gets the left safe
        // inset. With a zero inset both sides get exactly 20dp.
        final int LEFT_PADDING = Util.dipToPixel(getResources(), 20);
        ViewGroup bottomLayout = (ViewGroup) mInflater.inflate(R.layout.pop_read_tws, null);
        int[] statusBarPadding = ScreenHelper.getSafeInsets();
        bottomLayout.setPadding(statusBarPadding[0] + LEFT_PADDING, 0, LEFT_PADDING, 0);
        speedSeekBar = (Line_SeekBar) bottomLayout.findViewById(R.id.tws_speed);
        timeoutLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_timeout);
        timeoutIcon = (ImageView) bottomLayout.findViewById(R.id.tws_timeout_icon);
        timeoutText = (TextView) bottomLayout.findViewById(R.id.tws_timeout_str);
        machineModeLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_tws_model_machine);
        machineVoiceLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_tws_machine_voice);
        moreVoiceText = (TextView) bottomLayout.findViewById(R.id.tws_more_voice);
        machineVoiceText = (TwsVoiceTextView) bottomLayout.findViewById(R.id.tws_machine_voice);
        machineModeText = (TextView) bottomLayout.findViewById(R.id.tws_mode_machine_text);
        voiceDivider = bottomLayout.findViewById(R.id.tws_machine_voice_divider);
        downloadVoiceText = (TextView) bottomLayout.findViewById(R.id.tws_download_machine_voice);
        realPersonLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_tws_mode_real_person);
        realPersonText = (TwsVoiceTextView) bottomLayout.findViewById(R.id.tws_real_person_read);
        aiReadText = (TwsVoiceTextView) bottomLayout.findViewById(R.id.tws_ai_read);
        exitLayout = (LinearLayout) bottomLayout.findViewById(R.id.tws_exit);
        exitIcon = (ImageView) bottomLayout.findViewById(R.id.iv_tws_exit);
        exitText = (TextView) bottomLayout.findViewById(R.id.tv_tws_exit);
        supplier = (TextView) bottomLayout.findViewById(R.id.supplier);
        // Shown here by default; the mode check below hides it again when no listen mode is on.
        realPersonLayout.setVisibility(VISIBLE);
        if (supplierFlag == 1) {
            bottomLayout.findViewById(R.id.supplier).setVisibility(VISIBLE);
        }
        listenRecommendIcon = (ImageView) bottomLayout.findViewById(R.id.iv_listen_recommend);
        // The recommendation badge shows until a per-user preference key is true. The key includes
        // the user name, so each account has its own flag. Nothing in this class sets it.
        if (!SPHelperTemp.getInstance().getBoolean("bookRelation_AI_recommend_has_showed_" + Account.getInstance().getUserName(), false)) {
            listenRecommendIcon.setVisibility(VISIBLE);
        } else {
            listenRecommendIcon.setVisibility(INVISIBLE);
        }
        Aliquot outA = new Aliquot("", 0, 1, 14, getResources().getColor(R.color.color_A5FCFCFC));
        Aliquot inA = new Aliquot("", 0, 0, 14, getResources().getColor(R.color.color_A5FCFCFC));
        outA.mAliquotValue = -1;
        inA.mAliquotValue = 1;
        // The slider starts at the speed field, which is why init must run before build.
        speedSeekBar.initSeekBar(100, 1, speed, outA, inA, false);
        speedSeekBar.setIsJustDownThumb(true);

        Drawable progressDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
        speedSeekBar.setProgressDrawable(progressDrawable);
        progressDrawable = ThemeHelper.getSeekThumbDrawable(speedSeekBar.getContext(), false, Util.dipToPixel2(24));
        speedSeekBar.setThumb(progressDrawable);
        speedSeekBar.setSplitTrack(false);
        speedSeekBar.setNeedDrawBG(true);
        speedSeekBar.setMaxHeight(Util.dipToPixel2(24));
        speedSeekBar.setLeftText("慢");
        speedSeekBar.setRightText("快");
        // Inside the row, the AI text depends only on isAIRead and the real-person text on
        // isListenRead or isRelation. With only isAIRead set, the row shows but holds just the AI
        // option.
        if (isAnyListenMode()) {
            realPersonLayout.setVisibility(View.VISIBLE);
            voiceDivider.setVisibility(View.VISIBLE);
            if (isAIRead) {
                aiReadText.setVisibility(View.VISIBLE);
            } else {
                aiReadText.setVisibility(View.GONE);
            }
            if (isListenRead || isRelation) {
                realPersonText.setVisibility(View.VISIBLE);
            } else {
                realPersonText.setVisibility(View.GONE);
            }
        } else {
            realPersonLayout.setVisibility(View.GONE);
            voiceDivider.setVisibility(View.GONE);
        }
        // The title bar starts with the back button hidden; setBackButtonVisible shows it later.
        ViewGroup headLayout = (ViewGroup) mInflater.inflate(R.layout.read_tws_menu_head, null);
        backButton = (ImageView) headLayout.findViewById(R.id.back);
        backButton.setVisibility(View.GONE);
        playTrendsLayout = (RelativeLayout) headLayout.findViewById(R.id.rl_play_trends_view);
        playTrendsView = (PlayTrendsView) headLayout.findViewById(R.id.tws_play_view);
        // This registers the play view with FloatingViewManager. onCloseAnimation detaches it
        // again, so the two calls stay paired.
        setupPlayTrendsView();
        downloadBookText = (TextView) headLayout.findViewById(R.id.tws_download_ting_book);
        buyBookText = (TextView) headLayout.findViewById(R.id.tws_buy_ting_book);
        discountText = (TextView) headLayout.findViewById(R.id.tws_discount);
        buyLayout = (FrameLayout) headLayout.findViewById(R.id.fl_buy);
        addTitleBar(headLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addButtom(bottomLayout);
        // Plugin state is checked after both layouts are added, but the visibility change is
        // posted and applied afterwards.
        checkPluginInstalled();
        refreshTimeoutText();
        // Listeners are attached only after all views are found; a view missing from the layout
        // would fail here.
        moreVoiceText.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        realPersonText.setOnClickListener(clickListener);
        downloadVoiceText.setOnClickListener(clickListener);
        speedSeekBar.setListenerSeek(seekListener);
        timeoutLayout.setOnClickListener(clickListener);
        machineVoiceText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        downloadBookText.setOnClickListener(clickListener);
        buyBookText.setOnClickListener(clickListener);
        aiReadText.setOnClickListener(clickListener);

        //优化按钮样式
        Drawable drawableRight = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        moreVoiceText.setCompoundDrawables(null, null, ThemeHelper.tintDrawable(drawableRight), null);
        moreVoiceText.setCompoundDrawablePadding(Util.dipToPixel2(2));
        // Theme tints are applied after the rows are built, so each themed view gets the current
        // theme colours.
        ThemeHelper.applyBackground(bottomLayout);
        ThemeHelper.tintImageView(timeoutIcon);
        ThemeHelper.tintTextView(timeoutText);
        ThemeHelper.tintTextView(machineModeText);
        ThemeHelper.tintTextView(moreVoiceText);
        ThemeHelper.tintImageView(exitIcon);
        ThemeHelper.tintTextView(exitText);
        ThemeHelper.applyTextColorAlpha(supplier, 0.35f);


    }

    /**
     * Slides the title bar in from the top, then runs the base enter animation; it does nothing
     * while an animation is already running.
     */
    @Override
    public void onEnterAnimation() {
        if (animing) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        mTitleBarLayout.startAnimation(anim);
        super.onEnterAnimation();

    }

    private void refreshTimeoutText() {
        if (timeout <= 0) {
            timeoutText.setText(getResources().getString(R.string.menu_window_tws_timing));
        } else {
            // The millisecond value is formatted for display by TimeUtils.
            timeoutText.setText(TimeUtils.timeToMediaString(timeout));
        }
    }

    public void setIsListenRead(boolean isListenRead) {
        this.isListenRead = isListenRead;
    }

    /**
     * type 0 looks up name among the machine keys; any other type looks up name2 among the
     * real-person keys. The label always goes into machineVoiceText.
     */
    public void setTtsText(int type, String name, String name2) {
        int index = type == 0 ? indexOfVoice(name, machineVoiceKeys) : indexOfVoice(name2, realPersonVoiceKeys);
        // Without both label arrays the text is left unchanged. The modulo keeps the index inside
        // the label array even if it is shorter than the key array: index 3 with three labels
        // shows label 0.
        if (machineVoiceLabels != null && realPersonVoiceLabels != null) {
            this.machineVoiceText.setText(type == 0 ?
                    machineVoiceLabels[index % machineVoiceLabels.length] :
                    realPersonVoiceLabels[index % realPersonVoiceLabels.length]);
        }
    }

    public void setIsRelation(boolean isRelation) {
        this.isRelation = isRelation;
    }

    public void setBackButtonVisible(boolean is) {
        backButton.setVisibility(is ? VISIBLE : GONE);
    }

    public void isShowBuyButton(boolean is) {
        buyLayout.setVisibility(is ? VISIBLE : GONE);
    }

    public void setDiscountDesc(String desc) {
        if (!StringUtil.isEmpty(desc)) {
            discountText.setText(desc);
            discountText.setVisibility(VISIBLE);
        } else {
            discountText.setVisibility(GONE);
        }
    }

    /**
     * Two separate codes: type1 chooses which label list names the voice, and type2 chooses which
     * option is highlighted.
     */
    public void setCheckText(int type1, String name, String name2, int type2) {
        setTtsText(type1, name, name2);
        changeVoiceUI(type2);
    }

    /**
     * Highlights one voice option with the accent colour and resets the other two to the normal
     * colour. Type 3 highlights machineVoiceText and shows the supplier text, type 2 highlights
     * the AI option, and any other value highlights the real-person option. Both non-3 cases hide
     * the supplier text.
     */
    public void changeVoiceUI(int type) {
        boolean isMachineVoice = type == 3;
        if (isMachineVoice) {
            machineVoiceText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            machineVoiceText.setTwsStyle(true, true);

            realPersonText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            realPersonText.setTwsStyle(false, false);

            aiReadText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            aiReadText.setTwsStyle(false, false);
            supplier.setVisibility(VISIBLE);
        } else {
            machineVoiceText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            machineVoiceText.setTwsStyle(true, false);
            if (type == 2) {
                aiReadText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                aiReadText.setTwsStyle(false, true);

                realPersonText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
                realPersonText.setTwsStyle(false, false);

            } else {
                aiReadText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
                aiReadText.setTwsStyle(false, false);

                realPersonText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                realPersonText.setTwsStyle(false, true);
            }

            supplier.setVisibility(GONE);
        }
    }

    public void setTwsListener(TtsMenuCallback twsListener) {
        this.twsListener = twsListener;
    }

    public void setTitleBarVisible(boolean is) {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the play view and the title bar before the base close runs. It does nothing while an
     * animation is running.
     */
    @Override
    public void onCloseAnimation() {

        if (animing) {
            return;
        }
        // When the title bar is already hidden there is nothing to slide out, so the play row is
        // hidden at once and the base close runs immediately.
        if (mTitleBarLayout.getVisibility() != View.VISIBLE) {
            FloatingViewManager.detach(playTrendsView);
            playTrendsLayout.setVisibility(View.GONE);
            super.onCloseAnimation();
            return;
        }
        // The play view is detached before the slide-out starts, matching the attach done in
        // setupPlayTrendsView.
        FloatingViewManager.detach(playTrendsView);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        mTitleBarLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (playTrendsLayout != null) {
                    playTrendsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The base close starts right away and does not wait for the title-bar animation; the
        // listener above only hides the play row when the slide ends.
        super.onCloseAnimation();

    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

    }

    @Override
    public boolean isNeedShadow() {
        return false;
    }

    /**
     * Needs build to have run, because it moves the existing slider as well as storing the value.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        speedSeekBar.setProgress(speed);
    }

    /**
     * Stores the timer and refreshes its text. The selection event is logged only for a positive
     * timer when isCountDownFinish is true.
     */
    public void setTimeout(long timeout, boolean isCountDownFinish) {
        this.timeout = timeout;
        refreshTimeoutText();
        if (timeout > 0 && isCountDownFinish) {
            ArrayMap<String, String> map = new ArrayMap<>();
            // Reports whole minutes through integer division: 1,800,000 ms gives "30", and 90,000
            // ms gives "1".
            map.put("set", String.valueOf(timeout / 60 / 1000));
            BEvent.event("TTS_timing_select", map);
        }
    }

    /**
     * Stores the settings that build and setTtsText read; it touches no views, so it can run
     * before build. The int timeout is widened to the long field.
     */
    public void init(int speed, int timeout, String[] machineVoiceKeys, String[] machineVoiceLabels
            , String[] realPersonVoiceKeys, String[] realPersonVoiceLabels, int supplierFlag) {
        this.speed = speed;
        this.timeout = timeout;
        this.machineVoiceKeys = machineVoiceKeys;
        this.realPersonVoiceKeys = realPersonVoiceKeys;
        this.machineVoiceLabels = machineVoiceLabels;
        this.realPersonVoiceLabels = realPersonVoiceLabels;
        this.supplierFlag = supplierFlag;
    }

    public void showRealPersonVoice() {
        if (realPersonLayout != null) {
            realPersonLayout.setVisibility(View.VISIBLE);
        }
        if (voiceDivider != null) {
            voiceDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when any of the four voice arrays is still null, meaning init has not supplied them.
     */
    public boolean unInit() {
        return machineVoiceKeys == null || realPersonVoiceKeys == null
                || machineVoiceLabels == null || realPersonVoiceLabels == null;
    }

    public void setIsAIRead(boolean isAIRead) {
        this.isAIRead = isAIRead;
    }

    /**
     * Prepares the floating play view: it adds a jump marker tag, turns off theme tinting and sets
     * the cover radius to 19dp minus one pixel.
     */
    private void setupPlayTrendsView() {
        // 标记点击后跳转到播放界面
        playTrendsView.setTag(R.id.playentryview_jump_activity, new Object());
        playTrendsView.setApplyTheme(false);
        playTrendsView.setmMaxCoverRadius(Util.dipToPixel(getResources(), 19) - 1);
        playTrendsView.setEventListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onFirstVisible() {
                // The play row appears only once the view reports it is first visible, and the tip
                // popup is tried at that moment.
                playTrendsLayout.setVisibility(VISIBLE);
                showTipPopWindow();
            }

            @Override
            public void onClick() {
                // A quick repeat tap is dropped before the info callback is called.
                if (Util.inQuickClick()) return;
                if (twsListener != null) {
                    twsListener.onInfoClick();
                }
            }

        });
        // Registration with FloatingViewManager is undone in both branches of onCloseAnimation.
        FloatingViewManager.attach(playTrendsView);
    }


    /**
     * Shows a one-time tip below the play row. It shows only in listen-read mode, when the stored
     * tip flag is false and the player state equals 3.
     */
    public void showTipPopWindow() {
        //弹窗提示
        if (isListenRead && !SPHelper.getInstance().getBoolean("tws_show_same_audio_tip", false)
                && PluginManager2.getInstance().getPlayState() == 3) {
            PopupWindow pw = new PopupWindow(PluginRely.getAppContext());
            // -2 is the wrap-content size, so the popup fits its text.
            pw.setWidth(-2);
            pw.setHeight(-2);
            TextView contentView = new TextView(PluginRely.getAppContext());
            contentView.setText(getResources().getString(R.string.tws_enter_same_name_audio));
            contentView.setTextColor(getResources().getColor(R.color.white));

            contentView.setTextSize(12);
            contentView.setGravity(Gravity.CENTER);
            contentView.setBackground(getResources().getDrawable(R.drawable.icon_tws_pop_window));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            contentView.setLayoutParams(layoutParams);

            pw.setContentView(contentView);
            // Outside-touchable and focusable with a transparent background, so a touch outside
            // the popup closes it.
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
            pw.setBackgroundDrawable(new ColorDrawable(0));
            // The popup is shown 50 ms later, anchored below the play row and offset by -2dp
            // horizontally and 8dp vertically; it is skipped if the row is null.
            if (playTrendsLayout != null) {
                playTrendsLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playTrendsLayout != null) {
                            pw.showAsDropDown(playTrendsLayout, Util.dipToPixel(getResources(), -2), Util.dipToPixel(getResources(), 8));
                        }
                    }
                }, 50);
            }
            pw.update();
            // The tip closes itself after 5000 ms if it is still showing.
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pw != null && pw.isShowing()) {
                        pw.dismiss();
                    }
                }
            }, 5000);
        }
        // The flag is written on every call, whether or not the tip was shown, so later calls skip
        // the tip.
        SPHelper.getInstance().setBoolean("tws_show_same_audio_tip", true);

    }

}
