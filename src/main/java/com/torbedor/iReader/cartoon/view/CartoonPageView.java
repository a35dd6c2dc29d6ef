/*
 * Shows one comic page: a picture fitted to the width, a status text over it for loading or a load
 * error, and a sale panel laid over both when the page must be bought. bind ties the view to a
 * page stored in a view tag, then shows the page's picture or asks the reader to load it. reload
 * later reads that tag and asks the listener for the page or for its whole chapter. Taps go
 * through a gesture detector and are sent as an app message chosen by where the tap falls. As an
 * Observer, the view hides its status text when told.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import c5.CartoonReader;
import c5.ChapterInfo;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;
import com.vellelor.iReaderFree.R;

import java.util.Observable;
import java.util.Observer;

public class CartoonPageView extends FrameLayout implements Observer {

    public interface ReloadListener {
        void onReloadPage(PageInfo page);

        void onReloadChapter(int paintId);
    }

    private final ImageView mImageView;
    private final TextView mStateView;
    private final GestureDetector mTaps;
    private CartoonSaleView mSaleView;
    private ReloadListener mReloadListener;
    private Bitmap mBitmap;
    /**
     * Chapter id of the bound page, or 0 when the page has no chapter head. reload falls back to
     * it when the tag cannot name the chapter.
     */
    private int mPaintId;
    /**
     * True only while the error text is up; it is what lets a tap on the status text start a
     * reload.
     */
    private boolean mErrorShowing;

    public CartoonPageView(Context context) {
        this(context, null);
    }

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStateView = new TextView(context);
        mStateView.setGravity(Gravity.CENTER);
        mStateView.setTextColor(Color.parseColor("#FF999999"));
        // Keeps the status text at least 200dp high, so a page with no picture yet still has room
        // to show the text and to be tapped.
        mStateView.setMinHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mErrorShowing) {
                    reload();
                }
            }
        });
        // onDown returns true so the detector keeps receiving the rest of each gesture and can
        // recognise the tap when the finger lifts.
        mTaps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The thirds of the screen along the way the comic is read: back, the menu, on.
                boolean downward = getParent() instanceof AbsListView;
                // Raw coordinates against the root view make the thirds screen-wide rather than
                // page-wide. For example, in a list a tap at raw Y 1500 on a 1920-pixel root gives
                // about 0.78, past two thirds, so the last code is sent.
                float at = downward ? e.getRawY() / getRootView().getHeight() : e.getRawX() / getRootView().getWidth();
                APP.sendMessage(910021, at < 1F / 3 ? 910024 : at > 2F / 3 ? 910022 : 910023);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Object tag = getTag(R.id.tag_key);
        PageInfo page = tag instanceof PageInfo ? (PageInfo) tag : null;
        // in the list a page still loading is as high as its picture will be, so the rows keep their places when it comes
        if (mBitmap == null && getParent() instanceof AbsListView && page != null && page.width > 0 && page.height > 0) {
            // For example, a width of 1080 with a page of 800 by 1200 gives an exact height of
            // 1080 × 1200 / 800 = 1620.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * page.height / page.width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector sees every event first; only what it does not consume goes to the
        // frame's normal handling.
        return mTaps.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The page goes into the tag first, because onMeasure and reload read it from there. Any sale
     * panel left from an earlier page is dropped. A page that already holds a bitmap is shown at
     * once. Otherwise the old picture is cleared, the loading text is shown, and the reader is
     * asked to load the page when both page and reader are given.
     */
    public void bind(PageInfo page, CartoonReader reader, ReloadListener reloadListener) {
        setTag(R.id.tag_key, page);
        mReloadListener = reloadListener;
        removeSale();
        mPaintId = page == null || page.paintHead == null ? 0 : page.paintHead.mChapID;
        if (page != null && page.bitmap != null) {
            setImageBitmap(page.bitmap);
            return;
        }
        mBitmap = null;
        mImageView.setImageDrawable(null);
        showLoading(mPaintId);
        if (page != null && reader != null) {
            reader.loadPage(page, 11);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * A null bitmap leaves the status text visible and a real one hides it; either way any error
     * state ends.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mErrorShowing = false;
        mStateView.setVisibility(bitmap == null ? VISIBLE : GONE);
    }

    public int getPaintId() {
        return mPaintId;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        mReloadListener = reloadListener;
    }

    public void showLoading(int paintId) {
        mPaintId = paintId;
        mErrorShowing = false;
        mStateView.setText("加载中…");
        // Only the error retries on a tap; a tap on a page still loading is a tap on the page.
        mStateView.setClickable(false);
        mStateView.setVisibility(VISIBLE);
    }

    /**
     * Drops any sale panel and makes the status text tappable, so a tap retries through reload.
     */
    public void showError() {
        mErrorShowing = true;
        removeSale();
        mStateView.setText(R.string.chapter_page_load_error);
        mStateView.setClickable(true);
        mStateView.setVisibility(VISIBLE);
    }

    public boolean isErrorShowing() {
        return mErrorShowing;
    }

    /**
     * Does nothing without a listener. Otherwise it shows loading, then asks for the single page
     * when the tag holds a page with a chapter head that is not a fee page. Fee pages, and pages
     * without a head, reload the whole chapter, by the head's id or, with no head, by the stored
     * chapter id.
     */
    public void reload() {
        if (mReloadListener == null) {
            return;
        }
        Object tag = getTag(R.id.tag_key);
        PageInfo page = tag instanceof PageInfo ? (PageInfo) tag : null;
        showLoading(mPaintId);
        if (page != null && page.paintHead != null && !page.feePage) {
            mReloadListener.onReloadPage(page);
        } else {
            mReloadListener.onReloadChapter(page != null && page.paintHead != null ? page.paintHead.mChapID : mPaintId);
        }
    }

    /**
     * Replaces any earlier panel so at most one is attached, hides the status text, and adds a new
     * panel that fills the frame on top of the picture.
     */
    public void showSale(CartoonReader reader, ChapterInfo info, CartoonSaleView.FeeListener listener) {
        removeSale();
        mErrorShowing = false;
        mStateView.setVisibility(GONE);
        mSaleView = new CartoonSaleView(getContext());
        mSaleView.show(info, listener);
        addView(mSaleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void removeSale() {
        if (mSaleView != null) {
            removeView(mSaleView);
            mSaleView = null;
        }
    }

    /**
     * Landscape stretches the picture to fill the view both ways; portrait keeps its proportions.
     */
    public void setScreenPortrait(boolean screenPortrait) {
        mImageView.setScaleType(screenPortrait ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
    }

    /**
     * Only Boolean false, with a picture already set, hides the status text; any other data, or no
     * picture, leaves the text as it is.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (Boolean.FALSE.equals(data) && mBitmap != null) {
            mStateView.setVisibility(GONE);
        }
    }
}
