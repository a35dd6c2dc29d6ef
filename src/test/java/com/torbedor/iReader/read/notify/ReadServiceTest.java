/*
 * Robolectric tests of ReadService's reading notification. The first test delivers a show intent
 * carrying a title and a message through startCommand, then inspects the shadow service for the
 * foreground notification it posted. The same controller next gets a clear intent marked as a
 * click, which must stop both the service and its foreground state. The second test calls
 * updateNotification on a service that was created but never sent a show intent, and expects no
 * foreground notification at all.
 */
package com.torbedor.iReader.read.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ReadServiceTest {

    private static Intent show(String title, String message) {
        Intent intent = new Intent(ReadService.SHOW_NOTIFICATION_ACTION);
        intent.putExtra(ReadService.EXTRA_TITLE, title);
        intent.putExtra(ReadService.EXTRA_MESSAGE, message);
        return intent;
    }

    @Test
    public void showingPostsTheReadingNotificationAndTheExitButtonTakesItAway() {
        ServiceController<ReadService> controller = Robolectric.buildService(ReadService.class, show("Book", "Chapter 3"));
        ReadService service = controller.create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);

        Notification notification = shadow.getLastForegroundNotification();
        assertNotNull(notification);
        // The ongoing flag keeps the notification from being swiped away, so only the exit action
        // below can remove it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Book", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent exit = new Intent(service, ReadService.class).setAction(ReadService.CLEAR_NOTIFICATION_ACTION)
                .putExtra(ReadService.CLICK_ACTION, "click");
        // withIntent replaces the intent that the next startCommand delivers, so the same service
        // instance gets the clear action with start id 2.
        controller.withIntent(exit).startCommand(0, 2);

        assertTrue(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());
    }

    @Test
    public void anUpdateBeforeAnythingIsShownPostsNothing() {
        ReadService service = Robolectric.buildService(ReadService.class).create().get();

        service.updateNotification("msg", "title", 0);

        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
