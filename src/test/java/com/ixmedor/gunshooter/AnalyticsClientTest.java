/*
 * Exercises AnalyticsClient's event queue and device registration with sendRequest overridden, so
 * each request is recorded in call order and answered without a network. Registration gets a
 * chosen status and body at once; events take 100 ms each. trackEvent sends from other threads, so
 * the cases poll with VendorServerProcess.await and then sleep a little longer to catch any late
 * or duplicate send. The last case uses the real sendRequest and checks that two failing requests
 * in a row finish within five seconds.
 */
package com.ixmedor.gunshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AnalyticsClient;
import app.ads.ApiResponse;
import app.ads.SecurePreferences;

/**
 * AnalyticsClient's queue and device registration. Most cases give the requests fixed answers
 * instead of the network; events take 100 ms each, as a slow connection would.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsClientTest {
    /**
     * Written by the client's sending threads while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private static SecurePreferences prefs() {
        return new SecurePreferences(RuntimeEnvironment.getApplication(), "PREFS_KEY_PLACEHOLDER".getBytes());
    }

    /**
     * Every call to "device" returns the given status and body at once; every other endpoint
     * sleeps 100 ms and answers 201 with no body.
     */
    private AnalyticsClient answering(int deviceStatus, String deviceBody) {
        Context context = RuntimeEnvironment.getApplication();
        return new AnalyticsClient(context, prefs(), "gunshooter_android", 1) {
            @Override
            public ApiResponse sendRequest(boolean post, String endpoint, String json, boolean waitForCallback) {
                // Registrations are recorded as the word "device" and events as their JSON, so the
                // expected lists read as "device" followed by event bodies.
                sent.add(endpoint.equals("device") ? endpoint : json);
                if (endpoint.equals("device")) return new ApiResponse(endpoint, deviceStatus, deviceBody);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return new ApiResponse(endpoint, 201, null);
            }
        };
    }

    /**
     * A synchronizedList does not lock its streams by itself, so the stream is built inside an
     * explicit lock on the list.
     */
    private long count(String request) {
        synchronized (sent) {
            return sent.stream().filter(request::equals).count();
        }
    }

    @Test
    public void eventsQueuedBeforeAnIdRegisterTheDeviceOnceAndAreEachSentOnce() throws Exception {
        // Status 201 with body "7" gives the id 7, which each event body then carries in its "id"
        // field.
        AnalyticsClient client = answering(201, "7");
        for (String detail : List.of("a", "b", "c")) client.trackEvent("menu", detail);
        VendorServerProcess.await(client.queue::isEmpty);
        // The queue can be empty while the last 100 ms send is still running; the extra 300 ms
        // covers it and would expose a second send.
        Thread.sleep(300);
        assertEquals(List.of("device", "{\"id\":\"7\",\"name\":\"menu\",\"detail\":\"a\"}",
                "{\"id\":\"7\",\"name\":\"menu\",\"detail\":\"b\"}", "{\"id\":\"7\",\"name\":\"menu\",\"detail\":\"c\"}"), sent);
    }

    @Test
    public void withNoIdInTheAnswerEachTrackedEventAsksForRegistrationOnce() throws Exception {
        // A 204 with no body yields no id, so both events stay queued. Two trackEvent calls lead
        // to exactly two registration attempts, and a further second passes with no third.
        AnalyticsClient client = answering(204, null);
        client.trackEvent("menu", "a");
        client.trackEvent("menu", "b");
        VendorServerProcess.await(() -> count("device") >= 2);
        Thread.sleep(1000);
        assertEquals(2, count("device"));
        assertEquals(2, client.queue.size());
    }

    @Test
    public void eventsTrackedTogetherAreEachSentOnce() throws Exception {
        AnalyticsClient client = answering(201, "7");
        // With an id already stored, no registration is requested, and the two events go straight
        // out in order.
        client.prefs.putString("id", "7");
        client.trackEvent("menu", "a");
        client.trackEvent("menu", "b");
        VendorServerProcess.await(client.queue::isEmpty);
        Thread.sleep(300);
        assertEquals(List.of("{\"id\":\"7\",\"name\":\"menu\",\"detail\":\"a\"}",
                "{\"id\":\"7\",\"name\":\"menu\",\"detail\":\"b\"}"), sent);
    }

    @Test
    public void aRegistrationAnswerWithThreeFieldsKeepsThemAll() {
        // The answer is split on semicolons: the second field is stored as "id" and the third as
        // "g_id". devicePending is false once sendDevice returns.
        AnalyticsClient client = answering(201, "berlin;7;g1");
        client.sendDevice();
        assertFalse(client.devicePending.get());
        assertEquals("7", client.prefs.getString("id", ""));
        assertEquals("g1", client.prefs.getString("g_id", ""));
    }

    /** No server runs here: the hosts file sends the API host to this machine's port 443. */
    @Test
    public void aFailedRequestDoesNotHoldUpTheNext() {
        AnalyticsClient.interrupting.set(false); // a reconnect loop left by another case would end the wait early
        AnalyticsClient client = new AnalyticsClient(RuntimeEnvironment.getApplication(), prefs(), "gunshooter_android", 1);
        assertThrows(IOException.class, () -> client.sendRequest(true, "event", "{}", false));
        // Only the second call is timed: it must fail in under five seconds even though the first
        // has already failed.
        long start = System.currentTimeMillis();
        assertThrows(IOException.class, () -> client.sendRequest(true, "event", "{}", false));
        assertTrue(System.currentTimeMillis() - start < 5_000);
    }
}
