/*
 * Carries a request's ResponseInfo with either its parsed value or its ErrorInfo; success sets no
 * error and failure sets no value, and the accessors throw IllegalStateException for the absent
 * side.
 */
package com.torronix.scan.agent.transport.http.response;

import javax.annotation.Nullable;

/**
 * The outcome of a request: the parsed response, or why there is none.
 */
public final class HttpResult<T> {

    public final ResponseInfo info;
    @Nullable
    private final T value;
    @Nullable
    private final ErrorInfo errorInfo;

    private HttpResult(ResponseInfo info, @Nullable T value, @Nullable ErrorInfo errorInfo) {
        this.info = info;
        this.value = value;
        this.errorInfo = errorInfo;
    }

    public static <T> HttpResult<T> success(ResponseInfo info, T value) {
        return new HttpResult<>(info, value, null);
    }

    public static <T> HttpResult<T> failure(ResponseInfo info, ErrorInfo errorInfo) {
        return new HttpResult<>(info, null, errorInfo);
    }

    /**
     * Decided by the error alone.
     */
    public boolean isFailure() {
        return errorInfo != null;
    }

    /**
     * Checks the value rather than the error, so it also throws for a success built with a null
     * value.
     */
    public T value() {
        if (value == null) {
            throw new IllegalStateException("The request failed: " + info);
        }
        return value;
    }

    public ErrorInfo errorInfo() {
        if (errorInfo == null) {
            throw new IllegalStateException("The request succeeded: " + info);
        }
        return errorInfo;
    }

    @Override
    public String toString() {
        return "HttpResult{" + info + "}";
    }
}
