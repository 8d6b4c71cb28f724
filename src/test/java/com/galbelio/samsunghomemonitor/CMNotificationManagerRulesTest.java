/*
 * Checks under Robolectric the text, defaults, sound and tap extra of the notifications
 * CMNotificationManager builds, by reading each one's custom view and the intent its tap would
 * send.
 */
package com.galbelio.samsunghomemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMNotificationManagerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CMNotificationManager manager = CMNotificationManager.getInstance();

    @Test
    public void theStatusTextFollowsTheLinkTheMessageTheSsidAndTheApp() {
        manager.init(app);
        // With a null SSID, 0 as the third argument and -1 for no message, only the link state
        // shows and the tap extra is 0.
        assertEquals("Connected to the camera 0", status(manager.notifyStatusChange(true, null, 0, -1)));
        assertEquals("Waiting for the camera 0", status(manager.notifyStatusChange(false, null, 0, -1)));
        // A message id replaces the link text even while connected, and this case taps with extra
        // 0 although the third argument is 3.
        assertEquals("a message overrides both", "Disconnected from the camera[Cam] 0",
                status(manager.notifyStatusChange(true, "Cam", 3, R.string.cm_noti_msg_is_disconnected)));
        // An SSID shows in brackets, and a third argument of 2 adds the Baby Monitoring label and
        // makes the tap extra 1.
        assertEquals("Connected to the camera[Cam][Baby Monitoring] 1",
                status(manager.notifyStatusChange(true, "Cam", 2, -1)));
    }

    @Test
    public void babyAlertsRingTheCrySoundAndWifiAlertsTheDefaultOne() {
        manager.init(app);
        // A baby alert keeps only the default vibration, plays the raw cry1 resource and taps with
        // extra 2.
        Notification baby = manager.addNotify(false, 2, R.string.cm_noti_msg_baby);
        assertEquals("The baby is crying![Baby Monitoring] 2", status(baby));
        assertEquals(Notification.DEFAULT_VIBRATE, baby.defaults);
        assertEquals("android.resource://com.galbelio.samsunghomemonitor/raw/cry1", String.valueOf(baby.sound));
        // A Wi-Fi close alert uses the default sound and vibration, has no custom sound and taps
        // with extra 3.
        Notification wifi = manager.addNotify(false, 3, R.string.cm_noti_msg_wifi_close);
        assertEquals("Wi-Fi closed 3", status(wifi));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, wifi.defaults);
        assertNull(wifi.sound);
    }

    /** The text the notification shows, and the extra its tap hands to CMNotificationService. */
    private String status(Notification note) {
        TextView text = note.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.custom_noti_state);
        // -1 marks a tap intent without the "notification" extra.
        return text.getText() + " " + shadowOf(note.contentIntent).getSavedIntent().getIntExtra("notification", -1);
    }
}
