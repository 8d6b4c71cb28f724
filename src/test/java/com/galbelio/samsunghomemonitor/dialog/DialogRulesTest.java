/*
 * Walks the phone through the start-up guide and the wait dialog. Two taps on "Do not show again"
 * tick and then untick it, and the saved preference must read the string "true". With
 * CameraSearchController.DoNotPressBackButton set, tapping Wi-Fi settings must leave
 * CMMainActivity on top with the button still shown, and nConnectCount must stay under 11.
 */
package com.galbelio.samsunghomemonitor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galbelio.samsunghomemonitor.control.CameraSearchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    @Test
    public void theGuidesUntickSavesTrueAndTheWaitDialogsSettingsHoldWhileACameraConnects() {
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.tap("Do not show again"));
        assertTrue(phone.tap("Do not show again"));
        // The preference holds the string "true" rather than a boolean, so getString reads it and
        // null means it was never written.
        assertEquals("unticked: the guide shows again", "true", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.galbelio.samsunghomemonitor.preferences", Context.MODE_PRIVATE)
                .getString("com.galbelio.samsunghomemonitor.SP_KEY_SHOW_INIT_GUIDE_DAILOG", null));

        assertTrue(phone.tap("Confirm"));
        // The static flag is set directly, before the tap, so the dialog is handled as if a camera
        // were connecting.
        CameraSearchController.DoNotPressBackButton = true;
        assertTrue(phone.tap("Wi-Fi settings"));
        assertEquals("ignored: no settings", "CMMainActivity", phone.topName());
        assertTrue("the search goes on", CameraSearchController.nConnectCount < 11);
        assertTrue(phone.texts().contains("[Wi-Fi settings]"));
    }
}
