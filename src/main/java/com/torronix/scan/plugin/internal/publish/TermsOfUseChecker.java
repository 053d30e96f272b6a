package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.config.terms.TermsOfUseValidator;
import com.torronix.scan.plugin.internal.connection.settings.ConnectionSettings;
import com.torronix.scan.plugin.internal.logging.LoggingController;

/**
 * Checks the terms of use before a build scan is published, and says why it is not when they are
 * not accepted.
 */
public final class TermsOfUseChecker {

    private TermsOfUseChecker() {
    }

    public static boolean check(LoggingController logger, ConnectionSettings connectionSettings, ConnectionSpec connectionSpec, TermsOfUseValidator validator) {
        // Accepted terms let the scan be published without output. Only a refusal is logged, after
        // an empty line.
        if (validator.isAccepted(connectionSpec)) {
            return true;
        }
        logger.warn("");
        logger.warn("The build scan was not published to " + connectionSpec.server.asString() + " because the terms of use were not accepted: "
            + "set buildScan.termsOfUseAgree to 'yes' to accept the terms named by buildScan.termsOfUseUrl.");
        return false;
    }
}
