/*
 * Shows a reward-completion popup centered in an anchor view's window. One shared instance, built
 * from the first Context passed, owns a PopupWindow around a FinishTaskView. Callers set the gold
 * amount and the task name through chained setters and then call show. The window is dismissed
 * when the view reports that its hide animation has ended.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 任务完成弹窗入口
 *
 */
public class FinishTaskPopWindow {

    public Context context;
    public PopupWindow popupWindow;
    public FinishTaskView popupView;

    public static volatile FinishTaskPopWindow instance = null;

    public FinishTaskPopWindow(Context context) {
        this.context = context;
        initWindow();
    }

    /**
     * Later calls ignore their context argument. The lock object is an interned string literal,
     * not the class.
     */
    public static FinishTaskPopWindow getInstance(Context context) {
        if (instance == null) {
            synchronized ("AGS.FinishTaskPopWindow") {
                if (instance == null) {
                    instance = new FinishTaskPopWindow(context);
                }
            }
        }
        return instance;
    }

    private void initWindow() {
        popupView = new FinishTaskView(this.context);
        popupView.setAnimationListener(new FinishTaskView.AnimationListener() {
            @Override
            public void onShowStart() {
            }

            @Override
            public void onHideEnd() {
                // Dismissing at the end of the hide animation lets the animation play out before
                // the window goes away.
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        // Returns true for every event, so the interceptor consumes all touches before the popup
        // content receives them.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public FinishTaskPopWindow setGoldNum(int goldNum) {
        popupView.setGoldNum(goldNum);
        return this;
    }

    public FinishTaskPopWindow setTaskName(String taskName) {
        popupView.setTaskName(taskName);
        return this;
    }

    public void show(final View anchorView) {
        if (anchorView == null){
            return;
        }
        Context context = anchorView.getContext();
        // Showing into an activity that is finishing is skipped.
        if (context instanceof Activity){
            if (((Activity) context).isFinishing()){
                return;
            }
        }

        // A repeat call while the popup is visible is ignored rather than replaying the animation.
        if(popupWindow.isShowing()){
            return;
        }

        //1.先播放动画,再显示窗口
        popupView.playShowAnimation();
        // Gravity.CENTER with zero offsets centers the popup in the anchor's window; the anchor
        // only supplies that window.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

}
