/*
 * Tests OAIDHelper: the SDK path is run against the local server and must end in the not-supported
 * failure with an empty OAID, and isOAIDValid is checked on two ids. The server is started once
 * for the class in startServer.
 */
package com.torbedor.iReader.app.identity.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class OAIDHelperTest {

    @BeforeClass
    public static void startServer() {
        // The URL is set only when none was given, so a server URL passed to the test run is kept.
        if (System.getProperty("ireader.server.url") == null) {
            System.setProperty("ireader.server.url", LocalServer.baseUrl());
        }
        LocalServer.start();
    }

    @Test
    public void theSdkAnswersNotSupportedOnceItsCertificateIsLoaded() throws Exception {
        // -1 marks "no answer yet"; compareAndSet keeps only the first failure code if the
        // callback fires more than once.
        final AtomicInteger failCode = new AtomicInteger(-1);

        OAIDHelper.initOAIDInternal(true, new OAIDHelper.OAIDUpdater() {
            @Override
            public void onOAIDSuccess(String oaid) {
            }

            @Override
            public void onOAIDFail(int code, String message) {
                failCode.compareAndSet(-1, code);
            }
        });
        // Polls up to 600 times, 50 ms apart (about 30 seconds), idling the main looper each round
        // because the callback may be posted there.
        for (int i = 0; i < 600 && failCode.get() == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(MdidSdkHelper.INIT_ERROR_DEVICE_NOSUPPORT, failCode.get());
        // After the failure the stored OAID is the empty string.
        assertEquals("", OAIDHelper.getOAID());
    }

    @Test
    public void onlyARealOaidIsValid() {
        assertFalse(OAIDHelper.isOAIDValid("00000000-0000-0000-0000-000000000000"));
        assertTrue(OAIDHelper.isOAIDValid("a1b2c3"));
    }
}
