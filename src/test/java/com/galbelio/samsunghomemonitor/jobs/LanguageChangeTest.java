/*
 * Switches the phone's locale while streaming and checks that the ongoing notification is replaced
 * at once by its Korean title and text, with the quoted SSID kept as it was.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A language change. */
public class LanguageChangeTest extends JobTest {

    @Test
    public void theOngoingNotificationIsPostedAgainInTheNewLanguage() {
        startStreaming();
        assertEquals("[Connected to the camera[\"HomeCam_AP\"][Baby Monitoring]]", phone.notifications().toString());

        phone.locale("ko");
        assertEquals("[카메라에 연결됨[\"HomeCam_AP\"][유아 모니터링]]", phone.notifications().toString());
    }
}
