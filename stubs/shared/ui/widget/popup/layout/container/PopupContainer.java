// Stand-in for the telrono ad SDK's pop-up container: the root view of a pop-up window; a tap
// outside the content dismisses the window it is attached to.
package shared.ui.widget.popup.layout.container;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupContainer extends FrameLayout {
    private View content;
    private PopupWindow window;

    public PopupContainer(Context context) {
        super(context);
    }

    public void attach(View content, PopupWindow window) {
        this.content = content;
        this.window = window;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && content != null && window != null) {
            Rect bounds = new Rect();
            content.getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                window.dismiss();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
