/*
 * Holds one integer resource id, assigned once in the static initializer.
 */
package app.availability;

public abstract class AvailabilityStrings {
    public static final int resId;

    static {
        resId = 2131689551;
    }

}
