/*
 * Lays a dimmed full-window layer with a single entry button over the fragment's activity; tapping
 * the entry opens the chosen online page through BookOpener. showDefault and showUpdate pick the
 * URL and call show. show attaches the layer to the decor view, sets ShelfWindowManager's showing
 * flag and records the time through BookCityWindowHelper.markShown. dismiss detaches the layer,
 * clears the flag and calls the recycle listener. It also runs on a tap on the dimmed area and
 * from onBackPress.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import e8.BookOpener;

public class BookCityWindowControl {

    private final BaseFragment mFragment;
    private RecycleBkWdcListener mRecycleListener;
    private View mWindow;
    private String mUrl;

    public BookCityWindowControl(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void setRecycleListener(RecycleBkWdcListener listener) {
        mRecycleListener = listener;
    }

    public void showDefault() {
        mUrl = URL.URL_ONLINE_HOMEPAGE;
        show();
    }

    public void showUpdate() {
        mUrl = URL.URL_ONLINE_SPECIAL_BOOK;
        show();
    }

    public void show() {
        final Activity activity = mFragment.getActivity();
        // Returns without effect when the fragment has no activity, when no URL was chosen, or
        // when a layer is already attached, so repeated calls do not stack overlays.
        if (activity == null || mUrl == null || isShowing()) {
            return;
        }
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0x99000000);
        TextView entry = new TextView(activity);
        entry.setText("去书城看看");
        entry.setBackgroundColor(0xFFFFFFFF);
        entry.setGravity(Gravity.CENTER);
        layer.addView(entry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is copied before dismiss, so a recycle listener that calls showDefault
                // or showUpdate during dismiss does not change the page opened here.
                String url = mUrl;
                dismiss();
                BookOpener.openUrl(activity, url, null);
            }
        });
        // A tap on the dimmed area outside the entry closes the overlay without opening anything.
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindow = layer;
        ShelfWindowManager.getInstance().setShowing(true);
        BookCityWindowHelper.markShown();
    }

    /**
     * Showing means the layer exists and is still attached to a parent; a layer removed by other
     * code counts as not showing.
     */
    public boolean isShowing() {
        return mWindow != null && mWindow.getParent() != null;
    }

    public boolean canGoBack() {
        return isShowing();
    }

    /**
     * Returns true when it closed the overlay, so the caller can treat the back press as consumed.
     */
    public boolean onBackPress() {
        if (!isShowing()) {
            return false;
        }
        dismiss();
        return true;
    }

    /**
     * Runs the whole sequence even when nothing is showing, so each call clears the flag and calls
     * the recycle listener.
     */
    public void dismiss() {
        if (mWindow != null && mWindow.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWindow.getParent()).removeView(mWindow);
        }
        mWindow = null;
        ShelfWindowManager.getInstance().setShowing(false);
        RecycleBkWdcListener listener = mRecycleListener;
        if (listener != null) {
            listener.onRecycle();
        }
    }
}
