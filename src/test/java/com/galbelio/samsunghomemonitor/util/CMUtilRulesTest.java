/*
 * Pins two CMUtil helpers. convertToNOTQuotedString keeps only what lies between the first and
 * last double quote. It returns a string with a single quote unchanged, an empty string as empty,
 * and null as null. checkWifiConnectionState must be true for exactly three DetailedState values.
 */
package com.galbelio.samsunghomemonitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMUtilRulesTest {

    @Test
    public void quotesAreStrippedFromTheFirstToTheLastOnly() {
        assertEquals("HomeCam_AP", CMUtil.convertToNOTQuotedString("\"HomeCam_AP\""));
        assertEquals("text outside the quotes is dropped", "b", CMUtil.convertToNOTQuotedString("a\"b\"c"));
        assertEquals("Cam\"", CMUtil.convertToNOTQuotedString("Cam\""));
        assertEquals("", CMUtil.convertToNOTQuotedString(""));
        assertNull(CMUtil.convertToNOTQuotedString(null));
    }

    @Test
    public void onlyAConnectionUnderWayCountsAsConnecting() {
        StringBuilder connecting = new StringBuilder();
        // All values are visited in declaration order, so the joined text lists the connecting
        // states in that order. Any other state counted as connecting would change the string.
        for (DetailedState state : DetailedState.values()) {
            if (CMUtil.checkWifiConnectionState(state)) {
                connecting.append(state).append(' ');
            }
        }
        assertEquals("CONNECTING AUTHENTICATING OBTAINING_IPADDR ", connecting.toString());
    }
}
