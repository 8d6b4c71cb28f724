/*
 * Tabulates every public lookup of RVFFunctionManager for six SSIDs, one space-separated line
 * each, so a single assertion shows all of one camera's answers. answers calls the lookups in a
 * fixed order, and other results appear in their string form.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static com.galbelio.samsunghomemonitor.temp.RVFFunctionManager.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's capabilities by SSID (temp.RVFFunctionManager). */
@RunWith(RobolectricTestRunner.class)
public class CameraCapabilitiesTest {

    /** Each public lookup in turn: booleans as + or -. */
    private static String answers(String ssid) {
        // This order fixes the column order of every expected string in the test; a new lookup
        // needs a new column in each of them.
        return String.join(" ", b(isSupportedDisplayZoomBar(ssid)), b(isTouchableZoomButton(ssid)),
                "" + getSaveGuideDialogType(ssid), b(isSupportedMoreButton(ssid)), b(isCancellableShotByAFFail(ssid)),
                b(isCancellableTimerShotByTouchLiveView(ssid)), "" + getAFFrameMetricsType(ssid),
                "" + getFlashMountType(ssid), getDefaultFlash(ssid), "" + getDefaultCameraSaveType(ssid),
                "" + getFlashProtocolValueType(ssid), b(isSupported5SecondsTimerShot(ssid)),
                b(isSupportedDownloadBYOriginalImageURL(ssid)));
    }

    private static String b(boolean value) {
        return value ? "+" : "-";
    }

    @Test
    public void eachLookupAnswersPerCameraFamily() {
        // Every SSID but HomeCam_AP ends in the same suffix, so only the prefix before it differs.
        assertEquals("+ + 0 - + - 0 0 off 0 1 - -", answers("NX300_1A2B"));
        assertEquals("+ + 0 + + - 0 0 off 0 1 - -", answers("NX2000_1A2B"));
        assertEquals("+ + 1 - + + 0 1 OFF 1 1 + -", answers("EK_GN120_1A2B"));
        assertEquals("- - 2 - - + 1 1 OFF 1 1 + -", answers("SM_C101_1A2B"));
        assertEquals("- - 0 - - + 1 1 AUTO 0 1 + -", answers("GC_GC100_1A2B"));
        assertEquals("- + 0 - - - 1 1 off 0 1 - -", answers("HomeCam_AP"));
    }
}
