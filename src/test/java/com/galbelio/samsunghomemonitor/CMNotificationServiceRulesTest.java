/*
 * Walks the app through its main screens and, on each one, starts CMNotificationService once for
 * every tap extra from 0 to 3, recording which activity each start opens. The expected string
 * fixes the whole routing table; the phone helper comes from JobTest.
 */
package com.galbelio.samsunghomemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galbelio.samsunghomemonitor.jobs.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class CMNotificationServiceRulesTest extends JobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder routes = new StringBuilder();

    @Test
    public void aTapOpensWhatItsExtraAndTheScreenOnTopCallFor() {
        phone.launch();
        route();
        assertTrue(phone.tap("Confirm"));
        assertTrue(phone.waitFor(() -> "StreamingViewerActivity".equals(phone.topName()), 20000));
        route();
        assertTrue(phone.tap("Stop"));
        assertTrue(phone.waitFor(() -> "HomeMonitoringMainControlActivity".equals(phone.topName()), 8000));
        route();
        // Home leaves the app, so the next row shows what a tap does from outside it.
        phone.home();
        route();
        // Back, followed by losing the access point, brings up CMWifiDisconnectActivity, where
        // only extra 0 opens anything.
        phone.back();
        phone.accessPoint(false);
        route();
        // Reading the home-screen row: extra 0 opens CMMain, 1 opens HomeMonitoringMainControl, 2
        // opens it with AutoCallNextActivity, and 3 opens nothing.
        assertEquals("CMMainActivity: - - - -|StreamingViewerActivity: CMMain - - -|HomeMonitoringMainControlActivity: "
                + "CMMain - HomeMonitoringMainControl+auto -|home screen: CMMain HomeMonitoringMainControl "
                + "HomeMonitoringMainControl+auto -|CMWifiDisconnectActivity: CMMain - - -|", routes.toString());
    }

    /** A tap with each extra, 0 to 3, against the screen on top: the screen it starts, or "-". */
    private void route() {
        routes.append(phone.topName()).append(':');
        for (int extra = 0; extra <= 3; extra++) {
            ServiceController<CMNotificationService> service = Robolectric.buildService(CMNotificationService.class,
                    new Intent(app, CMNotificationService.class).putExtra("notification", extra)).create().startCommand(0, 1);
            assertTrue("it stops itself", shadowOf(service.get()).isStoppedBySelf());
            // Takes the oldest activity start not yet read, so each extra sees only what its own
            // service started; null is recorded as "-".
            Intent started = shadowOf(app).getNextStartedActivity();
            // Strips the package and the word Activity, so .activity.CMMainActivity becomes
            // CMMain, and appends +auto when AutoCallNextActivity is set.
            routes.append(' ').append(started == null ? "-" : started.getComponent().getShortClassName()
                    .replaceAll(".*\\.|Activity", "") + (started.getBooleanExtra("AutoCallNextActivity", false) ? "+auto" : ""));
        }
        routes.append('|');
    }
}
