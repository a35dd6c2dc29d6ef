/*
 * Drives one Android camera, shared as a process-wide singleton, for barcode scanning. Callers
 * attach a preview surface, start the preview, and then ask for single preview frames and repeated
 * autofocus; the results arrive as messages on a Handler the caller supplies. setPreviewDisplay
 * opens the camera lazily and must come first, because the preview, frame, focus and torch calls
 * do nothing until a camera exists. The mPreviewing flag makes repeated start and stop calls
 * harmless. The square scan window is computed once from the display size and then cached.
 */
package barcode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final long AUTO_FOCUS_INTERVAL = 1500;
    private static CameraManager sInstance;

    private Camera mCamera;
    private Rect mFramingRect;
    private boolean mPreviewing;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized CameraManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    public Rect getFramingRect() {
        if (mFramingRect == null) {
            DisplayMetrics metrics = APP.getAppContext().getResources().getDisplayMetrics();
            // Example: on a 1080 by 1920 display the size is 648, left is 216 and top is (1920 -
            // 648) / 3 = 424, so the square is centred across the screen and placed a third of the
            // spare height down.
            int size = metrics.widthPixels * 3 / 5;
            // A zero size returns null without caching anything, so a later call computes the
            // rectangle again.
            if (size <= 0) {
                return null;
            }
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 3;
            mFramingRect = new Rect(left, top, left + size, top + size);
        }
        return mFramingRect;
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; that case is turned into an IOException for the caller.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no camera");
            }
        }
        mCamera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            // Clears any pending one-shot frame request before stopping, so no frame is delivered
            // after the preview ends.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            // stopPreview runs before release so mPreviewing is reset, and a camera opened later
            // can start its preview again.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing || handler == null) {
            return;
        }
        // The callback is one-shot, so each call yields at most one frame and the caller must ask
        // again for the next one.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Width goes in arg1, height in arg2 and the raw frame bytes in obj, which is the
                // layout DecodeThread's handler reads for its decode message.
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    public void requestAutoFocus(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing || handler == null) {
            return;
        }
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The message is sent after 1.5 seconds whether or not focus succeeded, so a
                    // handler that calls requestAutoFocus again on it keeps focusing periodically.
                    handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL);
                }
            });
        } catch (RuntimeException e) {
            // autoFocus can throw when it fails; the error is logged and no message is sent, so a
            // repeating focus loop stops here.
            LOG.E(TAG, "auto focus failed", e);
        }
    }

    public void enableTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The mode is applied only if the camera lists it; a null list or a missing mode leaves
        // the parameters unchanged.
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }
}
