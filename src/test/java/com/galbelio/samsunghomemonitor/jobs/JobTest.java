/*
 * Base for the job tests: before each test a newly started camera and a new Phone are made, and
 * the camera is stopped after the test. Subclasses call startStreaming to reach the viewer, then
 * drive the Phone and read back what the camera recorded. The other helpers read the screen texts,
 * the app's shared preferences and the player's frame count.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galbelio.asphodel.multimedia.FFmpegJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.CameraStandIn;
import standin.host.Phone;

/**
 * A job test runs the app in the Phone, against the camera stand-in, from where a person starts
 * it. Each job test class runs in a JVM of its own, as a fresh app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected CameraStandIn camera;
    protected Phone phone;

    @Before
    public void startPhoneAndCamera() {
        // start() binds HTTP to a free loopback port and SSDP to port 1900, announces the device
        // and returns this, so the field holds a running instance.
        camera = new CameraStandIn().start();
        phone = new Phone();
    }

    @After
    public void stopCamera() {
        // This runs even when a test fails. SearchTimeoutTest replaces the field with a second
        // instance, and this call stops that one.
        camera.stop();
    }

    /** Launches the app, confirms the guide and waits for the streaming viewer. */
    protected void startStreaming() {
        phone.launch();
        assertTrue(phone.tap("Confirm"));
        // Up to 20 s covers the search, the connection and the opening of the viewer.
        assertTrue("the viewer opens", phone.waitFor(() -> "StreamingViewerActivity".equals(phone.topName()), 20000));
    }

    /** After the app has ended: no frame arrives at the player for 1.5 s. */
    protected void assertThePlayerQuit() {
        // The frame count is sampled before and after 1.5 s of real sleep. The camera sends about
        // 10 frames a second, so a player still running would add about 15, and equal counts mean
        // nothing arrived.
        int frames = FFmpegJNI.request(FFmpegJNI.Command.FRAME_COUNT_GET, 0, 0);
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            // Rethrown as an AssertionError, so an interrupt fails the test instead of letting it
            // pass.
            throw new AssertionError(e);
        }
        assertEquals("the player quit", frames, FFmpegJNI.request(FFmpegJNI.Command.FRAME_COUNT_GET, 0, 0));
    }

    /**
     * Waits for the next heart beat and its answer. The heart beats run on real time, every 9 s;
     * jumping the main looper ahead now cannot overtake one that is waiting for its answer and
     * fire its 20 s wait timer.
     */
    protected void afterAHeartBeat() {
        int beats = heartBeats();
        assertTrue("a heart beat", phone.waitFor(() -> heartBeats() > beats, 12000));
        phone.run(1000);
    }

    protected int heartBeats() {
        // Counts every HeartBeat action recorded, whatever its Duration argument.
        return (int) camera.received().stream().filter(a -> a.startsWith("HeartBeat")).count();
    }

    /** Whether the dialog on top, or else the screen, shows a text containing this. */
    protected boolean shows(String text) {
        return phone.texts().stream().anyMatch(t -> t.contains(text));
    }

    protected boolean showsSoon(String text) {
        return phone.waitFor(() -> shows(text), 15000);
    }

    /**
     * Reads the app's preferences file by its name. The result is null for a key that was never
     * written.
     */
    protected static String pref(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.galbelio.samsunghomemonitor.preferences", Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
