/*
 * Runs the network diagnosis page against the local server, once with the server up and once after
 * it is stopped. runCheck builds the page, lets its delayed start fire and waits until the
 * screenshot view becomes visible, which marks the end of the check. The results are read from the
 * page's result and link-error views and, when up, from the request counts the server's diagnose
 * part recorded.
 */
package com.torbedor.iReader.ui.activity;

import static com.torbedor.iReader.ui.fragment.Pages.startServer;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.DiagnosePart;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseActivityTest {

    @After
    public void serverBack() {
        startServer();
    }

    private static String text(NetworkDiagnoseActivity page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    private static NetworkDiagnoseActivity runCheck() throws Exception {
        final NetworkDiagnoseActivity page = Robolectric.buildActivity(NetworkDiagnoseActivity.class).setup().get();
        // Advances the main looper 1.1 seconds so the page's delayed start of the check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        until(() -> page.findViewById(R.id.diagnose_tv_screenshot) != null
                && page.findViewById(R.id.diagnose_tv_screenshot).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void checksTheServerAndShowsTheNetworkIsNormal() throws Exception {
        startServer();

        NetworkDiagnoseActivity page = runCheck();

        assertEquals("网络正常", text(page, R.id.diagnose_tv_result));
        // One link request and one download request means each check ran exactly once.
        assertEquals(1, DiagnosePart.current().linkRequests());
        assertEquals(1, DiagnosePart.current().downloadRequests());
        assertEquals(View.GONE, page.findViewById(R.id.dignose_tv_checking_link_error).getVisibility());
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheNetworkIsAbnormal() throws Exception {
        startServer();
        // The server is started and then stopped, so its requests find no answer.
        LocalServer.stop();

        NetworkDiagnoseActivity page = runCheck();

        assertEquals("网络异常", text(page, R.id.diagnose_tv_result));
        assertEquals(View.VISIBLE, page.findViewById(R.id.dignose_tv_checking_link_error).getVisibility());
        assertEquals("服务器连接异常", text(page, R.id.dignose_tv_checking_link_error));
    }
}
