/*
 * Callback through which AdManager reports that ad setup has finished; AdManager's notifyListener
 * always passes true.
 */
package app.ads;

interface AdInitListener {
    void onResult(boolean success);
}
