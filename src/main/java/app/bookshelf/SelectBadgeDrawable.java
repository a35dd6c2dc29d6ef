/*
 * Bitmap drawable that paints the selected or unselected edit-mode badge into its bounds. The
 * constructor loads the selected icon through VolleyLoader, stores its pixel size in the static
 * iconWidth and iconHeight, and sets the bounds to that size. drawIcon then fetches whichever icon
 * resource it is given from ThemeManager and draws it scaled to those bounds.
 */
package app.bookshelf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * 书架编辑模式选择角标
 *
 */
public class SelectBadgeDrawable extends BitmapDrawable {
    public static final int selectedIconRes = R.drawable.bookshelf_edit_selected;
    public static final int unselectedIconRes = R.drawable.bookshelf_edit_unselected;


    public int iconRes;
    public Bitmap bitmap;
    public Paint paint;
    /**
     * 绘制文字画笔
     */
    public TextPaint textPaint;
    /**
     * These start at 28dp in pixels, but each construction overwrites them with the loaded
     * bitmap's size, so all instances share the last value.
     */
    public static int iconWidth = Util.dipToPixel2(APP.getAppContext(), 28);
    public static int iconHeight = Util.dipToPixel2(APP.getAppContext(), 28);



    public SelectBadgeDrawable() {
        super();
        init();
    }

    public void drawIcon(Canvas canvas, int iconRes) {
        this.iconRes = iconRes;
        // The themed drawable must be a BitmapDrawable, or this cast throws.
        bitmap = ((BitmapDrawable) ThemeManager.getInstance().getDrawable(this.iconRes)).getBitmap();
        // A null source rectangle draws the whole bitmap, scaled to fill the current bounds.
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }


    public void init() {
        this.iconRes = selectedIconRes;
        paint = new Paint();
        paint.setColor(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle));
        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), iconRes);
        iconWidth = bitmap.getWidth();
        iconHeight = bitmap.getHeight();
        setBounds(0, 0, iconWidth, iconHeight);
    }


}
