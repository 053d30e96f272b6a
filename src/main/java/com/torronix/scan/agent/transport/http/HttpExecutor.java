/*
 * Runs an HttpRequest over HttpURLConnection and turns each outcome into an HttpResult. execute
 * repeats the exchange while send throws IOException; send opens a connection per hop through
 * open, writes the body, follows redirects by hand and decides how to read and parse the answer.
 * open picks a proxy and applies timeouts, headers and the trust setting. One URL list is shared
 * by execute and send and becomes the record in each ResponseInfo.
 */
package com.torronix.scan.agent.transport.http;

import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.scan.agent.http.config.ClientConfig;
import com.torronix.scan.agent.http.config.Proxy;
import com.torronix.scan.agent.transport.http.request.HttpRequest;
import com.torronix.scan.agent.transport.http.request.RequestBody;
import com.torronix.scan.agent.transport.http.response.ErrorInfo;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.http.response.ResponseInfo;
import com.torronix.scan.plugin.internal.CollectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Sends a request as its client configuration says: timeouts, retries of network errors, the
 * proxy that applies to the address, extra headers, and trust of HTTPS certificates. Redirects
 * are followed with the same method and body, and every URL requested is recorded.
 */
public final class HttpExecutor {

    /**
     * The check is redirects < MAX_REDIRECTS, so at most ten hops and eleven URLs per attempt; a
     * further 3xx is returned as is.
     */
    private static final int MAX_REDIRECTS = 10;

    public <T> HttpResult<T> execute(HttpRequest<T> request) {
        ClientConfig config = request.clientConfig;
        List<URL> urls = new ArrayList<>();
        for (int attempt = 0; ; attempt++) {
            urls.clear();
            try {
                // Only IOExceptions reach the catch; HTTP error statuses and parse failures come
                // back from send as results and are never retried.
                return send(request, urls);
            } catch (IOException e) {
                // With retries 2, attempts 0 and 1 fail with 2 and 1 remaining and notify the
                // listener; attempt 2 gets 0 and returns failure. Zero or negative retries means
                // one try.
                int retriesRemaining = config.retries - attempt;
                if (retriesRemaining <= 0) {
                    // Status 0 marks that no response came; the URL list is copied into the
                    // result.
                    return HttpResult.failure(new ResponseInfo(new ArrayList<>(urls), 0), ErrorInfo.networkError(e));
                }
                config.retryListener.onRetry(e, retriesRemaining);
            }
        }
    }

    private static <T> HttpResult<T> send(HttpRequest<T> request, List<URL> urls) throws IOException {
        URL url = request.address.uri().toURL();
        for (int redirects = 0; ; redirects++) {
            urls.add(url);
            HttpURLConnection connection = open(url, request.clientConfig);
            connection.setRequestMethod(request.method.name());
            if (request.body.isPresent()) {
                RequestBody body = request.body.get();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.contentType);
                // A fixed Content-Length is taken from payload.size(), so writeTo must write
                // exactly that many bytes; each redirect and retry calls writeTo again.
                connection.setFixedLengthStreamingMode(body.payload.size());
                try (OutputStream out = connection.getOutputStream()) {
                    body.payload.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A 3xx without a Location, or past the limit, falls through and is handled like any
            // other non-2xx status.
            if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                // Location is resolved against the current URL, so a relative path keeps the
                // current host.
                url = new URL(url, location);
                continue;
            }
            ResponseInfo info = new ResponseInfo(new ArrayList<>(urls), status);
            // HttpURLConnection's getInputStream throws for 400 and above, so those read the error
            // stream, which may be null.
            byte[] body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            String contentType = connection.getContentType();
            boolean protocolBody = contentType != null && (contentType.startsWith("application/json") || contentType.contains("+json"));
            // A JSON body is parsed even on an error status, so a structured refusal such as a 401
            // with JSON reaches the caller as a success value carrying that status.
            if (status >= 200 && status < 300 || protocolBody) {
                try {
                    return HttpResult.success(info, request.parser.parse(body));
                } catch (IOException | RuntimeException e) {
                    // A parse failure on 2xx is a response error; on other statuses it falls
                    // through to an HTTP error with the raw body text.
                    if (status >= 200 && status < 300) {
                        return HttpResult.failure(info, ErrorInfo.responseError(e));
                    }
                }
            }
            return HttpResult.failure(info, ErrorInfo.httpError(status, new String(body, StandardCharsets.UTF_8)));
        }
    }

    private static HttpURLConnection open(URL url, ClientConfig config) throws IOException {
        Proxy proxy = null;
        for (Proxy candidate : config.proxies) {
            if (candidate.appliesTo(url)) {
                proxy = candidate;
                break;
            }
        }
        // With no matching proxy, NO_PROXY is passed explicitly, so the JVM's default proxy
        // selection is bypassed.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null
            ? url.openConnection(java.net.Proxy.NO_PROXY)
            : url.openConnection(new java.net.Proxy(proxy.isSocks() ? java.net.Proxy.Type.SOCKS : java.net.Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port))));
        // Basic credentials go only to HTTP proxies with a username; a null password becomes
        // empty, so user u gives u: before encoding.
        if (proxy != null && !proxy.isSocks() && proxy.username != null) {
            String credentials = proxy.username + ":" + (proxy.password == null ? "" : proxy.password);
            connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // Redirects are off so send can record each hop and resend the method and body itself.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout((int) config.connectTimeout.toMillis());
        connection.setReadTimeout((int) config.readTimeout.toMillis());
        for (HttpHeader header : config.headers) {
            connection.addRequestProperty(header.name(), header.value());
        }
        if (!config.httpsRequiresTrust && connection instanceof HttpsURLConnection) {
            trustAll((HttpsURLConnection) connection);
        }
        return connection;
    }

    /**
     * For a server the user allowed to be untrusted: any certificate and host name is accepted.
     */
    private static void trustAll(HttpsURLConnection connection) throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier((host, session) -> true);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Could not set up trust of the untrusted server", e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, as getErrorStream gives when there is no body, yields an empty array.
        if (in != null) {
            try (InputStream stream = in) {
                CollectionUtils.copy(stream, out);
            }
        }
        return out.toByteArray();
    }
}
