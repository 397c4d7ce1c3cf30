// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package consent;

import android.app.Activity;

public class ConsentService {
    private static final ConsentInfo info = new ConsentInfo();

    public interface FormListener {
        void onFormDismissed(ConsentError error);
    }

    public static ConsentInfo getConsentInfo(Activity activity) {
        return info;
    }

    /** No form is ever required: the listener is told so at once, with no error. */
    public static void showFormIfRequired(Activity activity, FormListener listener) {
        listener.onFormDismissed(null);
    }
}
