/*
 * Makes a QR code bitmap with ZXing, with an optional centered logo and an optional cache file. A
 * readable cache file is decoded and returned without encoding anything. Otherwise the content is
 * encoded with UTF-8, a margin of 0 and the given error level (M when null). The result is turned
 * into a pixel array, the logo is drawn over it, and the bitmap is saved to the cache path when
 * one is given.
 */
package ia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class QrCodeGenerator {

    public static Bitmap createQrCode(String content, int width, int height, int bgColor, int fgColor, Bitmap logo,
                                      String cachePath, ErrorCorrectionLevel level) throws WriterException {
        // Only the cache path decides a hit; content, size and colors are not compared, so a
        // different request with the same path gets the stored image.
        if (!TextUtils.isEmpty(cachePath) && new File(cachePath).isFile()) {
            Bitmap cached = BitmapFactory.decodeFile(cachePath);
            if (cached != null) {
                return cached;
            }
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level == null ? ErrorCorrectionLevel.M : level);
        hints.put(EncodeHintType.MARGIN, 0);
        // QRCodeWriter scales its output to at least the requested width by height, so every x,y
        // read below falls inside the matrix.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: the pixel at x=3, y=2 in a 100-wide image goes to index 203.
                pixels[y * width + x] = matrix.get(x, y) ? fgColor : bgColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && !logo.isRecycled()) {
            // The logo is a square one fifth of the shorter side, centered; for example, a 300 by
            // 200 code gives a 40px logo at left 130, top 80.
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        if (!TextUtils.isEmpty(cachePath)) {
            // A failed save is not reported to the caller; the bitmap is returned either way.
            BitmapUtil.saveBitmap(bitmap, cachePath);
        }
        return bitmap;
    }
}
