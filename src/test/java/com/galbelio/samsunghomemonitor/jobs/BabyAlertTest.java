/*
 * Drives camera.cry() through the alert path. While streaming, no new notification appears. After
 * Stop returns to HomeMonitoringMainControlActivity, a cry adds a second notification and a toast,
 * and the alert has its own sound and default vibration. Once it is cancelled, another cry within
 * 1.5 s adds nothing, one 5.5 s later does, and tapping that alert reopens
 * StreamingViewerActivity.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The baby alert. */
public class BabyAlertTest extends JobTest {

    @Test
    public void aCryAlertsOncePerFiveSecondsAndTheAlertStartsTheStream() {
        startStreaming();
        camera.cry();
        phone.run(1000);
        // One notification already exists while streaming, so a count of 1 means the cry added
        // none.
        assertEquals("no alert while watching", 1, phone.notifications().size());

        assertTrue(phone.tap("Stop"));
        assertTrue(phone.waitFor(() -> "HomeMonitoringMainControlActivity".equals(phone.topName()), 10000));
        // Drains earlier toasts, so the later newToasts call holds only the alert's.
        phone.newToasts();
        camera.cry();
        assertTrue(phone.waitFor(() -> phone.notifications().size() == 2, 5000));
        assertTrue(phone.notifications().get(1).startsWith("The baby is crying![Baby Monitoring]"));
        assertTrue(phone.newToasts().contains("The baby is crying!"));
        Notification alert = alert();
        assertEquals("android.resource://com.galbelio.samsunghomemonitor/raw/cry1", alert.sound.toString());
        assertEquals(Notification.DEFAULT_VIBRATE, alert.defaults);

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(com.galbelio.samsunghomemonitor.R.string.cm_noti_autocancel);
        // Cancelling by its id brings the count back to 1, so a new alert would show as 2 again.
        camera.cry();
        phone.run(1500);
        assertEquals("at most one per 5 s", 1, phone.notifications().size());

        // 1.5 s plus 4 s puts the next cry 5.5 s after the previous one, past the 5 s gap.
        phone.run(4000);
        camera.cry();
        assertTrue(phone.waitFor(() -> phone.notifications().size() == 2, 5000));
        assertTrue(phone.tapNotification(2));
        assertTrue("tapping it starts the stream again",
                phone.waitFor(() -> "StreamingViewerActivity".equals(phone.topName()), 5000));
    }

    /**
     * Finds the active notification whose id is R.string.cm_noti_autocancel; get() throws if none
     * is shown.
     */
    private static Notification alert() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return Arrays.stream(nm.getActiveNotifications())
                .filter(n -> n.getId() == com.galbelio.samsunghomemonitor.R.string.cm_noti_autocancel)
                .findFirst().get().getNotification();
    }
}
