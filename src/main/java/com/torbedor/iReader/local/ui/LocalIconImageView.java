/*
 * Image view showing either a resource or a thumbnail fetched through VolleyLoader at 240 by 240.
 * When no bitmap comes back the drawable is cleared, so a view reused for another path does not
 * keep the old picture.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.cache.VolleyLoader;

public class LocalIconImageView extends ImageView {

    private static final int THUMB_SIZE = 240;

    public LocalIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcBitmap(int resId) {
        setImageResource(resId);
    }

    public void setSrcBitmapPath(String path) {
        Bitmap bitmap = VolleyLoader.getInstance().get(path, THUMB_SIZE, THUMB_SIZE);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(null);
        }
    }
}
