/*
 * Re-exposes the base class's resource id and resource lookup under this class, delegating both to
 * AvailabilityResourcesBase.
 */
package app.availability;

import android.content.Context;
import android.content.res.Resources;

public abstract class AvailabilityResources extends AvailabilityResourcesBase {
    public static final int resourceId = AvailabilityResourcesBase.baseResourceId;

    public static Resources getResources(Context context) {
        return AvailabilityResourcesBase.getResources(context);
    }
}
