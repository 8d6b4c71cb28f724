/*
 * Sends the app home during streaming, taps the notification chosen by tapNotification(1), and
 * checks that the main control screen comes up and that the notification service stopped itself.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galbelio.samsunghomemonitor.CMNotificationService;

import org.junit.Test;

import standin.host.Phone;

/** Notification taps. */
public class NotificationTapTest extends JobTest {

    @Test
    public void tappingTheConnectedNotificationFromHomeOpensTheMainControlScreen() throws Exception {
        startStreaming();
        phone.home();
        assertEquals(Phone.HOME, phone.topName());

        assertTrue(phone.tapNotification(1));
        assertEquals("HomeMonitoringMainControlActivity", phone.topName());
        assertTrue(shows("[Monitoring]"));
        // Robolectric's service shadow reports true here only if the service called stopSelf.
        assertTrue("the service stops itself", shadowOf(CMNotificationService.getInstance()).isStoppedBySelf());
    }
}
