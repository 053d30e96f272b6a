package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;

/**
 * What the status of a selection server's answer means.
 */
final class HttpStatusChecks {

    private HttpStatusChecks() {
    }

    static boolean isUnauthorized(StatusLine statusLine) {
        // Both 401 and 403 count as unauthorized.
        return statusLine.getStatusCode() == 401 || statusLine.getStatusCode() == 403;
    }

    /**
     * A proxy or gateway between the build and the server answered for it.
     */
    static boolean isNetworkUnavailable(StatusLine statusLine) {
        // 502, 503 and 504 only; a 500 is not counted here.
        int code = statusLine.getStatusCode();
        return code == 502 || code == 503 || code == 504;
    }

    static boolean isServerError(StatusLine statusLine) {
        // Also true for 502, 503 and 504, so a caller telling network trouble from server errors
        // has to ask isNetworkUnavailable first.
        return statusLine.getStatusCode() >= 500;
    }
}
