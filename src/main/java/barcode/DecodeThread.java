/*
 * Runs ZXing barcode decoding on a dedicated Looper thread. The constructor turns the allowed
 * formats and character set into reader hints; run() creates the Handler, releases a latch and
 * loops, and getHandler blocks until that Handler exists. Message 7005 decodes the frame bytes in
 * obj using width arg1 and height arg2, and 7006 quits the loop. Each decode answers APP's current
 * handler with 7003 carrying a BarcodeResult, or with 7004 when nothing was found.
 */
package barcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbedor.iReader.app.APP;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import scan.BarcodeResult;

public class DecodeThread extends Thread {
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Counted down once in run() after mHandler is assigned, so getHandler cannot return early
     * unless it is interrupted.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private Handler mHandler;

    public DecodeThread(Vector<BarcodeFormat> formats, String characterSet) {
        super("DecodeThread");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // When the format list is null or empty, no format hint is set and MultiFormatReader tries
        // all of its formats.
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
    }

    public Handler getHandler() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored; in that case mHandler may still be null when it is
            // returned.
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7005) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == 7006) {
                    Looper.myLooper().quit();
                }
            }
        };
        mLatch.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        if (data != null && width > 0 && height > 0) {
            try {
                // The whole width by height frame is read as luminance from (0, 0), without
                // cropping or flipping; bad dimensions throw IllegalArgumentException, which is
                // caught below.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException e) {
                result = null;
            } finally {
                // Resetting in finally clears the state that decodeWithState keeps, whether
                // decoding succeeded or failed.
                mReader.reset();
            }
        }
        // If no current handler is set, the result is dropped.
        Handler handler = APP.getCurrHandler();
        if (handler == null) {
            return;
        }
        if (result != null) {
            Message.obtain(handler, 7003, new BarcodeResult(result)).sendToTarget();
        } else {
            handler.sendEmptyMessage(7004);
        }
    }
}
