/*
 * Shows a floating player bar that can be dragged: a round cover with a progress ring
 * (PlayRotateView), a play/pause icon that spins while loading, and a close area. Play state
 * arrives either by local broadcast (play mode 1) or by plugin callback (play mode 2); the
 * listener is registered when the view is attached and removed when it is detached, and both paths
 * end in updatePlayState. Once setIsCanDraging(true) has computed the touch slop and drag limits,
 * dispatchTouchEvent moves the view by translation. On release it snaps the view to the nearer
 * horizontal edge and saves that position in FloatPlayManager. In night mode a half-transparent
 * rounded overlay is drawn over the children.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

import cover.CoverLoader;

import playinfo.PlayPositionInfo;

import floatplay.FloatPlayManager;

import playlist.PlayListManager;

public class PlayFloatView extends LinearLayout implements OnThemeChangedListener {

    private final Point lastPoint = new Point();
    private final Point downPoint = new Point();
    private final Point currentPoint = new Point();

    /**
     * Static, so all instances share these limits, and they are only set in setIsCanDraging(true);
     * upward movement is a negative translation, so the Y limit is the negated computeDragLimit().
     */
    private static int minTranslationY;// 最小滑动y
    private static int maxTranslationX;// 最大滑动x

    /**
     * Recomputed on every MOVE event as whether the pointer is now farther than touchSlop from
     * downPoint, so moving back near the start point clears it again.
     */
    private boolean moved;
    private int touchSlop;
    private long downTime;
    private boolean canDrag;
    private Paint nightPaint;
    private RectF nightRect;
    private ObjectAnimator loadingAnimator;
    private ObjectAnimator translateAnimator;
    private BroadcastReceiver playStatusReceiver;// 广播更新
    private PlayStateListener playStateListener;// 插件回调更新

    public String coverUrl;
    public ImageView playIcon;
    public PlayRotateView rotateView;
    public LinearLayout closeContainer;

    /**
     * Used by PlayStateListener to drop error callbacks whose playId is zero or negative.
     */
    private static boolean isViewNotPositive(PlayFloatView view, int x) {
        return view.isNotPositive(x);
    }

    public PlayFloatView(Context context) {
        this(context, null);
    }

    public PlayFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * One animator is reused; while it is running a new target is ignored. Since only an end value
     * is set, it animates from the current translationX to the target over 115 ms.
     */
    private void animateTranslationX(int translationX) {
        if (translateAnimator != null && translateAnimator.isRunning()) {
            return;
        }
        if (translateAnimator == null) {
            translateAnimator = new ObjectAnimator();
            translateAnimator.setTarget(this);
            translateAnimator.setPropertyName("translationX");
            translateAnimator.setDuration(115);
            translateAnimator.setInterpolator(new LinearInterpolator());
        }
        translateAnimator.setFloatValues(translationX);
        translateAnimator.start();
    }

    /**
     * Picks the nearer of the two horizontal edges, 0 or maxTranslationX. Example: with
     * maxTranslationX 600 and translationX 250, diffStart 250 < diffEnd 350, so the view goes to
     * 0. The target position is saved before the animation starts, together with the current Y.
     */
    private void snapToEdge() {
        float translationX = getTranslationX();
        float diffStart = Math.abs(translationX);
        float diffEnd = Math.abs(maxTranslationX - translationX);
        if (diffStart < diffEnd) {
            FloatPlayManager.getInstance().savePosition(0, (int) getTranslationY());
            animateTranslationX(0);
        } else {
            FloatPlayManager.getInstance().savePosition(maxTranslationX, (int) getTranslationY());
            animateTranslationX(maxTranslationX);
        }
    }

    /**
     * Gives how far the view may travel upward from its start: display height plus status bar,
     * minus the bottom margin with the navigation bar, the float height and a further 90dp.
     */
    private int computeDragLimit() {
        return DeviceInfor.DisplayHeight()
                + Util.getStatusBarHeight()
                - (FloatPlayManager.getInstance().bottomMargin + Util.getNavigationBarHeight(getContext()))
                - FloatPlayManager.getInstance().floatHeight
                - Util.dipToPixel2(90);
    }

    /**
     * Children are added in order: the 48dp cover, the play icon 8dp to its right, then the close
     * container. The night paint is black with alpha round(0.5 * 255) = 128.
     */
    private void initViews(Context context) {
        nightPaint = new Paint();
        nightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        nightPaint.setColor(Color.argb(Math.round(0.5f * 255), 0, 0, 0));
        nightRect = new RectF();

        int radius = Util.dipToPixel2(150);
        setBackground(Util.getShapeRoundBg(0, 0, radius, getResources().getColor(R.color.color_F266696E)));
        setGravity(Gravity.CENTER_VERTICAL);

        int rotateViewSize = Util.dipToPixel2(48);
        int rotateViewMarginEnd = Util.dipToPixel2(8);
        rotateView = new PlayRotateView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rotateViewSize, rotateViewSize);
        rotateView.setLayoutParams(lp);
        addView(rotateView);

        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ic_float_play);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = rotateViewMarginEnd;
        int pad = Util.dipToPixel2(5);
        playIcon.setPadding(pad, pad, pad, pad);
        playIcon.setLayoutParams(lp);
        addView(playIcon);

        closeContainer = new LinearLayout(context);
        // Fills the rest of the row at 25dp high; the close icon inside is centered vertically.
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(25));
        lp.leftMargin = Util.dipToPixel2(5);
        closeContainer.setPadding(Util.dipToPixel2(5), 0, 0, 0);
        closeContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(closeContainer, lp);

        ImageView closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.ic_float_close);
        closeContainer.addView(closeIcon);
    }

    /**
     * Cancelling the animator leaves the icon at whatever angle it had reached, so the rotation is
     * set back to 0 to draw the next icon upright.
     */
    private void stopLoading() {
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
        }
        if (playIcon != null) {
            playIcon.clearAnimation();
            playIcon.setRotation(0);
        }
    }

    /**
     * The animator is created on first use as an endless 500 ms linear spin of playIcon; the icon
     * is swapped to the loading image even when the spin is already running.
     */
    private void startLoading() {
        if (loadingAnimator == null) {
            loadingAnimator = ObjectAnimator.ofFloat(playIcon, "rotation", 0, 360);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setDuration(500);
        }
        playIcon.setImageResource(R.drawable.ic_float_loading);
        if (!loadingAnimator.isRunning()) {
            loadingAnimator.start();
        }
    }

    /**
     * State 3 is the only one that sets the cover turning and shows the pause icon; 6, 1 and 2
     * show the spinning loading icon with the cover held; every other non-negative state shows the
     * play icon with the cover held. Negative values, such as the -1 the broadcast path uses when
     * the extra is missing, change nothing.
     */
    public void updatePlayState(int state) {
        if (playIcon == null || rotateView == null || state < 0) return;
        if (state == 3) {
            stopLoading();
            rotateView.setPaused(false);
            playIcon.setImageResource(R.drawable.ic_float_pause);
        } else if (state == 6
                || state == 1
                || state == 2) {
            startLoading();
            rotateView.setPaused(true);
        } else {
            stopLoading();
            rotateView.setPaused(true);
            playIcon.setImageResource(R.drawable.ic_float_play);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the overlay lies over the children, with the same
        // 150dp radius as the background.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            nightRect.set(0, 0, getWidth(), getHeight());
            int radius = Util.dipToPixel2(150);
            canvas.drawRoundRect(nightRect, radius, radius, nightPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without dragging, touches go straight to the children, and the snap and consume logic
        // below never runs.
        if (!canDrag) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                // Raw screen coordinates are used because the view itself moves under the finger,
                // which would shift view-relative coordinates. lastPoint follows each move, while
                // downPoint stays fixed for the slop test.
                lastPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                downPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                downTime = SystemClock.uptimeMillis();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                moved = false;
                currentPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                float dist = Util.calculateA2B(downPoint, currentPoint);
                if (dist > touchSlop) {
                    moved = true;
                }

                // Adds the finger's movement since the last event to the current translation.
                float x = getTranslationX() + currentPoint.x - lastPoint.x;
                float y = getTranslationY() + currentPoint.y - lastPoint.y;
                // Keeps Y within [minTranslationY, 0]: the view can't go below its start position
                // or above the limit. Example: minTranslationY -800 and y -900 gives -800. X is
                // not clamped here; snapToEdge brings it back on release.
                if (y > 0) {
                    y = 0;
                }
                if (y <= minTranslationY) {
                    y = minTranslationY;
                }
                setTranslationX(x);
                setTranslationY(y);
                lastPoint.set(currentPoint.x, currentPoint.y);

                // Move events are still passed to the children.
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A hold longer than 200 ms counts as a drag even without movement. Returning true
                // keeps the UP from the children, so no click fires. Taps fall out of the switch
                // and reach the children normally.
                boolean isLongPress = SystemClock.uptimeMillis() - downTime > 200;
                if (moved || isLongPress) {
                    snapToEdge();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerPlayReceiver() {
        if (APP.getAppContext() == null) {
            return;
        }
        // Removes any earlier listener first, so repeated calls don't register twice. Play modes
        // other than 1 and 2 register nothing.
        unregisterPlayReceiver();

        if (FloatPlayManager.getInstance().getPlayMode() == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast_play_status");
            playStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"broadcast_play_status".equals(intent.getAction())) {
                        return;
                    }
                    int playStatus = intent.getIntExtra("broadcast_cur_play_status", -1);
                    boolean removeFloatButton = intent.getBooleanExtra("broadcast_tts_close_float", false);
                    // The mode is checked again on each broadcast, so broadcasts that arrive after
                    // a switch to another mode are ignored.
                    if (FloatPlayManager.getInstance().getPlayMode() == 1) {
                        updatePlayState(playStatus);
                        // 状态为0且要求关闭时，关闭悬浮窗
                        if (playStatus == 0 && removeFloatButton) {
                            closeContainer.performClick();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(playStatusReceiver, intentFilter);
        } else if (FloatPlayManager.getInstance().getPlayMode() == 2) {
            playStateListener = new PlayStateListener();
            PluginRely.addPlayStateCallback(playStateListener);
        }
    }

    public void resetCover() {
        if (rotateView != null) {
            rotateView.resetState();
        }
    }

    /**
     * Which listener is removed depends on the play mode at the time of the call. The broadcast
     * receiver is only unregistered while APP.getCurrActivity() is non-null.
     */
    public void unregisterPlayReceiver() {
        if (FloatPlayManager.getInstance().getPlayMode() == 1
                && playStatusReceiver != null
                && APP.getCurrActivity() != null) {
            LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(playStatusReceiver);
            playStatusReceiver = null;
        } else if (FloatPlayManager.getInstance().getPlayMode() == 2 && playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onDetachedFromWindow, so the listener lives only while the view is on
        // screen.
        registerPlayReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPlayReceiver();
        // Stops the cover rotation and fade animations and sets the angle back to zero.
        resetCover();
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // A redraw is enough, since dispatchDraw reads the night flag from ConfigMgr on every
        // draw.
        invalidate();
    }

    /**
     * Receives plugin player events and posts each UI change through runOnUiThread. The private
     * constructor means only the outer view creates it, in registerPlayReceiver.
     */
    public class PlayStateListener implements PluginRely.OnPlayStateChangedListener {
        private PlayStateListener() {
        }

        @Override
        public void onMediaError(int playId, int errType, final Exception e) {
            if (isViewNotPositive(PlayFloatView.this, playId)) {
                return;
            }
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 4 falls into the default branch of updatePlayState: play icon shown,
                    // cover held.
                    updatePlayState(4);
                    PluginRely.showToast(e.getMessage());
                }
            });
        }

        @Override
        public void onMediaParepared(Bundle info, int dur) {

        }

        @Override
        public void onPlayerStateChanged(Bundle info, final int state) {
            // Callbacks with a null info bundle are ignored; the state is captured as final for
            // the posted Runnable.
            if (info != null) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayState(state);
                    }
                });
            }
        }

        @Override
        public void onPlayPositionChanged(Bundle info, int duration) {
            if (info != null) {
                final PlayPositionInfo info_ = new PlayPositionInfo(info);
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rotateView != null) {
                            // Example: position 30000 of duration 120000 gives 25. The math is in
                            // double, so a zero duration gives NaN (0/0) or Infinity; the int cast
                            // turns these into 0 or Integer.MAX_VALUE, and setProgress clamps them
                            // to 0 or 100.
                            int percent = (int) (info_.position * 1.0 / info_.duration * 100);
                            rotateView.setProgress(percent);
                        }
                    }
                });
            }
        }

        @Override
        public void onBufferingProgressChanged(Bundle info, int percent) {

        }

        @Override
        public void loadPlayTasker(int curChapId, int chapterId) {

        }

        @Override
        public void cancel(int chapterId, int status) {
            // Dismisses the float only when it is showing, the cancelled chapter is not in the
            // play list, and the cover view is still attached to a window.
            if (FloatPlayManager.getInstance().isShowing && !PlayListManager.getInstance().contains(chapterId)) {
                if (rotateView != null && rotateView.isAttachedToWindow()) {
                    FloatPlayManager.getInstance().dismiss();
                }
            }
        }

        @Override
        public void loadPlayTaskerFinish(Bundle info) {

        }

        @Override
        public void loadFeeTasker(Bundle info) {

        }
    }

    private boolean isNotPositive(int x) {
        return x <= 0;
    }

    /**
     * Keeps the URL on the view and hands the loading of the image into rotateView to CoverLoader.
     */
    public void setCoverUrl(String cover) {
        coverUrl = cover;
        CoverLoader.load(rotateView, cover);
    }

    /**
     * The slop and limits are recomputed only when dragging is enabled; disabling keeps the old
     * values. Example for the X limit: width 1080, horizontal margin 30, float width 400 gives
     * 1080 - 60 - 400 = 620.
     */
    public void setIsCanDraging(boolean canDrag) {
        this.canDrag = canDrag;
        if (canDrag) {
            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            touchSlop = configuration.getScaledTouchSlop();
            maxTranslationX = DeviceInfor.DisplayWidth() - FloatPlayManager.getInstance().horizontalMargin * 2 - FloatPlayManager.getInstance().floatWidth;
            minTranslationY = -computeDragLimit();
        }
    }
}
