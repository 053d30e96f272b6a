package com.torronix.scan.agent.transport.http.request;

/**
 * A request's body and its content type.
 */
public final class RequestBody {

    /**
     * Sent as the Content-Type header on every hop.
     */
    public final String contentType;
    public final Payload payload;

    public RequestBody(String contentType, Payload payload) {
        this.contentType = contentType;
        this.payload = payload;
    }
}
