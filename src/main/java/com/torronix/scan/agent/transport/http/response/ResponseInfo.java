package com.torronix.scan.agent.transport.http.response;

import java.net.URL;
import java.util.List;

/**
 * What is known of a response: the URLs requested, the last being the one that answered after
 * redirects, and its status code (0 when none came).
 */
public final class ResponseInfo {

    /**
     * Never empty after a request was sent; the last URL is the one that answered.
     */
    public final List<URL> urls;
    /**
     * 0 when the request failed before any response, as on a network error.
     */
    public final int status;

    public ResponseInfo(List<URL> urls, int status) {
        this.urls = urls;
        this.status = status;
    }

    @Override
    public String toString() {
        return status + " from " + urls.get(urls.size() - 1);
    }
}
