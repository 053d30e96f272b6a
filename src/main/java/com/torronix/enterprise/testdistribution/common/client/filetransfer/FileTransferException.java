/*
 * Carries a failed file transfer: the request that failed and, when the server answered, its
 * status code and response headers. The cause constructor leaves status and headers null, and the
 * status constructor sets no cause.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.java.tuple.Pair;

import java.util.stream.Stream;

public class FileTransferException extends RuntimeException {


    private final TransferRequest request;
    /**
     * Null when the failure happened without an HTTP response, so isClientError() then returns
     * false.
     */
    private Integer statusCode;
    private ResponseHeaders responseHeaders;

    FileTransferException(String msg, Throwable cause, TransferRequest request) {
        super(msg, cause);
        this.request = request;
    }

    FileTransferException(String msg, int statusCode, ResponseHeaders responseHeaders, TransferRequest request) {
        super(msg);
        this.statusCode = statusCode;
        this.responseHeaders = responseHeaders;
        this.request = request;
    }

    public TransferRequest getRequest() {
        return request;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    interface ResponseHeaders {
        String header(String name);

        Stream<Pair<String, String>> headerPairs();
    }

    ResponseHeaders getResponseHeaders() {
        return responseHeaders;
    }

    boolean isClientError() {
        // Only statuses 400 through 499 count: a 409 is a client error, while a 503 or a missing
        // status is not.
        return statusCode != null && 400 <= statusCode && statusCode <= 499;
    }

    public String getResponseHeader(String headerName) {
        // Returns null both when no headers were recorded and when the header is absent.
        return responseHeaders == null ? null : responseHeaders.header(headerName);
    }
}
