/*
 * Message handler bound to the creating thread's looper, or to the main looper when that thread
 * has none. Message 1 asks the owner for the current status code and shows a resolution only when
 * the owner calls it resolvable; any other message is logged and ignored.
 */
package app.availability;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import handler.BaseHandler;

final class ApiAvailabilityHandler extends BaseHandler {
    final AvailabilityChecker owner;
    private final Context appContext;

    public ApiAvailabilityHandler(AvailabilityChecker owner, Context appContext) {
        // Falls back to the main looper so the handler can be built from a thread without a
        // looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.owner = owner;
        // Keeps only the application context, not the context passed in.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int message_what = message.what;

        switch (message_what) {
            case 1:
                int errorCode = owner.getStatusCode(appContext);
                if (owner.isResolvable(errorCode)){
                    owner.showResolution(appContext, errorCode);
                }
                return;
            default:
                Log.w("GoogleApiAvailability", new StringBuilder(50).append("Don't know how to handle this message: ").append(message_what).toString());
                return;
        }
    }
}
