// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adinit.InitStatus;

public class MobileAds {
    public interface InitListener {
        void onInitComplete(InitStatus status);
    }

    /** Initializes the SDK; the listener is called on the main thread once that is done. */
    public static void initialize(Activity activity, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitComplete(new InitStatus()));
    }
}
