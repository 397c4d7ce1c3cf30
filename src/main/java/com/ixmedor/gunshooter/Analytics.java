/*
 * Sends page views and events to a remote HTTPS analytics service on background threads, tagging
 * each with a numeric device id kept in the default shared preferences under "id". sendView and
 * sendEvent read that id. When it is missing (-1), they hand off to sendDeviceAndContinue, which
 * registers the device by posting a derived UUID and a model string. It then stores the id the
 * server returns and calls sendView or sendEvent again, depending on whether a view name was
 * passed. Every request shares the same base URL and Authorization header, and failures are only
 * printed, so callers never learn the outcome.
 */
package com.ixmedor.gunshooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds no instance state; the only state shared between the methods is the "id" preference.
 */
final class Analytics {
    // URL to your analytics here
    private static final String analyticsURL = "https://analytics.example/analytics/gunshooter_android/";
    // Basic authentication for the above URL
    private static final String basicAuth = "Basic " + Base64.encodeToString("ANALYTICS_USER:ANALYTICS_PASSWORD".getBytes(), Base64.NO_WRAP);

    /**
     * Builds the UUID from ANDROID_ID, Build.SERIAL and only the length of
     * BOARD+BRAND+MANUFACTURER+MODEL. For example, androidId "abc", an empty serial and a combined
     * length of 20 hash the bytes of "abc20".
     */
    private static String getDeviceUUID(Context applicationContext) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            System.out.println("Can't get androidId");
            androidId = "";
        }
        String serial;
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            System.out.println("Can't get Build.SERIAL");
            serial = "";
        }
        UUID uuid;
        int lenPseudoId = 0;
        try {
            // Null Build fields concatenate as the text "null" rather than throwing; if anything
            // does throw, the length stays 0.
            lenPseudoId = (Build.BOARD + Build.BRAND + Build.MANUFACTURER + Build.MODEL).length();
        } catch (Exception e) {
            System.out.println("Can't build Pseudo Id");
        }
        // nameUUIDFromBytes is deterministic (MD5-based, version 3), so the same device inputs
        // give the same UUID on every call. A null androidId contributes the text "null".
        uuid = UUID.nameUUIDFromBytes((androidId + serial + lenPseudoId).getBytes());
        if ((androidId + serial + lenPseudoId).length() == 0) {
            uuid = UUID.randomUUID();
        }
        return uuid.toString();
    }

    /**
     * Prefers BRAND, uses MANUFACTURER only when BRAND is empty, then appends MODEL after a space.
     * Brand "brandA" with model "X1" gives "brandA X1", and all fields empty gives "".
     */
    private static String getDeviceModel() {
        String deviceModel = "";
        if (Build.BRAND != null && Build.BRAND.length() > 0)
            deviceModel = Build.BRAND;
        if (deviceModel.equals("") && Build.MANUFACTURER != null
                && Build.MANUFACTURER.length() > 0)
            deviceModel = Build.MANUFACTURER;
        // The else pairs with the inner if, so nothing is appended when MODEL is null or empty.
        if (Build.MODEL != null && Build.MODEL.length() > 0)
            if (deviceModel.equals(""))
                deviceModel = Build.MODEL;
            else
                deviceModel = deviceModel + " " + Build.MODEL;
        return deviceModel;
    }

    /**
     * Returns at once; the lookup and the POST run on a new thread, and no result comes back to
     * the caller.
     */
    static void sendView(Context applicationContext, String viewName) {
        new Thread(() -> {
            try {
                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                // -1 is the sentinel for "not registered yet", since a server id is only stored
                // after a successful registration.
                long id = sharedPreference.getLong("id", -1);
                if (id != -1) { // if we have a device Id, then send the page view
                    // The id is sent as a quoted string, and the view name goes under the key
                    // "num".
                    String json = "{\"id\":\"" + id + "\",\"num\":\"" + viewName + "\"}";
                    System.out.println("json is:" + json);
                    URL url = new URL(analyticsURL + "pageView");
                    HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
                    client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    client.setRequestProperty("Authorization", basicAuth);
                    client.setDoOutput(true);
                    client.setRequestMethod("POST");
                    OutputStream os = client.getOutputStream();
                    os.write(json.getBytes());
                    os.flush();
                    os.close();
                    // Reading the response code is what completes the request, so the body must be
                    // written and closed first.
                    int responseCode = client.getResponseCode();
                    System.out.println("responseCode" + responseCode);
                    client.disconnect();
                    // A 404, the server not knowing this id, re-registers the device; once a new
                    // id is stored the view is posted again.
                    if (responseCode == HttpsURLConnection.HTTP_NOT_FOUND) {
                        sendDeviceAndContinue(applicationContext, viewName, null, null);
                    }
                } else {
                    // With no stored id, registration runs first and then calls sendView again
                    // once the id is saved.
                    sendDeviceAndContinue(applicationContext, viewName, null, null);
                }
            } catch (Exception e) {
                System.out.println("No internet connection available.");
            }
        }).start();
    }

    /**
     * A non-null viewName means continue with sendView; otherwise the stored event name and detail
     * go to sendEvent. It starts its own thread even when called from another worker thread.
     */
    private static void sendDeviceAndContinue(Context applicationContext, String viewName, String eventName, String detail) {
        new Thread(() -> {
            try {
                String json = "{\"uuid\":\"" + getDeviceUUID(applicationContext) + "\",\"model\":\"" + getDeviceModel() + "\"}";
                System.out.println("json is:" + json);
                URL url = new URL(analyticsURL + "device");
                HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
                client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                client.setRequestProperty("Authorization", basicAuth);
                client.setDoOutput(true);
                client.setRequestMethod("POST");
                OutputStream os = client.getOutputStream();
                os.write(json.getBytes());
                os.flush();
                os.close();

                int responseCode = client.getResponseCode();
                System.out.println("responseCode" + responseCode);
                // Both 201 and 200 are treated as a successful registration carrying the new id in
                // the body.
                if (responseCode == HttpsURLConnection.HTTP_CREATED || responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(client.getInputStream());
                    String newLine = System.getProperty("line.separator");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    boolean flag = false;
                    // Joins the lines with the system separator, and flag keeps a separator from
                    // going before the first line.
                    for (String line; (line = reader.readLine()) != null; ) {
                        result.append(flag ? newLine : "").append(line);
                        flag = true;
                    }
                    // The body must be a bare decimal number. Otherwise NumberFormatException
                    // jumps to the catch, so no id is stored and the view or event is dropped.
                    System.out.println(Long.parseLong(result.toString()));
                    SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    editor.putLong("id", Long.parseLong(result.toString()));
                    // commit writes synchronously, so the id is saved before the continuation's
                    // new thread reads it.
                    editor.commit();
                    in.close();
                    if (viewName != null)
                        sendView(applicationContext, viewName);
                    else
                        sendEvent(applicationContext, eventName, detail);

                } else {
                    // No id is stored and the pending view or event is not sent.
                    System.out.println("Error: Could not get device ID from server.");
                }
                client.disconnect();
            } catch (Exception e) {
                System.out.println("No internet connection available.");
            }
        }).start();
    }

    /**
     * Mirrors sendView but posts an event name and detail to the "event" path; the response code
     * here is only printed, so nothing triggers re-registration.
     */
    static void sendEvent(Context applicationContext, String eventName, String detail) {
        new Thread(() -> {
            try {
                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                long id = sharedPreference.getLong("id", -1);
                if (id != -1) { // if we have a device Id, then send the event
                    // A null eventName or detail is written as the quoted text "null".
                    String json = "{\"id\":\"" + id + "\",\"name\":\"" + eventName + "\",\"detail\":\"" + detail + "\"}";
                    System.out.println("json is:" + json);
                    URL url = new URL(analyticsURL + "event");
                    HttpsURLConnection client = (HttpsURLConnection) url.openConnection();
                    client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    client.setRequestProperty("Authorization", basicAuth);
                    client.setDoOutput(true);
                    client.setRequestMethod("POST");
                    OutputStream os = client.getOutputStream();
                    os.write(json.getBytes());
                    os.flush();
                    os.close();
                    int responseCode = client.getResponseCode();
                    System.out.println("responseCode" + responseCode);
                    client.disconnect();
                } else {
                    sendDeviceAndContinue(applicationContext, null, eventName, detail);
                }
            } catch (Exception e) {
                System.out.println("No internet connection available.");
            }
        }).start();
    }
}
