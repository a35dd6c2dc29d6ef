// Stand-in for the telrono ad SDK's image loader. It fetches nothing from the network: a local
// file (a path or a file: URL) is decoded into the view; other images are left out.
package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public Request setGray(boolean gray) {
            return this;
        }

        public Request transform(Transformation<Bitmap> transformation) {
            return this;
        }

        public void into(ImageView view) {
            if (url == null) {
                return;
            }
            String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url.startsWith("/") ? url : null;
            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }
}
