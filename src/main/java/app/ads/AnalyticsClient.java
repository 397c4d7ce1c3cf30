/*
 * Queues analytics packets and posts them as flat JSON over HTTPS with a Basic Authorization
 * header, one request at a time through the shared connectionFlag. trackEvent and trackPageView
 * add a packet and start a thread that runs processQueue. processQueue needs a server-issued id in
 * prefs; until one exists it calls sendDevice, which registers the device, stores the id and
 * restarts processing. When a send throws, handleInterruption starts a single background watcher
 * that polls isConnected about once a second, and once the host answers it calls
 * onInternetRestored to resend a pending registration and drain the queue. The interrupting,
 * connected and devicePending flags coordinate these threads.
 */
package app.ads;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

public
class AnalyticsClient
{
    public
    Context context;

    public
    SecurePreferences prefs;

    /**
     * Complete Authorization header value, fixed at construction and sent with every sendRequest
     * call.
     */
    private final
    String authorization;

    /**
     * Static, so at most one connection watcher runs across all instances; true from the moment
     * handleInterruption starts a watcher until that watcher's onComplete.
     */
    public static
    final AtomicBoolean interrupting = new AtomicBoolean(false);

    public
    String apiUrl;

    /**
     * Static and shared by every instance; sendRequest waits on it, marks it busy and clears it in
     * its finally block.
     */
    public static final WaitableFlag connectionFlag = new WaitableFlag(
            "OpenConnection");

    /**
     * A concurrent queue, so producers can add while processQueue iterates, and its iterator
     * tolerates removal during the for-each.
     */
    public
    Queue<ApiPacket> queue = new ConcurrentLinkedQueue<>();

    private final
    String tag = "Analytics";

    /**
     * Cache for getUuid; stays null until the first call.
     */
    private
    String uuid = null;

    public
    AnalyticsClient(Context context, SecurePreferences prefs, String apiNameAndKey, int analyticsApiVersion)
    {
        // For this one API name the user:password bytes come from decrypting a fixed blob with the
        // key held by prefs, so prefs must carry the matching key; any other name builds the pair
        // from the name itself.
        if (apiNameAndKey.equals("cubelines_android")) {
            // the credentials of this app are stored encrypted
            byte[] hash     = prefs.decrypt(Base64.decode("AAAAG7Nn34PRJm846SOKkv9bdPNarUAC5FFh26JbCA6BUwlC", Base64.NO_WRAP));
            this.authorization = "Basic " + Base64.encodeToString(hash, Base64.NO_WRAP);
        } else {
            String myUser = apiNameAndKey + ":YOUR_API_PASSWORD";
            this.authorization = "Basic " + Base64.encodeToString(myUser.getBytes(), Base64.NO_WRAP);
        }
        this.context = context;
        this.prefs = prefs;

        // Base URL ending in a slash, to which sendRequest appends the endpoint; name x and
        // version 2 give a base ending in x/v2/, and the event endpoint then ends in x/v2/event.
        this.apiUrl = "https://api.vendor.example/" + apiNameAndKey +
                "/v" + analyticsApiVersion + "/";
        Log.v(tag, "apiURL:" + apiUrl);
    }

    // builds a flat JSON object from the id and the key/value pairs
    private static
    String buildJson(String id, List params)
    {
        // Each pair first closes the previous value with a quote, so the id's quote is closed by
        // the first pair or by the final closing text. Only values get backslash and quote
        // escaped; keys go in as they are. Example: id 7 with name=open and detail=a"b gives
        // {"id":"7","name":"open","detail":"a\"b"}, and an empty list gives {"id":"7"}.
        StringBuilder json = new StringBuilder("{\"id\":\"" + id);
        for (Object keyValuePair : params) {
            json.append("\",\"");
            json.append(((KeyValuePair)keyValuePair).getKey());
            json.append("\":\"");
            json.append(((KeyValuePair)keyValuePair).getValue()
                    .replace("\\", "\\\\").replace("\"", "\\\""));
        }
        json.append("\"}");

        return json.toString();
    }

    private
    String deviceName()
    {
        // Prefers Build.BRAND and falls back to Build.MANUFACTURER when the brand is null or
        // empty, then appends Build.MODEL after a space. Brand abc with model Z9 gives "abc Z9";
        // with neither brand nor manufacturer the result is just the model, or an empty string.
        String manufacturer = Build.BRAND;
        if (manufacturer == null || manufacturer.length() <= 0)
            manufacturer = "";
        if (manufacturer.equals(""))
        {
            manufacturer = Build.MANUFACTURER;
            if (manufacturer == null || manufacturer.length() <= 0)
                manufacturer = "";
        }

        String model = Build.MODEL;
        if (model != null && model.length() > 0)
        {
            if (manufacturer.equals(""))
                manufacturer = model;
            else
                manufacturer += " " + model;
        }
        return manufacturer;
    }

    /**
     * Synchronized so that concurrent first calls don't create two ids. It loads from prefs once;
     * when nothing is stored, it generates a random UUID and persists it, so the same id is
     * reported on later runs.
     */
    private synchronized
    String getUuid()
    {
        if (uuid == null) {
            uuid = prefs.getString("uuid", "");
            if (uuid.equals("")) {
                uuid = UUID.randomUUID().toString();
                prefs.putString("uuid", uuid);
            }
        }

        return uuid;
    }

    private
    boolean isConnected()
    {
        // Only an HTTP 200 from the host root counts as connected. Any other status returns false
        // without trying ping, while any exception falls through to pingHost. Each attempt can
        // block up to timeoutMs.
        HttpsURLConnection conn = null;
        int responseCode = 0;
        try {
            URL url = new URL("https://vendor.example");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.connect();
            responseCode = conn.getResponseCode();
            conn.disconnect();
            return responseCode == HttpsURLConnection.HTTP_OK;
        } catch (Exception e) {
            // the HTTP check failed, fall back to a ping of the host
            boolean isConnected = false;
            try {
                Log.w(tag, "isConnected could not connect via http, now trying ping!");
                isConnected = pingHost();
            } catch (Exception f) {
                Log.e(tag, "isConnected: Crashed!" + f);
                isConnected = false;
            }
            return isConnected;
        }
    }

    private
    void waitForConnection(final ObservableEmitter emitter) throws InterruptedException
    {
        // Runs on the watcher's io thread and emits an increasing counter after each one-second
        // sleep. Because onNext runs on this same thread, each isConnected check finishes before
        // the next sleep. The loop completes once connected is true, which the observer sets.
        long i = 0;
        while (!connected.get()) {
            Thread.sleep(1000);
            emitter.onNext(i++);
        }
        emitter.onComplete();
    }

    /**
     * Synchronized, so the threads started by startProcessing drain the queue one at a time. A
     * packet is removed only after sendRequest returns. A packet that throws stays queued for a
     * later run, and the loop goes on to the next packet after starting the watcher.
     */
    private synchronized
    void processQueue()
    {
        for (final ApiPacket packet : queue) {
            if (packet.type == ApiPacket.PacketType.device) {
                // NEVER send packet of type device!
                // method sendDevice handles permissions/exceptions correctly
                queue.remove(packet);
                Log.wtf(tag, "NEVER DIRECTLY SEND DEVICE!!!");
                continue;
            }
            // The id is read for each packet, so one saved meanwhile is picked up. With no id, the
            // method returns after sendDevice and leaves every packet queued; sendDevice restarts
            // processing once an id is stored.
            String id = prefs.getString("id", "");
            if (id.equals("")) {
                // sending empty device first...
                Log.d(tag, "no id saved yet, will send device first");
                sendDevice();
                return;
            }
            String json = buildJson(id, packet.params);
            Log.d(tag, "the json is:" + json);

            try {
                // The response body is read only when a callback will use it; trackEvent and
                // trackPageView pass null, so their POST replies are not read.
                ApiResponse result = sendRequest(packet.post, packet.endpoint, json,
                                                packet.callback != null);
                queue.remove(packet);
                if (packet.callback != null) {
                    // The callback must return a Boolean; any other result makes the cast throw
                    // into the Exception catch below, after the packet was already removed.
                    boolean endsSelfManaged = (Boolean)packet.callback.apply(result);
                    Log.i(tag, "the onComplete function for the " +
                            packet.endpoint + " endpoint finished with result:" + endsSelfManaged);
                }
            } catch (Exception e) {
                Log.i(tag, packet.endpoint + " (processApiPacket) failed. Maybe no internet connection available.");
                handleInterruption();
            } catch (Throwable x) {
                throw new RuntimeException(x);
            }
        }
    }

    // pings the API host once, true if it answered
    private static
    boolean pingHost() throws IOException, InterruptedException
    {
        String host = "vendor.example";
        // Runs the system ping with one packet and a one-byte payload; waitFor blocks until ping
        // exits, and exit status 0 means a reply arrived.
        Process pingProcess = Runtime.getRuntime().exec("ping -c 1 -s 1 " + host);
        int exitStatus = pingProcess.waitFor();
        return exitStatus == 0;
    }

    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes, used as both connect and read timeout. As an
     * instance field, it is set before the constructor body runs, even though it is declared
     * later.
     */
    public final
    int timeoutMs = 2 * 60 * 1000;

    /**
     * Throws IOException when the connection fails, and when an error status makes the input
     * stream unreadable; processQueue and sendDevice treat that as lost connectivity. Only the
     * first line of the response body is kept.
     */
    public
    ApiResponse sendRequest(boolean post, String endpoint, String json,
                       boolean waitForCallback) throws IOException
    {
        // only one request at a time: wait until the flag is free, then take it
        connectionFlag.waitWhileBusy(timeoutMs, true);

        connectionFlag.setBusy();
        HttpsURLConnection connection = null;
        try {
            Log.v(tag, "connHelper message/json for API/" + endpoint + " is:" + json);

            URL url = new URL(apiUrl + endpoint);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Authorization", authorization);
            connection.setDoOutput(true);

            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);

            String body = null;
            if (post) {
                connection.setRequestMethod("POST");
                OutputStream os = connection.getOutputStream();
                os.write(json.getBytes());
                os.flush();
                os.close();
                // Without a callback the POST reply body is never read; getResponseCode below
                // still waits for the status.
                if (waitForCallback) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    body = in.readLine();
                    in.close();
                }
            } else {
                connection.setRequestMethod("GET");
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                body = in.readLine();
                in.close();
            }

            int responseCode = connection.getResponseCode();
            Log.v(tag, "connHelper responseCode for API/" + endpoint + " is:" + responseCode);

            return new ApiResponse(endpoint, responseCode, body);
        } finally {
            // also after an error, so that the next request does not wait for the flag
            if (connection != null)
                connection.disconnect();
            connectionFlag.clearBusy();
        }
    }

    protected
    void handleInterruption() {
        // compareAndSet lets only the first caller start a watcher; calls made while it runs do
        // nothing until onComplete resets the flag.
        if (interrupting.compareAndSet(false, true)) {
            // checks the connection once a second until it is back
            Observable.create(emitter -> waitForConnection(emitter))
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object value) {
                    // connected is set before onInternetRestored, so the emitter loop stops after
                    // its next sleep.
                    if (isConnected()) {
                        Log.i(tag, "internetConnectionWasInterrupted: Internet connection established!");
                        connected.set(true);
                        onInternetRestored();
                    } else {
                        Log.i(tag, "internetConnectionWasInterrupted: still no connection to the Internet");
                    }
                }

                @Override
                public void onComplete() {
                    Log.i(tag, "internetConnectionWasInterrupted: completed");
                    // Resets both flags so that a later failure can start a new watcher whose loop
                    // begins in the waiting state.
                    interrupting.set(false);
                    connected.set(false);
                }

                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onSubscribe(Disposable subscription) {
                }
            });
        }
    }

    public
    void onInternetRestored()
    {
        // A failed registration is resent first. sendDevice may itself start processing, and the
        // synchronized processQueue runs those threads one after another.
        if (devicePending.get()) {
            devicePending.set(false);
            sendDevice();  // will on error handle interruption by itself
        }
        startProcessing();
    }

    /**
     * Set true by the watcher when the host answers, read by waitForConnection, and reset to false
     * when the watcher completes.
     */
    public final
    AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * True after a registration attempt threw, so onInternetRestored sends it again.
     */
    public final
    AtomicBoolean devicePending = new AtomicBoolean(false);

    public
    void startProcessing()
    {
        // Each call starts a new thread. Extra threads queue on processQueue's lock and then
        // process whatever is left.
        new Thread(new Runnable() {
            public void run() {
                processQueue();
            }
        }).start();
    }

    public
    void sendDevice()
    {
        try {
            // The body holds the uuid and model from getUuid and deviceName. The reply must be one
            // line of fields separated by semicolons.
            ApiResponse result = sendRequest(
                    true, "device", "{\"uuid\":\"" + getUuid() + "\"" +
                            ",\"model\":\"" + deviceName() + "\"}", true);
            if (result.responseCode == HttpsURLConnection.HTTP_CREATED || result.responseCode == HttpsURLConnection.HTTP_OK) {
                // Get response body
                String[] split = result.body.split(";", -1);
                if (split.length > 1) {
                    prefs.putString("location", split[0]);
                    prefs.putString("id", split[1]);
                    if (split.length > 2) {
                        if (!split[2].equals(""))
                            prefs.putString("g_id", split[2]);
                        if (split.length > 3 && !split[3].equals(""))
                            prefs.putString("playerName", split[3]);
                    }
                } else
                    prefs.putString("id", result.body);
                Log.i(tag, "sendDevice (processApiPacket) saved id and if available g_id and name. response from server was:" +
                        result.body);
            } else {
                Log.e(tag, "sendDevice (processApiPacket) failed. Maybe server error occurred. Could not get device ID from server.");
            }
            // Cleared on every outcome that didn't throw, including a non-2xx status, so
            // onInternetRestored won't resend it. Processing restarts only when some id is stored.
            devicePending.set(false);
            if (!prefs.getString("id", "").equals(""))
                startProcessing();
        } catch (Exception x) {
            Log.i(tag, "sendDevice (processApiPacket) failed. Maybe no internet connection available.");
            // Marks the registration for onInternetRestored before starting the watcher.
            devicePending.set(true);
            handleInterruption();
        }
    }

    public
    void trackEvent(String name, String detail)
    {
        // Queues a POST to the event endpoint with name and detail fields and no callback, then
        // starts processing; the packet remains queued while sending fails.
        List params = new ArrayList();
        params.add(new KeyValuePair("name", name));
        params.add(new KeyValuePair("detail", detail));

        ApiPacket packet = new ApiPacket(ApiPacket.PacketType.event, params, true, null);
        queue.add(packet);
        startProcessing();
    }

    public
    void trackPageView(String num)
    {
        // Same flow as trackEvent, with a single num field sent to the pageView endpoint.
        List params = new ArrayList();
        params.add(new KeyValuePair("num", num));

        ApiPacket packet = new ApiPacket(ApiPacket.PacketType.pageView, params, true, null);
        queue.add(packet);
        startProcessing();
    }
}
