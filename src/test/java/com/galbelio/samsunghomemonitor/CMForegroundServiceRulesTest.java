/*
 * Checks under Robolectric that CMForegroundService.beforeFinish restores the Wi-Fi state recorded
 * at the first start, and does so only once, using the preference under FIRST as the record.
 */
package com.galbelio.samsunghomemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.galbelio.samsunghomemonitor.util.CMSharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class CMForegroundServiceRulesTest {
    /**
     * Preference holding the first-start Wi-Fi state: "true" means Wi-Fi was on, and the empty
     * string the test expects after a restore leaves nothing to restore.
     */
    private static final String FIRST = "com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final Phone phone = new Phone();

    @Test
    public void beforeFinishRestoresTheFirstWifiStateOnceAndClearsIt() {
        phone.wifiOff();
        phone.launch(); // Wi-Fi was off at the first start; the app turns it on
        CMForegroundService.getInstance().beforeFinish();
        phone.pump();
        assertFalse(wifi.isWifiEnabled());
        assertEquals("", CMSharedPreferenceUtil.getString(app, FIRST, null));
        // With the record cleared, a second beforeFinish leaves Wi-Fi as it is now.
        phone.wifiOn();
        CMForegroundService.getInstance().beforeFinish();
        assertTrue("restored once only", wifi.isWifiEnabled());

        // Writing the record by hand tests the other branch: Wi-Fi is off now but was on at the
        // first start, so beforeFinish turns it back on.
        CMSharedPreferenceUtil.put(app, FIRST, "true");
        phone.wifiOff();
        CMForegroundService.getInstance().beforeFinish();
        assertTrue("Wi-Fi was on at the first start", wifi.isWifiEnabled());
    }
}
