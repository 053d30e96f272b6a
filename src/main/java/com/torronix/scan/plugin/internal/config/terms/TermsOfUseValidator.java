package com.torronix.scan.plugin.internal.config.terms;

import com.torronix.scan.agent.http.ConnectionSpec;

/**
 * Whether publishing to a server is allowed by the terms of use that the build names.
 */
@FunctionalInterface
public interface TermsOfUseValidator {

    /**
     * Asked with the server that the scan would be published to.
     */
    boolean isAccepted(ConnectionSpec connectionSpec);
}
