/*
 * Immutable result of one sendRequest call: the endpoint, the HTTP status, and the first response
 * line, which is null when it was not read.
 */
package app.ads;

public
class ApiResponse
{
    public final int responseCode;

    public final String body;

    public final String endpoint;

    public
    ApiResponse(String endpoint, int responseCode, String body) {

        this.endpoint = endpoint;
        this.responseCode = responseCode;
        this.body = body;
    }
}
