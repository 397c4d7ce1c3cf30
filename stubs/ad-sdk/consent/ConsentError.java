// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package consent;

public class ConsentError {
    private final int code;
    private final String message;

    public ConsentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
