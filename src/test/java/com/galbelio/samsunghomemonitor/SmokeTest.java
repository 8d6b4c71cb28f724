package com.galbelio.samsunghomemonitor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.CameraStandIn;
import standin.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void reachesViewer() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CameraStandIn camera = new CameraStandIn().start();
        try {
            Phone phone = new Phone();
            phone.launch();
            System.out.println("LOOK1\n" + phone.look());
            phone.tap("Confirm");
            System.out.println("LOOK2\n" + phone.look());
            boolean ok = phone.waitFor(() -> "StreamingViewerActivity".equals(phone.topName()), 20000);
            System.out.println("LOOK3\n" + phone.look());
            phone.run(7000);
            System.out.println("LOOK4\n" + phone.look() + "\nreceived " + camera.received());
            assertTrue(ok);
        } finally {
            camera.stop();
        }
    }
}
