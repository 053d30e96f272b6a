/*
 * Builds the Apache HttpClient instances and the shared settings that the clients use. The default
 * request config sets a 5 second connect timeout and a 10 second socket timeout. createClient
 * applies credentials, the user agent, a per-route connection limit, optional caller configuration
 * and extra headers. The connection limit comes from system properties and also sizes
 * HttpFileTransferClient's thread pool.
 */
package com.torronix.enterprise.testdistribution.common.client.http;

import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpRequestInterceptor;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.conn.ssl.NoopHostnameVerifier;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.BasicCredentialsProvider;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.HttpClientBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.ssl.SSLContextBuilder;

import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

public class HttpClientFactory {

    public static final RequestConfig defaultRequestConfig = createRequestConfig(5_000);

    private static RequestConfig createRequestConfig(int connectTimeoutInMs) {
        return RequestConfig.custom()
            .setSocketTimeout(10_000)
            .setConnectTimeout(connectTimeoutInMs)
            .build();
    }

    public static CloseableHttpClient createClient(
        boolean allowUntrusted,
        List<HttpHeader> additionalHeaders,
        UserAgent userAgent,
        RequestConfig requestConfig,
        Consumer<HttpClientBuilder> configurer
    ) {
        HttpClientBuilder builder = HttpClientBuilder.create()
            .setDefaultCredentialsProvider(new BasicCredentialsProvider())
            .setDefaultRequestConfig(requestConfig)
            .setUserAgent(userAgent.value())
            .setMaxConnPerRoute(maxParallelConnections());
        if (allowUntrusted) {
            try {
                SSLContext sslContext = new SSLContextBuilder()
                    .loadTrustMaterial((chain, authType) -> true)
                    .build();
                builder.setSSLContext(sslContext);
            } catch (Exception e) {
                throw new RuntimeException("Failed to configure SSL", e);
            }
            builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        }

        // Runs after the built-in settings, so the configurer can override them, but before the
        // header interceptor is added.
        configurer.accept(builder);

        // Added last, so additionalHeaders are applied to every request after any other
        // interceptors. addHeader appends instead of replacing.
        builder.addInterceptorLast((HttpRequestInterceptor) (request, context) -> additionalHeaders
            .forEach(h -> request.addHeader(h.name(), h.value())));

        return builder.build();
    }

    public static int maxParallelConnections() {
      String value = System.getProperty("gradle.internal.testdistribution.maxParallelConnections");
      if (value == null) {
        value = System.getProperty("develocity.internal.testdistribution.maxParallelConnections");
      }
      // The gradle property takes precedence over the develocity one. With neither set the limit
      // is 4, and a non-numeric value throws NumberFormatException.
      return value == null ? 4 : Integer.parseInt(value);
    }
}
