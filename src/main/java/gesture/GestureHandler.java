package gesture;

import android.view.MotionEvent;

public class GestureHandler {

    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_TAP = 1;
    public static final int GESTURE_DOUBLE_TAP = 2;
    public static final int GESTURE_SWIPE_HORIZONTAL = 3;
    public static final int GESTURE_SWIPE_VERTICAL = 4;

    private final int touchSlop;
    private final int doubleTapTimeout;
    private final int doubleTapSlop;
    private int viewWidth;
    private int viewHeight;
    private float downX;
    private float downY;
    private boolean moved;
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;
    public int lastGesture = GESTURE_NONE;

    public GestureHandler(int touchSlop, int doubleTapTimeout, int doubleTapSlop) {
        this.touchSlop = touchSlop;
        this.doubleTapTimeout = doubleTapTimeout;
        this.doubleTapSlop = doubleTapSlop;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    float dx = Math.abs(event.getX() - downX) / Math.max(1, viewWidth);
                    float dy = Math.abs(event.getY() - downY) / Math.max(1, viewHeight);
                    lastGesture = dx >= dy ? GESTURE_SWIPE_HORIZONTAL : GESTURE_SWIPE_VERTICAL;
                    lastTapTime = 0;
                } else {
                    long now = event.getEventTime();
                    boolean near = Math.abs(event.getX() - lastTapX) <= doubleTapSlop && Math.abs(event.getY() - lastTapY) <= doubleTapSlop;
                    if (lastTapTime > 0 && now - lastTapTime <= doubleTapTimeout && near) {
                        lastGesture = GESTURE_DOUBLE_TAP;
                        lastTapTime = 0;
                    } else {
                        lastGesture = GESTURE_TAP;
                        lastTapTime = now;
                        lastTapX = event.getX();
                        lastTapY = event.getY();
                    }
                }
                break;
            default:
                break;
        }
    }
}
