/*
 * Builds a confirmation panel in the bottom area with an image, a title and two buttons. Taps on
 * the image and on each button go to one OnBottomBtnClickListener, which each tap reads at that
 * moment, so it can be set at any time. The image and title views are made in the constructor, so
 * setImageResource and setTvTitle work before or after build. A URL image is loaded through
 * VolleyLoader and set only when a bitmap arrives.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;

public class WindowBackConfirm extends WindowBase {

    public interface OnBottomBtnClickListener {

        void onPicClick();

        void onGoLookClick();

        void onExitClick();
    }

    private OnBottomBtnClickListener mListener;
    private final ImageView mImageView;
    private final TextView mTitleView;

    public WindowBackConfirm(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mTitleView = new TextView(context);
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        mListener = listener;
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * A null or empty URL is ignored and the current image stays. Load errors are also ignored,
     * and the callback sets the bitmap only when both the response and its bitmap are non-null.
     */
    public void setImageResource(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        VolleyLoader.getInstance().get(url, null, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response != null && response.mBitmap != null) {
                    mImageView.setImageBitmap(response.mBitmap);
                }
            }
        });
    }

    public void setTvTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        mImageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPicClick();
            }
        });
        body.addView(mImageView);
        body.addView(mTitleView);
        LinearLayout buttons = new LinearLayout(getContext());
        Button look = new Button(getContext());
        // The go-look button shows the platform's standard OK label and the exit button shows the
        // Cancel label, whatever their callbacks do.
        look.setText(android.R.string.ok);
        look.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onGoLookClick();
            }
        });
        Button exit = new Button(getContext());
        exit.setText(android.R.string.cancel);
        exit.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onExitClick();
            }
        });
        buttons.addView(look);
        buttons.addView(exit);
        body.addView(buttons);
        addButtom(body);
    }
}
