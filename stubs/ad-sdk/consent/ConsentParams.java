// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package consent;

public class ConsentParams {
    public static class Builder {
        public ConsentParams build() {
            return new ConsentParams();
        }
    }
}
