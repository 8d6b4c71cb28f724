/*
 * Starts with Wi-Fi off and no access point and follows the app's Wi-Fi check. The app turns Wi-Fi
 * on and opens the Wi-Fi settings. It shows the settings guide when the user comes back still
 * unconnected, and the wait dialog once an access point is up. The search must then reach the
 * camera, which shows as its first GetInfomation action.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.host.Phone;

/** The Wi-Fi check. */
public class WifiCheckTest extends JobTest {

    @Test
    public void wifiOffIsTurnedOnAndNoAccessPointOpensTheSettingsThenTheGuide() {
        phone.wifiOff();
        phone.accessPoint(false);
        phone.launch();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // This is read right after launch, so Wi-Fi has to be turned on during the launch itself.
        assertTrue("the app turns Wi-Fi on", wifi.isWifiEnabled());

        assertTrue(phone.tap("Confirm"));
        assertEquals("not connected: the Wi-Fi settings open", Phone.WIFI_SETTINGS, phone.topName());

        phone.back();
        assertEquals("CMMainActivity", phone.topName());
        assertTrue("still not connected: the settings guide", shows("Connect to the camera's Wi-Fi in the Wi-Fi settings."));
        assertTrue(phone.tap("Wi-Fi settings"));
        assertEquals(Phone.WIFI_SETTINGS, phone.topName());

        // The access point comes up while the settings screen is on top, so the return to the app
        // finds a connection.
        phone.accessPoint(true);
        phone.back();
        assertTrue("connected: the wait dialog with the camera text", shows("Searching for the camera on this Wi-Fi"));
        assertTrue(shows("[Wi-Fi settings]"));
        assertTrue("the search finds the camera", phone.waitFor(() -> camera.received().contains("GetInfomation Quality=high"), 15000));
    }
}
