/*
 * Pins how RVFFunctionManager matches model names within an SSID. A model counts wherever it
 * appears in the SSID, so NX20 matches inside AP_NX2000. The touchable zoom check is the
 * exception: it holds for AP_GC_GC100 but not for GC_GC100. The flash mount for GN120 is
 * detachable unless the SSID holds EK_GN120, which gives an undetachable mount.
 */
package com.galbelio.samsunghomemonitor.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelio.samsunghomemonitor.temp.RVFFunctionManager.MountType;
import com.galbelio.samsunghomemonitor.temp.RVFFunctionManager.SaveGuideDialogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RVFFunctionManagerRulesTest {

    @Test
    public void modelsCountAnywhereInTheSsidUnlessTheyMustLeadItAndGalaxyModelsKeepTheirFlashFixed() {
        assertTrue("inside the SSID", RVFFunctionManager.isSupportedDisplayZoomBar("AP_SSC_NX300_0A"));
        assertTrue("NX20 is inside NX2000", RVFFunctionManager.isCancellableShotByAFFail("AP_NX2000"));
        assertTrue("not leading: still touchable", RVFFunctionManager.isTouchableZoomButton("AP_GC_GC100"));
        assertFalse(RVFFunctionManager.isTouchableZoomButton("GC_GC100"));
        assertEquals(SaveGuideDialogType.NONE, RVFFunctionManager.getSaveGuideDialogType("AP_EK_GN120"));
        assertEquals(MountType.DETACHABLE, RVFFunctionManager.getFlashMountType("AP_GN120"));
        assertEquals("GN120 inside EK_GN120 names the Galaxy camera", MountType.UNDETACHABLE,
                RVFFunctionManager.getFlashMountType("AP_EK_GN120"));
    }
}
