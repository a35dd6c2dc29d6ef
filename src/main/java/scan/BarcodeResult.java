/*
 * Wraps a ZXing Result and exposes only its decoded text and barcode format, read from the wrapped
 * result on each call.
 */
package scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class BarcodeResult {
    private final Result mResult;

    public BarcodeResult(Result result) {
        mResult = result;
    }

    public String getText() {
        return mResult.getText();
    }

    public BarcodeFormat getBarcodeFormat() {
        return mResult.getBarcodeFormat();
    }
}
