package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

public class CoverImageLoader {

    public static void loadCover(ImageView view, String url, Bitmap.Config config) {
        loadCover(view, url, 0, null, config, 0, 0);
    }

    public static void loadCover(ImageView view, String url, int width, int height) {
        loadCover(view, url, 0, null, Bitmap.Config.ARGB_8888, width, height);
    }

    public static void loadCover(ImageView view, String url, int defaultRes, Drawable defaultDrawable, Bitmap.Config config) {
        loadCover(view, url, defaultRes, defaultDrawable, config, 0, 0);
    }

    private static void loadCover(final ImageView view, final String url, int defaultRes, Drawable defaultDrawable,
                                  Bitmap.Config config, int width, int height) {
        if (view == null) {
            return;
        }
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        } else if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        view.setTag(url);
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String responseUrl, boolean isImmediate) {
                if (bitmap != null && !bitmap.isRecycled() && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception error, String responseUrl, Drawable drawable) {
            }
        }, width, height);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius, int corners) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float r = radius;
        float[] radii = {
                (corners & 1) != 0 ? r : 0, (corners & 1) != 0 ? r : 0,
                (corners & 2) != 0 ? r : 0, (corners & 2) != 0 ? r : 0,
                (corners & 8) != 0 ? r : 0, (corners & 8) != 0 ? r : 0,
                (corners & 4) != 0 ? r : 0, (corners & 4) != 0 ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        Canvas canvas = new Canvas(out);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
