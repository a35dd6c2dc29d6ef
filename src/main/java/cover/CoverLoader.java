package cover;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.Tts.ui.view.PlayRotateView;

public class CoverLoader {

    public static void load(final PlayRotateView view, final String url) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setCoverDefault();
            return;
        }
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String imageUrl, boolean isImmediate) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap, !isImmediate);
                }
            }

            @Override
            public void onError(Exception e, String imageUrl, Drawable errorDrawable) {
                view.setCoverDefault();
            }
        });
    }
}
