/*
 * Bitmap helpers. They cover validity checks, a shared default cover drawn once from a drawable, a
 * label choice for covers, capturing a view into a bitmap, and saving a bitmap as a PNG file. The
 * default cover lives in a static field and is redrawn only when missing or recycled. Every caller
 * gets that same object, so recycling it forces a redraw on the next request.
 */
package ia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static Bitmap sDefaultCover;

    /**
     * Null and recycled both count as invalid; isRecycled and isEmpty give the same answer.
     */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isRecycled(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    public static boolean isEmpty(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    /**
     * Synchronized, so two threads cannot both draw the cover. Math.max(1, ...) guards against a
     * drawable with no intrinsic size, which reports -1, because createBitmap rejects sizes below
     * 1.
     */
    public static synchronized Bitmap getCoverType(int bookType) {
        if (isInvalid(sDefaultCover)) {
            Drawable drawable = APP.getResources().getDrawable(R.drawable.book_cover_default, null);
            sDefaultCover = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, sDefaultCover.getWidth(), sDefaultCover.getHeight());
            drawable.draw(new Canvas(sDefaultCover));
        }
        return sDefaultCover;
    }

    public static Bitmap toCoverType(int bookType) {
        return getCoverType(bookType);
    }

    /**
     * Types 26 and 27 get no label. Any other type gets the category key, or an empty string when
     * the key is null or empty.
     */
    public static String getCoverLabel(int bookType, String categoryKey) {
        if (bookType == 26 || bookType == 27 || TextUtils.isEmpty(categoryKey)) {
            return "";
        }
        return categoryKey;
    }

    /**
     * Returns null for a view with no size yet, such as one not laid out; each call draws into a
     * new bitmap.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (isInvalid(bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // The result of mkdirs is not checked; a folder that cannot be created shows up as
                // the stream open throwing, which the catch turns into false.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100 here.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            // Runs on every path, so the stream is closed after compress as well as after a
            // failure.
            FILE.close(out);
        }
    }
}
