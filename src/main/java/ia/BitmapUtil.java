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

/**
 * 位图工具
 */
public class BitmapUtil {

    private static Bitmap sDefaultCover;

    /**
     * null 或已回收的位图不能再用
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
     * 某类书没有封面时用的默认封面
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

    public static Bitmap getCoverResource(int bookType) {
        return getCoverType(bookType);
    }

    /**
     * 封面底部的分类标签；听书（26、27）不显示
     */
    public static String getCoverLabel(int bookType, String categoryKey) {
        if (bookType == 26 || bookType == 27 || TextUtils.isEmpty(categoryKey)) {
            return "";
        }
        return categoryKey;
    }

    /**
     * 把已布局的 View 画到位图上；还没有大小时为 null
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 以 PNG 存到 path
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (isInvalid(bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(out);
        }
    }
}
