/*
 * Checks that SmsSender hands a send result to its callback only once, even when the result
 * broadcast arrives twice.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {

    /**
     * Sends an ordered broadcast on the send-result action, carrying the given code as its initial
     * result code. It then idles the main looper so that receivers run before the caller asserts.
     */
    private static void sendResult(int code) {
        APP.getAppContext().sendOrderedBroadcast(new Intent("com.torbedor.iReader.smssendresult"), null, null, null, code, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSendersResultReachesTheCallbackOnce() {
        final List<String> results = new ArrayList<>();
        // The data order-7 is expected back in the callback, which records it as result:data.
        SmsSender.requestSmsPermissionFor("10086", "TD", new SmsSender.SmsCallback() {
            @Override
            public void onResult(int result, Object data) {
                results.add(result + ":" + data);
            }
        }, "order-7", null);

        sendResult(Activity.RESULT_OK);
        // The second RESULT_OK must be ignored, leaving the single entry RESULT_SUCCESS:order-7.
        sendResult(Activity.RESULT_OK);

        assertEquals(1, results.size());
        assertEquals(SmsSender.RESULT_SUCCESS + ":order-7", results.get(0));
    }
}
