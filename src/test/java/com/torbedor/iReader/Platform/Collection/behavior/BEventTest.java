/*
 * Robolectric test that events logged through BEvent reach the StartPart test server exactly once.
 * It sends a batch of twenty events and waits for the first of them, then sends a second batch and
 * waits again. Finally it checks that the first event was not delivered twice.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.ui.fragment.Pages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StartPart;

@RunWith(RobolectricTestRunner.class)
public class BEventTest {

    /**
     * Counts the server's logged events whose event field equals the given id; each duplicate adds
     * one.
     */
    private static int received(String eventId) throws Exception {
        int count = 0;
        for (JSONObject event : StartPart.current().logEvents()) {
            count += eventId.equals(event.getString("event")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aBatchSentIsAccepted() throws Exception {
        Pages.startServer();
        // Events of earlier screens may wait; the first batch sent holds the first event added here
        for (int i = 0; i < 20; i++) {
            BEvent.event("first_" + i);
        }
        until(() -> received("first_0") > 0);
        for (int i = 0; i < 20; i++) {
            BEvent.event("next_" + i);
        }
        until(() -> received("next_0") > 0);

        // Exactly one copy is expected: the second batch must not resend an event already
        // accepted.
        assertEquals(1, received("first_0"));
    }
}
