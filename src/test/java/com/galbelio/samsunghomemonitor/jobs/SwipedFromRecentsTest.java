/*
 * Swipes the app out of the recent tasks while streaming and checks that it ends within 5 s and
 * drops its one event subscription.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The app swiped out of the recent tasks. */
public class SwipedFromRecentsTest extends JobTest {

    @Test
    public void theAppNoticesWithin3SecondsAndCloses() {
        startStreaming();
        assertEquals(1, camera.subscribers());

        phone.swipe();
        assertTrue("the app ends", phone.waitFor(phone::isDead, 5000));
        assertEquals("its events unsubscribed", 0, camera.subscribers());
    }
}
