package com.torronix.scan.agent.transport.http.response;

import javax.annotation.Nullable;

/**
 * Why a request failed: exactly one of an unexpected HTTP status, an unreadable response, or a
 * network error.
 */
public final class ErrorInfo {

    @Nullable
    public final HttpError httpError;
    @Nullable
    public final Exception responseError;
    @Nullable
    public final Exception networkError;

    /**
     * Private, so only the factories below build one, each with exactly one cause set.
     */
    private ErrorInfo(@Nullable HttpError httpError, @Nullable Exception responseError, @Nullable Exception networkError) {
        this.httpError = httpError;
        this.responseError = responseError;
        this.networkError = networkError;
    }

    /**
     * Details are the response body decoded as UTF-8, empty when there was no body.
     */
    public static ErrorInfo httpError(int status, String details) {
        return new ErrorInfo(new HttpError(status, details), null, null);
    }

    public static ErrorInfo responseError(Exception error) {
        return new ErrorInfo(null, error, null);
    }

    /**
     * Used when no response came; the result's status is then 0.
     */
    public static ErrorInfo networkError(Exception error) {
        return new ErrorInfo(null, null, error);
    }

    /**
     * A response with a status the protocol does not expect, and its body as text.
     */
    public static final class HttpError {

        public final int status;
        public final String details;

        HttpError(int status, String details) {
            this.status = status;
            this.details = details;
        }
    }
}
