// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInfo {
    private static boolean granted = true;

    public interface UpdateListener {
        void onUpdated();
    }

    public interface FailureListener {
        void onFailure(ConsentError error);
    }

    /** Consent counts as granted unless a test withholds it here. */
    public static void setGranted(boolean value) {
        granted = value;
    }

    /** The update succeeds; the listener is called on the main thread. */
    public void requestUpdate(Activity activity, ConsentParams params, UpdateListener onSuccess, FailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onUpdated);
    }

    public boolean isGranted() {
        return granted;
    }
}
