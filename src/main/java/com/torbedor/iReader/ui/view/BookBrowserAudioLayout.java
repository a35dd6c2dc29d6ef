/*
 * Shows an audio book card: a cover with a voice badge, the title, author and subtitle on a dark
 * rounded background, and a red audition button on the right whose icon and label follow playback.
 * setData fills the views and picks the first button state. After that, the PlayStateListener
 * registered in the constructor receives player callbacks, keeps only those for the shown book id,
 * and posts setPlayState to a handler. setPlayState decides which of the spinning loader icon, the
 * ring animation or the plain label is shown, and records playState and playing for refreshState
 * and isPlaying. Visibility and detach events stop or restore those animations, and
 * unregisterListener drops the player callback again.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import app.util.CoverImageLoader;

import sa.BookPlayInfo;

import app.fee.BookBrowserPresenter;

import loading.RingLoadingDrawable;

public class BookBrowserAudioLayout extends RelativeLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int ICON_SIZE = 26;

    /**
     * These pixel sizes are converted from dp once, when the class is initialized. COVER_HEIGHT
     * truncates the 62.67dp conversion to an int.
     */
    public static final int COVER_WIDTH = Util.dipToPixel2(47);
    public static final int COVER_HEIGHT = ((int) Util.dipToPixel4(62.67f));
    public static final int SMALL_MARGIN = Util.dipToPixel2(2);
    public static final int PADDING = Util.dipToPixel2(3);
    public static final int MEDIUM_MARGIN = Util.dipToPixel2(7);
    public static final int VOICE_ICON_SIZE = Util.dipToPixel2(16);
    public static final int LOADING_ICON_SIZE = Util.dipToPixel2(18);
    public static final int BUTTON_HEIGHT = Util.dipToPixel2(24);
    public static final int BUTTON_WIDTH = Util.dipToPixel2(67);

    /**
     * AUDITION_LABEL is for a book with no play record and CONTINUE_LABEL for one with a record.
     * PLAYING_LABEL is shown while loading or playing.
     */
    public static final String AUDITION_LABEL = "免费试听";
    public static final String CONTINUE_LABEL = "继续播放";
    public static final String PLAYING_LABEL = "播放中";

    /**
     * Milliseconds for one full 360-degree turn of the loader icon. It is read only when the
     * animator is first created, so changing it later does not affect an existing animator.
     */
    public static int ROTATION_PERIOD_MS = 800;

    // 音频封面：47 x 62.67
    public AnimImageView coverView;
    public TextView titleView;
    public TextView authorView;
    public TextView subtitleView;
    // 免费试听按钮容器
    public LinearLayout buttonLayout;

    /**
     * Inside the button the children are ordered loaderIcon, ringView, buttonText. Once
     * setPlayState has run with data, at most one of the two icons is visible.
     */
    public TextView buttonText;
    public View ringView;
    public ImageView loaderIcon;
    /**
     * Ring animation drawn as ringView's background. It is set to loop and is started only in the
     * playing state.
     */
    public RingLoadingDrawable loadingDrawable;
    public PlayStateListener playStateListener;

    /**
     * The last state passed to setPlayState. It is stored even when playInfo is null, so
     * refreshState can reapply it later.
     */
    public int playState;
    public BookPlayInfo playInfo;
    /**
     * True in the loading and playing states and false in idle; isPlaying returns it.
     */
    public boolean playing;
    /**
     * 免费试听按钮上的loading动画
     */
    public ValueAnimator rotateAnimator;

    public BookBrowserAudioLayout(Context context) {
        this(context, null);
    }

    public BookBrowserAudioLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookBrowserAudioLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Background of the whole card: a near-opaque black fill, a faint light 1dp stroke and 4dp
     * corners.
     */
    private Drawable createButtonBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(Util.dipToPixel2(1), 0x21FCFCFC);
        drawable.setColor(0xD8000000);
        drawable.setCornerRadius(Util.dipToPixel2(context, 4));
        return drawable;
    }

    /**
     * Red fill for the audition button. The 12dp radius is half of BUTTON_HEIGHT (24dp), so the
     * button ends are fully rounded.
     */
    private Drawable createLoaderBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Util.dipToPixel2(12));
        drawable.setColor(0xFFE8554D);
        return drawable;
    }

    /**
     * Builds the right-aligned, vertically centred button. It also assigns loaderIcon, ringView,
     * loadingDrawable and buttonText, so it must run before any setPlayState call.
     */
    private LinearLayout createAuditionButton(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(createLoaderBackground(context));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        loaderIcon = new ImageView(context);
        loaderIcon.setLayoutParams(new LinearLayout.LayoutParams(LOADING_ICON_SIZE, LOADING_ICON_SIZE));
        loaderIcon.setPadding(PADDING, PADDING, PADDING, PADDING);
        loaderIcon.setImageResource(R.drawable.voice_control_loading_white);
        // Stays hidden until the loading state shows it.
        loaderIcon.setVisibility(GONE);
        layout.addView(loaderIcon);

        ringView = new View(context);
        loadingDrawable = new RingLoadingDrawable(ringView, 0f);
        loadingDrawable.setLoop(true);
        ringView.setBackgroundDrawable(loadingDrawable);
        ringView.setLayoutParams(new LinearLayout.LayoutParams(LOADING_ICON_SIZE, LOADING_ICON_SIZE));
        ringView.setTranslationX(-Util.dipToPixel2(1));
        layout.addView(ringView);

        buttonText = new TextView(context);
        buttonText.setTextColor(0xFFFCFCFC);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        buttonText.setMaxLines(1);
        buttonText.setIncludeFontPadding(false);
        layout.addView(buttonText);
        Util.setContentDesc(layout, "BookBrowserAuditionButton");
        return layout;
    }

    private void initView(Context context) {
        setBackgroundDrawable(createButtonBackground(context));
        int padding = Util.dipToPixel2(context, 12);
        setPadding(padding, padding, padding, padding);
        // ----------------------------------------
        // cover
        coverView = new AnimImageView(context);
        coverView.setDefBitmap(R.drawable.img_book_cover_default);
        // The id must be set here: the badge, title, author and subtitle rules read
        // coverView.getId() when their params are built.
        coverView.setId(R.id.book_cover_iv);
        LayoutParams params = new LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        params.rightMargin = Util.dipToPixel2(8);
        coverView.setLayoutParams(params);
        // The cover's height-to-width ratio, about 62.67 / 47 ≈ 1.33.
        coverView.setHWRatio(1.f * COVER_HEIGHT / COVER_WIDTH);
        addView(coverView);
        // ----------------------------------------
        // cover voice icon
        ImageView voiceIcon = new ImageView(context);
        voiceIcon.setImageResource(R.drawable.cover_voice);
        LayoutParams voiceParams = new LayoutParams(VOICE_ICON_SIZE, VOICE_ICON_SIZE);
        // ALIGN_BOTTOM has no horizontal rule, so the badge stays at the parent's left edge. With
        // the 2dp margins it sits in the cover's lower-left corner.
        voiceParams.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
        voiceParams.leftMargin = SMALL_MARGIN;
        voiceParams.bottomMargin = SMALL_MARGIN;
        voiceIcon.setLayoutParams(voiceParams);
        addView(voiceIcon);

        // ----------------------------------------
        // title text
        titleView = new TextView(context);
        titleView.setId(R.id.tv_title);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A right margin of BUTTON_WIDTH keeps a long title from running under the right-aligned
        // button; it ends with an ellipsis instead.
        titleParams.rightMargin = BUTTON_WIDTH;
        titleParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        titleParams.topMargin = Util.dipToPixel2(2);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(0xFFFCFCFC);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        addView(titleView);

        // ----------------------------------------
        // author text
        authorView = new TextView(context);
        authorView.setId(R.id.id_book_author);
        LayoutParams authorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authorParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        // BELOW uses titleView's id. The subtitle is in turn placed below authorView, whose id is
        // set just above.
        authorParams.addRule(RelativeLayout.BELOW, titleView.getId());
        authorParams.rightMargin = BUTTON_WIDTH;
        authorParams.topMargin = MEDIUM_MARGIN;
        authorView.setLayoutParams(authorParams);
        authorView.setTextColor(0xA5FCFCFC);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        authorView.setIncludeFontPadding(false);
        addView(authorView);

        // ----------------------------------------
        // subtitle text
        subtitleView = new TextView(context);
        LayoutParams subTitleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        // Unlike the title and author, the subtitle has no right margin reserved for the button.
        subTitleParams.addRule(RelativeLayout.BELOW, authorView.getId());
        subTitleParams.topMargin = MEDIUM_MARGIN;
        subtitleView.setLayoutParams(subTitleParams);
        subtitleView.setTextColor(0xA5FCFCFC);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setIncludeFontPadding(false);
        addView(subtitleView);

        // ------------------------------------
        // 试听与继续播放按钮
        buttonLayout = createAuditionButton(context);
        addView(buttonLayout);

        // 音频播放状态监听
        playStateListener = new PlayStateListener();
        // Registered once per instance at construction. It stays registered with PluginRely until
        // unregisterListener is called.
        PluginRely.addPlayStateCallback(playStateListener);
    }

    /**
     * 根据当前状态改变试听按钮
     */

    private void setPlayState(int state, boolean addContinueTitle) {
        // When playInfo is null, only playState is recorded and the views are left unchanged.
        // addContinueTitle matters only in the idle branch, where it chooses between
        // CONTINUE_LABEL and AUDITION_LABEL.
        playState = state;
        if (playInfo == null) {
            return;
        }
        if (STATE_LOADING == state) {
            // loading
            ringView.setVisibility(GONE);
            loadingDrawable.stopAnimation();
            loaderIcon.setVisibility(VISIBLE);
            startRotation();
            buttonText.setText(PLAYING_LABEL);
            buttonText.setTranslationX(-SMALL_MARGIN);

            playing = true;
        } else if (STATE_PLAYING == state) {
            // playing
            stopRotation();

            ringView.setVisibility(VISIBLE);
            loadingDrawable.startAnimation();
            buttonText.setText(PLAYING_LABEL);
            buttonText.setTranslationX(-SMALL_MARGIN);

            playing = true;
        } else {
            // idle
            stopRotation();

            loadingDrawable.stopAnimation();
            ringView.setVisibility(GONE);
            if (addContinueTitle) {
                buttonText.setText(CONTINUE_LABEL);
            } else {
                buttonText.setText(AUDITION_LABEL);
            }
            buttonText.setTranslationX(0);

            playing = false;
        }
    }

    private void startRotation() {
        // The animator is created once and reused; later calls only start it again.
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
            rotateAnimator.setDuration(ROTATION_PERIOD_MS);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (loaderIcon != null) {
                        // Rotation follows the linear fraction of each cycle. For example,
                        // fraction 0.25 gives 90 degrees, and the angle wraps back to 0 when the
                        // cycle restarts.
                        float progress = animation.getAnimatedFraction();
                        float currentRotation = 360 * progress;
                        loaderIcon.setRotation(currentRotation);
                    }
                }
            });
        }
        // Avoids restarting from 0 while the icon is already spinning, for example when loading is
        // reported twice in a row.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            // Cancelling stops the spin, and the icon is hidden as well, which is how loading ends
            // in both other states.
            rotateAnimator.cancel();
        }
        if (loaderIcon != null) {
            loaderIcon.setVisibility(GONE);
        }
    }

    public void refreshState() {
        // Reapplies the stored playState, using the continue label when the book has a play
        // record. playInfo is dereferenced here, so setData must have been called first.
        setPlayState(playState, playInfo.hasPlayRecord());
    }

    public void unregisterListener() {
        if (playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Resumes the book's last played chapter. It returns false when playInfo or its bookId is
     * missing, or when the id parses to 0 or less; Integer.valueOf throws NumberFormatException
     * for a non-numeric id. The button switches to loading before the saved play record is read.
     * It returns true only when that record holds a chapter id other than -1; playback then starts
     * and the presenter loads the playlist.
     */
    public boolean playLastChapter(BookBrowserPresenter presenter) {
        if (playInfo != null && !TextUtils.isEmpty(playInfo.bookId)) {
            int bookId = Integer.valueOf(playInfo.bookId);
            if (bookId <= 0) {
                return false;
            }
            setPlayState(STATE_LOADING, false);
            Bundle params = PluginRely.getLastPlayTasker(bookId);
            if (params != null) {
                int chapterId = params.getInt("mChapterId", -1);
                if (chapterId != -1) {
                    PluginRely.play(bookId, playInfo.bookName, chapterId, params.getString("mChapterName"), playInfo.playExtra);
                    presenter.loadPlaylist(playInfo, false);
                    return true;
                }
            }
        }
        return false;
    }

    public void stopRingAnimation() {
        loadingDrawable.stopAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        // Both animations stop when the view leaves the window. The player callback stays
        // registered until unregisterListener is called.
        super.onDetachedFromWindow();
        stopRingAnimation();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }


    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // This runs when the visibility of this view or an ancestor changes. On becoming visible,
        // the button is rebuilt from playInfo, or only playState is reset to idle when there is no
        // data. Otherwise both animations are stopped.
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (playInfo == null) {
                setPlayState(STATE_IDLE, false);
            } else {
                refreshState();
            }
        } else {
            stopRingAnimation();
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        }
    }


    public void pausePlayback() {
        // The button shows idle with the continue label before the player is told to pause.
        setPlayState(STATE_IDLE, true);
        PluginRely.pause();
    }

    public void setData(BookPlayInfo playInfo) {
        // playInfo must be non-null, since its fields fill the cover and the texts. When bookId is
        // empty the button state is not touched. A playing book gets the playing state; otherwise
        // the button goes idle, labelled continue when hasPlayRecord() is true and audition when
        // it is not.
        this.playInfo = playInfo;
        CoverImageLoader.loadCover(coverView, playInfo.coverUrl, COVER_WIDTH, COVER_HEIGHT);

        titleView.setText(playInfo.bookName);
        authorView.setText(playInfo.author);
        subtitleView.setText(playInfo.subtitle);

        if (TextUtils.isEmpty(playInfo.bookId)) {
            return;
        }
        if (playInfo.isPlaying()) {
            setPlayState(STATE_PLAYING, true);
        } else {
            setPlayState(STATE_IDLE, playInfo.hasPlayRecord());
        }
    }

    /**
     * 监听声音状态
     */

    public class PlayStateListener implements PluginRely.OnPlayStateChangedListener {

        @Override
        public void onPlayerStateChanged(final Bundle params, int state) {
            // Player state codes 1 and 5 map to loading, 3 maps to playing, and every other code
            // maps to idle. The event is applied only when params carries an mBookId equal to the
            // shown book id. setPlayState is then posted to the handler from APP.getCurrHandler()
            // instead of running inside the callback, always with the continue label.
            int playState;
            switch (state) {
                case 1:
                case 5:
                    playState = STATE_LOADING;
                    break;
                case 3:
                    playState = STATE_PLAYING;
                    break;
                default:
                    playState = STATE_IDLE;
                    break;
            }
            if (params != null && playInfo != null && !TextUtils.isEmpty(playInfo.bookId) && params.getInt("mBookId") == Integer.valueOf(playInfo.bookId)) {
                // A final copy is needed so the posted Runnable can capture the mapped state.
                final int target = playState;
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayState(target, true);
                    }
                });

            }
        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            // An error for the shown book resets the button to idle with the continue label, again
            // through the handler.
            if (playInfo != null && !TextUtils.isEmpty(playInfo.bookId) && bookId == Integer.valueOf(playInfo.bookId)) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayState(STATE_IDLE, true);
                    }
                });
            }
        }

        @Override
        public void cancel(int bookId, int chapterId) {
            // A cancellation for the shown book is handled the same way as a media error.
            if (playInfo != null && !TextUtils.isEmpty(playInfo.bookId) && bookId == Integer.valueOf(playInfo.bookId)) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayState(STATE_IDLE, true);
                    }
                });
            }
        }

        /**
         * The remaining callbacks are not used by this card.
         */
        @Override
        public void loadPlayTaskerFinish(Bundle params) {
        }

        @Override
        public void loadFeeTasker(final Bundle params) {
        }

        @Override
        public void loadPlayTasker(int ret, int desc) {
        }

        @Override
        public void onPlayPositionChanged(Bundle params, int currentTime) {
        }

        @Override
        public void onBufferingProgressChanged(Bundle params, int percent) {
        }


        @Override
        public void onMediaParepared(Bundle params, int totalTime) {
        }
    }

    /**
     * 设置点击play按钮监听
     */
    public void setOnPlayBtnClickListener(OnClickListener listener) {
        // The click listener is attached to the button container only, not to the whole card.
        buttonLayout.setOnClickListener(listener);
    }

}
