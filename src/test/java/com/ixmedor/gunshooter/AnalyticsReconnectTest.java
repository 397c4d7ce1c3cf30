package com.ixmedor.gunshooter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ads.AnalyticsClient;

/**
 * Events queued while the vendor server stand-in is down are sent once it is back. A class of its own,
 * so that it runs in its own JVM: AnalyticsClient's interrupting flag is static, and clients left by
 * other tests would otherwise hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReconnectTest {
    @After
    public void stop() throws Exception {
        VendorServerProcess.stop();
    }

    @Test
    public void queuedEventsAreSentOnceTheConnectionIsBack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Robolectric.buildActivity(Selection.class).setup();
        Selection.analytics.trackEvent("menu", "offline");
        VendorServerProcess.await(AnalyticsClient.interrupting::get);

        VendorServerProcess.start();
        VendorServerProcess.awaitRecord(line -> line.contains("\"detail\":\"offline\""));
    }
}
