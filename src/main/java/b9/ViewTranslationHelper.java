package b9;

import android.view.View;

public class ViewTranslationHelper {

    private final View mView;

    public ViewTranslationHelper(View view) {
        mView = view;
    }

    public void restore(int duration) {
        if (mView != null) {
            mView.animate().translationX(0F).translationY(0F).setDuration(duration).start();
        }
    }
}
