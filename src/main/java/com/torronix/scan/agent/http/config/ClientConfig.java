/*
 * Holds an HTTP client's settings in public final fields: timeouts, retry count and listener,
 * whether HTTPS needs trust, proxies and extra headers. They are assembled through
 * ClientConfigBuilder, either directly via builder() or via build(), which first lets a
 * caller-supplied consumer adjust the builder and then applies a ConnectionSpec. Because the spec
 * is applied last, its headers and proxies come after the consumer's, and its trust flag replaces
 * any value the consumer set. Default timeouts can be replaced by JVM system properties given in
 * milliseconds, and these are read whenever a builder is created.
 */
package com.torronix.scan.agent.http.config;

import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.transport.http.connection.ConnectionSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public final class ClientConfig {

    /**
     * These defaults of 3 s for connect and 5 s for read apply only when the matching system
     * property is absent.
     */
    private final static Duration defaultConnectTimeout = Duration.ofSeconds(3);
    private final static Duration defaultReadTimeout = Duration.ofSeconds(5);

    public final Duration readTimeout;
    public final Duration connectTimeout;

    public final int retries;
    public final RetryListener retryListener;

    public final boolean httpsRequiresTrust;
    public final List<Proxy> proxies;
    public final List<HttpHeader> headers;

    private ClientConfig(Duration readTimeout, Duration connectTimeout, int retries, RetryListener retryListener, boolean httpsRequiresTrust, List<Proxy> proxies, List<HttpHeader> headers) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.retries = retries;
        this.retryListener = retryListener;
        this.httpsRequiresTrust = httpsRequiresTrust;
        this.proxies = proxies;
        this.headers = headers;
    }

    public static ClientConfigBuilder builder() {
        return new ClientConfigBuilder();
    }

    /**
     * The order is: consumer first, then the connection spec. For example, a header added by the
     * consumer precedes the spec's headers, and setHttpsRequiresTrust(false) in the consumer is
     * overwritten by the spec's flag.
     */
    public static ClientConfig build(ConnectionSpec connectionSpec, Consumer<? super ClientConfigBuilder> configBuilder) {
        ClientConfigBuilder builder = builder();
        configBuilder.accept(builder);
        builder.setConnectionSpec(connectionSpec);
        return builder.build();
    }

    public static ClientConfig of(ConnectionSpec connectionSpec) {
        // No customization is applied, so the result holds only the defaults plus what the spec
        // supplies.
        return build(connectionSpec, __ -> {});
    }

    public static final class ClientConfigBuilder {
        /**
         * The retry count starts at 2.
         */
        private int retries = 2;
        /**
         * Field initializers run for each new builder, so the timeout system properties are read
         * at that moment. A read property of "2500" yields 2.5 s, and a non-numeric value throws
         * NumberFormatException from Long.parseLong.
         */
        private Duration readTimeout = readTimeoutOverride(defaultReadTimeout);
        private final Duration connectTimeout = connectTimeoutOverride(defaultConnectTimeout);
        private RetryListener retryListener = RetryListener.NO_OP;

        private final List<Proxy> proxies = new ArrayList<>();
        private boolean httpsRequiresTrust = true;
        private final List<HttpHeader> headers = new LinkedList<>();

        /**
         * Headers keep insertion order, and repeated names are kept as separate entries.
         */
        public ClientConfigBuilder addHeader(String name, String value) {
            this.headers.add(new HttpHeader(name, value));
            return this;
        }

        /**
         * Converts validated Headers into HttpHeader entries appended after any already added. It
         * is reached only through setConnectionSpec.
         */
        private ClientConfigBuilder addHeaders(Headers headers) {
            this.headers.addAll(headers.toHeaderList());
            return this;
        }

        public ClientConfigBuilder setReadTimeout(Duration readTimeout) {
            // The argument goes through the same override, so a set property wins. For example,
            // with the read property "1000", setReadTimeout(Duration.ofSeconds(10)) still results
            // in 1 s.
            this.readTimeout = readTimeoutOverride(readTimeout);
            return this;
        }

        public ClientConfigBuilder setRetryListener(RetryListener retryListener) {
            this.retryListener = retryListener;
            return this;
        }

        ClientConfigBuilder setHttpsRequiresTrust(boolean value) {
            this.httpsRequiresTrust = value;
            return this;
        }

        private ClientConfigBuilder setConnectionSpec(ConnectionSpec connectionSpec) {
            // Appends the spec's headers and proxies and then sets its trust flag, returning the
            // same builder so the calls can chain.
            return addHeaders(connectionSpec.headers)
                .addProxies(connectionSpec.proxies)
                .setHttpsRequiresTrust(connectionSpec.httpsRequiresTrust);
        }

        public ClientConfigBuilder addProxy(Proxy proxy) {
            this.proxies.add(proxy);
            return this;
        }

        public ClientConfigBuilder addProxies(List<Proxy> proxies) {
            proxies.forEach(this::addProxy);
            return this;
        }

        /**
         * Returns the configured client configuration.
         */
        public ClientConfig build() {
            // Headers are handed over as a read-only view of the builder's list.
            return new ClientConfig(readTimeout, connectTimeout, retries, retryListener, httpsRequiresTrust, proxies, Collections.unmodifiableList(headers));
        }
    }

    /**
     * When the property is absent, the current value is turned into a millisecond string and
     * parsed back, so the result equals the current value truncated to millisecond precision.
     */
    private static Duration readTimeoutOverride(Duration current) {
        return Duration.ofMillis(Long.parseLong(System.getProperty("com.torronix.develocity.http.timeout.readMillis", Long.toString(current.toMillis()))));
    }

    private static Duration connectTimeoutOverride(Duration current) {
        return Duration.ofMillis(Long.parseLong(System.getProperty("com.torronix.develocity.http.timeout.connectMillis", Long.toString(current.toMillis()))));
    }
}
