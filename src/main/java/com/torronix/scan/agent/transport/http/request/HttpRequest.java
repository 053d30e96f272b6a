package com.torronix.scan.agent.transport.http.request;

import com.torronix.scan.agent.http.UploadAddress;
import com.torronix.scan.agent.http.config.ClientConfig;

import java.io.IOException;
import java.util.Optional;

/**
 * A request to a server and how its response body is read.
 */
public final class HttpRequest<T> {

    public final ClientConfig clientConfig;
    public final UploadAddress address;
    public final Method method;
    /**
     * Empty for a bodiless request; when present, it is written again on every retry and redirect.
     */
    public final Optional<RequestBody> body;
    public final Parser<T> parser;

    public HttpRequest(ClientConfig clientConfig, UploadAddress address, Method method, Optional<RequestBody> body, Parser<T> parser) {
        this.clientConfig = clientConfig;
        this.address = address;
        this.method = method;
        this.body = body;
        this.parser = parser;
    }

    public enum Method {
        GET, POST
    }

    /**
     * Reads a response body; a body it cannot read is a response error.
     */
    @FunctionalInterface
    public interface Parser<T> {

        /**
         * Also called for error statuses with a JSON body, so it must accept failure objects as
         * well as answers.
         */
        T parse(byte[] body) throws IOException;
    }
}
