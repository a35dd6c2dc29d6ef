/*
 * A floating promo tile, tied to one FloatWindowItem: a full-size image with a small "×" close
 * label in the top-right corner. Taps on the image and on the label reach the single
 * OnFloatClickListener as click or close events, and are dropped until both a listener and an item
 * are set. setFloatItem stores the item and starts an async image load, whose result is applied
 * only if it still matches the current item.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;

public class OperateFloatView extends FrameLayout {

    public interface OnFloatClickListener {
        void onFloatClick(OperateFloatView floatView, FloatWindowItem floatWindowItem);

        void onFloatClose(OperateFloatView floatView, FloatWindowItem floatWindowItem);
    }

    private final ImageView mImageView;
    private final TextView mCloseView;
    private FloatWindowItem mFloatItem;
    private OnFloatClickListener mListener;

    public OperateFloatView(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCloseView = new TextView(context);
        mCloseView.setText("×");
        mCloseView.setGravity(Gravity.CENTER);
        // The square close label gets its size from Util.dipToPixel2(18) and is pinned to the
        // top-right over the image.
        int size = Util.dipToPixel2(18);
        addView(mCloseView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mFloatItem != null) {
                    mListener.onFloatClick(OperateFloatView.this, mFloatItem);
                }
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mFloatItem != null) {
                    mListener.onFloatClose(OperateFloatView.this, mFloatItem);
                }
            }
        });
    }

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        mListener = listener;
    }

    public FloatWindowItem getFloatItem() {
        return mFloatItem;
    }

    /**
     * The item is stored even when it is null or has no picture, so the click and close callbacks
     * follow the new item at once; in that case no load starts.
     */
    public void setFloatItem(FloatWindowItem item) {
        mFloatItem = item;
        if (item == null || item.getPic() == null || item.getPic().length() == 0) {
            return;
        }
        PluginRely.loadImage(item.getPic(), new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                // A response for an earlier item's picture can arrive after the item was replaced.
                // Comparing the url with the current item's picture drops such stale bitmaps.
                if (bitmap != null && mFloatItem != null && url.equals(mFloatItem.getPic())) {
                    mImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception error, String url, Drawable defaultDrawable) {
            }
        }, 0, 0, Bitmap.Config.ARGB_8888);
    }
}
