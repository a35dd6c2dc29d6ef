/*
 * Resizes an Activity's content view when the soft keyboard opens or closes. The constructor finds
 * the first child of android.R.id.content, registers a global-layout listener and keeps that
 * child's layout params. Each layout pass then compares the visible window height with the last
 * height seen. attach is the entry point; no reference to the instance is kept, because the
 * listener holds it.
 */
package webbridge;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutFixer {
    public View contentView;
    public FrameLayout.LayoutParams contentLayoutParams;
    public int lastVisibleHeight;

    public KeyboardLayoutFixer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        KeyboardLayoutFixer.this.adjustForKeyboard();
                    }
                });
        // The cast holds because the child sits inside the FrameLayout content view.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * The visible display frame excludes what the keyboard covers, so its height shrinks while the
     * keyboard is open.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    // Shrinks the content to the visible area while the soft keyboard covers more than a quarter of the screen.
    private void adjustForKeyboard() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout pass always adjusts; later passes do
        // nothing until the visible height changes.
        if (visibleHeight != lastVisibleHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            int keyboardHeight = totalHeight - visibleHeight;
            // With a 2000-pixel root and 1200 pixels visible, the keyboard takes 800, which is
            // above 500, so the content gets 1200. With 1900 visible it takes only 100, and the
            // content returns to 2000.
            if (keyboardHeight > (totalHeight / 4)) {
                contentLayoutParams.height = totalHeight - keyboardHeight;
            } else {
                contentLayoutParams.height = totalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void attach(Activity a) {
        new KeyboardLayoutFixer(a);
    }
}
