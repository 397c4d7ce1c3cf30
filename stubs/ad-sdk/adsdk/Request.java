// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

public class Request {
    public static class Builder {
        public Request build() {
            return new Request();
        }
    }
}
