/*
 * Wraps one GuideUI panel for a shelf fragment. It shows the guide keyed guide10 over a chosen
 * view, or over the fragment's root view when none is chosen, and hides it again. Dismissal is
 * reported through a DialogCallback, and back presses and cancelled drags both close the panel.
 */
package shelfhelper;

import android.view.View;

import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.guide.GuideUI;

public class DragHelper {

    public static final String GUIDE_KEY = "guide10";

    private final BookShelfFragment mFragment;
    private final GuideUI mGuide = new GuideUI();
    private View mTarget;

    public DragHelper(BookShelfFragment fragment) {
        mFragment = fragment;
    }

    public void setCallback(final DialogCallback callback) {
        // A null callback still installs a listener, which then ignores the dismissal.
        mGuide.setmIDismissListener(new GuideUI.IDismiss() {
            @Override
            public void dismiss(String guideKey) {
                if (callback != null) {
                    callback.onDialogDone();
                }
            }
        });
    }

    public void setTarget(View target) {
        mTarget = target;
    }

    public void showPanel() {
        // Without a target the panel anchors to the fragment's root view, which is null before the
        // fragment's view is created.
        mGuide.postShow(mFragment.getActivity(), mTarget != null ? mTarget : mFragment.getView(), GUIDE_KEY);
    }

    public void hidePanel() {
        mGuide.dismiss();
    }

    public boolean isShowing() {
        return mGuide.isShowing();
    }

    /**
     * Returns true only when it closed a showing panel, telling the caller the back press was
     * consumed.
     */
    public boolean handleBackPress() {
        if (isShowing()) {
            hidePanel();
            return true;
        }
        return false;
    }

    public void cancelDrag() {
        hidePanel();
    }
}
