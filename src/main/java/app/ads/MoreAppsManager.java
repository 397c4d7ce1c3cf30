/*
 * Downloads a semicolon-separated list of other apps on a background thread and caches the raw
 * line in the app's preferences. It parses that line into the static apps list of five-field
 * entries, leaving out the entry of the calling app's key. If the download or the parse fails,
 * retryFetch falls back to the cached line. loaded records whether a list is available, and
 * startMoreAppsDownload skips the fetch while it is true.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public abstract
class MoreAppsManager
{
    public static
    String imageBaseUrl = "https://vendor.example/moreapps/android_img/";

    /**
     * Each inner list holds one app's five fields in server order; parseMoreApps rebuilds the list
     * in place.
     */
    public static
    List<List<String>> apps = new ArrayList<>();

    public static
    boolean loaded;

    /**
     * Reads only the first response line, with 5 s connect and read timeouts, and caches it before
     * parsing, so a line that parses stays usable offline. A failed parse removes that cache and
     * makes this method throw.
     */
    private static void fetchMoreApps(Context context, String appKey) throws Exception
    {
        URL url = new URL("https://vendor.example/moreapps/android");
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.connect();

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String moreApps = in.readLine();

        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("moreApps", moreApps).apply();

        boolean saved = parseMoreApps(moreApps, context, appKey);

        connection.disconnect();

        if (!saved)
            throw new Exception("could not save more apps");
    }

    private static void retryFetch(int retryDelayMs, Context context, String appKey)
    {
        // The delay comes before the single attempt, and zero or less fetches at once. loaded ends
        // true after a good fetch or after the cached line parses, and false when no cache exists.
        try {
            try {
                if (retryDelayMs > 0)
                    Thread.sleep(retryDelayMs);
            } catch (Exception e) {
                Log.w("MoreApps", "tryDownloadMoreApps could not sleep");
            }

            fetchMoreApps(context, appKey);
            loaded = true;
        } catch (Exception e) {
            // download failed, fall back to the last saved list
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            String moreApps = prefs.getString("moreApps", "");
            if (moreApps.equals(""))
                loaded = false;
            else
                loaded = parseMoreApps(moreApps, context, appKey);
        }
    }

    /**
     * Synchronized, and clears apps first, so each parse replaces the list rather than appending.
     * Grouping counts by position in the full list, so appKey is expected as the first of its five
     * fields.
     */
    private static synchronized boolean parseMoreApps(String moreApps, Context context, String appKey)
    {
        try {
            String[] appData = moreApps.split(";");
            List<String> app = new ArrayList<>();
            apps.clear();
            int skip = 0;

            // Example with appKey a and "a;1;2;3;4;b;5;6;7;8": index 0 matches and sets skip,
            // indexes 1 to 4 are skipped, 5 to 9 are collected, and at index 9 (9 % 5 == 4)
            // [b,5,6,7,8] is added. A trailing group shorter than five fields is never added.
            for (int i = 0; i < appData.length; i++) {
                Log.i("MoreApps", appData[i]);
                if (appData[i].equals(appKey)) {
                    // each app has 5 entries, skip the other 4 of this app
                    skip = 4;
                    continue;
                }
                if (skip > 0) skip--;
                else
                {
                    app.add(appData[i]);
                    if (i % 5 == 4)
                    {
                        apps.add(app);
                        app = new ArrayList<>();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception drops the cached copy, so the fallback in retryFetch won't parse it
            // again.
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            prefs.edit().remove("moreApps").apply();
            return false;
        }

        return true;
    }

    public static
    void startMoreAppsDownload(final Context context, final String appKey, final int retryDelayMs)
    {
        // Returns at once. Once a list is loaded it does nothing; otherwise each call starts its
        // own fetch thread.
        if (!loaded) {
            new Thread(new Runnable() {
                public void run() {
                    retryFetch(retryDelayMs, context, appKey);
                }
            }).start();
        }
    }
}
