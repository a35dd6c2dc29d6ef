/*
 * Checks that PushHelper.init registers through Umeng's PushAgent. Once the main looper has been
 * idled, the agent's registration id is expected to be 44 characters long.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    @Test
    public void pushRegistersThroughTheUmengChannel() {
        PushHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        String token = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
        assertEquals(44, token.length());
    }
}
