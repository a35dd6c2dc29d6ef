/*
 * Tracks touch events to tell a tap from a drag, and to spot a second tap close in time and place
 * to the first. An ACTION_UP with no movement past touchSlop counts as a tap. A tap within
 * doubleTapTimeout and doubleTapSlop of the stored tap pairs with it and clears it. Only the
 * internal fields change.
 */
package gesture;

import android.view.MotionEvent;

public class GestureHandler {

    private final int touchSlop;
    private final int doubleTapTimeout;
    private final int doubleTapSlop;
    private float downX;
    private float downY;
    private boolean moved;
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;

    public GestureHandler(int touchSlop, int doubleTapTimeout, int doubleTapSlop) {
        this.touchSlop = touchSlop;
        this.doubleTapTimeout = doubleTapTimeout;
        this.doubleTapSlop = doubleTapSlop;
    }

    public void setViewSize(int width, int height) {
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the down point on each axis separately, and crossing
                // touchSlop once marks the whole gesture as moved.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // A drag cancels any waiting first tap, so a later tap can't pair with it.
                    lastTapTime = 0;
                } else {
                    long now = event.getEventTime();
                    boolean near = Math.abs(event.getX() - lastTapX) <= doubleTapSlop && Math.abs(event.getY() - lastTapY) <= doubleTapSlop;
                    // A lastTapTime of 0 means no first tap is waiting. For example, taps at 1000
                    // and 1200 with doubleTapTimeout 300, each within doubleTapSlop of the other,
                    // form a pair.
                    if (lastTapTime > 0 && now - lastTapTime <= doubleTapTimeout && near) {
                        lastTapTime = 0;
                    } else {
                        // Any other tap becomes the first tap that a later tap can pair with.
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
