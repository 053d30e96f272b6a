package com.torronix.enterprise.testacceleration.client.selection.coverage;

/**
 * Partial code coverage could not be fetched.
 */
public class CodeCoverageDownloadException extends Exception {

    /**
     * The cause holds the I/O or URI failure that stopped the fetch.
     */
    public CodeCoverageDownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
