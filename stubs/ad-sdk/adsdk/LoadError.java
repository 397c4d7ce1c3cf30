// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

public class LoadError {
    private final String message;

    public LoadError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadError: " + message;
    }
}
