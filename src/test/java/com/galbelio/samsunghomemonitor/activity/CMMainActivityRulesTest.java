/*
 * Checks under Robolectric that CMMainActivity's askToCameraForChoosingActiveApp starts
 * HomeMonitoringMainControlActivity only while the static IS_CONNECTED flag is true, and only on
 * the first such call after the activity is set up.
 */
package com.galbelio.samsunghomemonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMMainActivityRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCameraHandsOffOnlyWhenConnectedAndOnlyOnce() {
        // setup() takes the activity through create, start and resume, so getInstance returns it;
        // the flag is set afterwards, so the value under test is the one each call sees.
        Robolectric.buildActivity(CMMainActivity.class).setup();
        CMMainActivity.IS_CONNECTED = false;
        CMMainActivity.getInstance().askToCameraForChoosingActiveApp();
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // call just before it started; null means nothing was started.
        assertNull("not connected: no hand-off", shadowOf(app).getNextStartedActivity());

        CMMainActivity.IS_CONNECTED = true;
        CMMainActivity.getInstance().askToCameraForChoosingActiveApp();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeMonitoringMainControlActivity.class.getName(), next.getComponent().getClassName());
        // The flag is still true, so a start here could only come from repeating the call.
        CMMainActivity.getInstance().askToCameraForChoosingActiveApp();
        assertNull("a second time: none", shadowOf(app).getNextStartedActivity());
    }
}
