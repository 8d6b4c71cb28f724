/*
 * Checks under Robolectric that losing the camera's access point leaves the app alone while any
 * one gate is closed. The gates are: the service not scannable, the receiver flag false, the
 * disconnected screen showing, or another app active. Each gate is closed alone and reopened at
 * once, so the next check starts from the normal state. Last, a plain Wi-Fi disconnect broadcast,
 * with every gate open but no camera link, must not change the screen and must leave a single
 * notification.
 */
package com.galbelio.samsunghomemonitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.util.CMSharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class CMNetworkStateChangeReceiverRulesTest {
    /**
     * Preference holding the receiver flag as the string "true" or "false"; "false" is one of the
     * gates.
     */
    private static final String RUNNING = "com.galbelio.samsunghomemonitor.SP_KEY_IS_RECEIVER_RUNNING";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @Test
    public void theReceiverStaysQuietWhileGatedAndOnADisconnectWithoutTheCamera() {
        phone.launch();
        CMForegroundService.getInstance().is_scannable = false;
        losingTheAccessPointDoesNothing("not scannable");
        CMForegroundService.getInstance().is_scannable = true;

        CMSharedPreferenceUtil.put(app, RUNNING, "false");
        losingTheAccessPointDoesNothing("the receiver flag is false");
        CMSharedPreferenceUtil.put(app, RUNNING, "true");

        CMMainActivity.mWiFiDisconnectedDialog_isShowing = true;
        losingTheAccessPointDoesNothing("the disconnected screen shows");
        CMMainActivity.mWiFiDisconnectedDialog_isShowing = false;

        CMMainActivity.ACTIVE_APP = CMMainActivity.APP_BM;
        losingTheAccessPointDoesNothing("another app is active");
        CMMainActivity.ACTIVE_APP = CMMainActivity.APP_CM;

        // A DISCONNECTED Wi-Fi NetworkInfo built with ShadowNetworkInfo and sent straight as a
        // broadcast, not through the access-point helper.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        false, NetworkInfo.State.DISCONNECTED)));
        phone.pump();
        assertEquals("no camera link", "CMMainActivity", phone.topName());
        assertEquals(1, phone.notifications().size());
    }

    /**
     * Drops the access point and expects CMMainActivity still on top with only the waiting
     * notification, then restores the access point for the next gate.
     */
    private void losingTheAccessPointDoesNothing(String gate) {
        phone.accessPoint(false);
        assertEquals(gate, "CMMainActivity", phone.topName());
        assertEquals(gate, "[Waiting for the camera]", phone.notifications().toString());
        phone.accessPoint(true);
    }
}
