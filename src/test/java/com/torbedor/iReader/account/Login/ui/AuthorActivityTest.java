/*
 * Tests AuthorActivity, the screen where a signed-in reader grants another app's request and the
 * app gets a code from the local test server. Each test starts from the state set in signIn and
 * opens the activity with an intent built by request. It waits for the FLAG_AUTH_DONE bit in
 * finishFlags before acting. The outcome is read from AccountService's static authResult flag and
 * authTokens map, which signIn clears because statics outlive a single test.
 */
package com.torbedor.iReader.account.Login.ui;

import static com.torbedor.iReader.ui.fragment.Pages.startServer;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthToken;
import com.vellelor.iReaderFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import server.AuthPart;

@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

    private static final String APP_ID = "partner-app";

    /**
     * Starts the local server and signs in "reader1" with nickname 读者一号 and token "token1". It
     * then clears AccountService's static result flag and token map so nothing from an earlier
     * test shows up in the asserts.
     */
    @Before
    public void signIn() {
        startServer();
        Account.getInstance().updateAccount(null, "reader1", "phone", "读者一号", "token1", null, null);
        AccountService.authResult = false;
        AccountService.authTokens.clear();
    }

    /**
     * Builds the grant request: APP_ID is the key the resulting token is stored under in
     * authTokens, and sign may be null to send a request with no signature extra at all.
     */
    private static Intent request(String sign) {
        return new Intent()
                .putExtra(AuthorActivity.EXTRA_APP_ID, APP_ID)
                .putExtra(AuthorActivity.EXTRA_PACKAGE_NAME, "com.vellelor.iReaderFree")
                .putExtra(AuthorActivity.EXTRA_PACKAGE_SIGN, sign);
    }

    @Test
    public void consentingHandsTheServersCodeToTheApp() throws Exception {
        final AuthorActivity page = Robolectric.buildActivity(AuthorActivity.class, request("sign1")).setup().get();
        // The consent button is pressed only after the server step has set FLAG_AUTH_DONE, which
        // is also when the signed-in nickname has been filled in.
        until(() -> (page.finishFlags & AuthorActivity.FLAG_AUTH_DONE) != 0);
        assertEquals("读者一号", String.valueOf(page.nickView.getText()));

        page.findViewById(R.id.btn_author_submit).performClick();

        assertTrue(page.isFinishing());
        assertTrue(AccountService.authResult);
        AuthToken token = AccountService.authTokens.get(APP_ID);
        assertNotNull(token);
        // The token must carry exactly the code the local server issues for this user and app id,
        // not a code made up on the device.
        assertEquals(AuthPart.current().codeOf("reader1", APP_ID), token.getAuthCode());
        assertEquals("reader1", token.getUserName());
    }

    @Test
    public void theTimeoutAloneGrantsNothing() throws Exception {
        final AuthorActivity page = Robolectric.buildActivity(AuthorActivity.class, request("sign1")).setup().get();
        until(() -> (page.finishFlags & AuthorActivity.FLAG_AUTH_DONE) != 0);

        // Runs the main looper a second past TIMEOUT_DELAY_MS so any pending timeout callback
        // fires; the asserts then show that the timeout neither finishes the screen nor stores a
        // token.
        shadowOf(Looper.getMainLooper()).idleFor(AuthorActivity.TIMEOUT_DELAY_MS + 1000, TimeUnit.MILLISECONDS);

        assertFalse(page.isFinishing());
        assertFalse(AccountService.authResult);
        assertNull(AccountService.authTokens.get(APP_ID));
    }

    @Test
    public void aRequestWithoutTheAppsSignatureIsRefused() {
        // With no signature the activity finishes already during setup, records authResult false,
        // and puts the asserted error code on its authToken.
        AuthorActivity page = Robolectric.buildActivity(AuthorActivity.class, request(null)).setup().get();

        assertTrue(page.isFinishing());
        assertFalse(AccountService.authResult);
        assertEquals(-104, page.authToken.getErrorCode());
    }
}
