/*
 * Drives the viewer's Light button through a whole cycle and checks both sides of each tap: the
 * FillLight action the camera recorded and the button state the screen shows. Each check waits up
 * to 5 s, because the action reaches the camera over HTTP and its answer comes back later.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fill light. */
public class FillLightTest extends JobTest {

    @Test
    public void theLightButtonSwitchesTheCameraLight() {
        startStreaming();

        assertTrue(phone.tap("Light"));
        assertTrue("the camera is told ON", phone.waitFor(() -> camera.received().contains("FillLight Light=ON"), 5000));
        assertTrue("selected while on", phone.waitFor(() -> shows("[Light] (selected)"), 5000));

        assertTrue(phone.tap("Light"));
        assertTrue(phone.waitFor(() -> camera.received().contains("FillLight Light=OFF"), 5000));
        // After OFF the button must be plain: not selected and not disabled either.
        assertTrue(phone.waitFor(() -> shows("[Light]") && !shows("[Light] (selected)") && !shows("(disabled)"), 5000));

        // From here every camera action is answered with a fault, so the third tap gets no usable
        // answer.
        camera.failActions();
        // Drains the toasts shown so far, so that the wait below can only be met by a toast caused
        // by this tap.
        phone.newToasts();
        assertTrue(phone.tap("Light"));
        assertTrue("no answer: a toast", phone.waitFor(() -> !phone.newToasts().isEmpty(), 5000));

        assertTrue(phone.tap("Stop"));
        assertTrue(phone.waitFor(() -> "HomeMonitoringMainControlActivity".equals(phone.topName()), 10000));
        // failActions is still set, but soap() records each action before it decides to fail, so
        // the OFF sent on Stop still becomes the last entry of received().
        assertTrue("the light is turned off when the viewer closes", phone.waitFor(() ->
                camera.received().get(camera.received().size() - 1).equals("FillLight Light=OFF"), 5000));
    }
}
