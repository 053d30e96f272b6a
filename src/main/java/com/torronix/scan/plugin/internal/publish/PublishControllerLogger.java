/*
 * Turns each kind of publishing failure into a warning for the user. Every public method builds a
 * reason sentence from the failure and hands it to failed, which prints a blank line, the reason
 * and a help pointer for the server of the connection, all at warn level.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.response.ResponseInfo;
import com.torronix.scan.agent.transport.protocol.publish.TokenFailure;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.util.Optional;

/**
 * Tells the user why a build scan was not published.
 */
final class PublishControllerLogger {

    private final LoggingController logger;
    private final BuildAgentToolVersion buildAgentToolVersion;

    PublishControllerLogger(LoggingController logger, BuildAgentToolVersion buildAgentToolVersion) {
        this.logger = logger;
        this.buildAgentToolVersion = buildAgentToolVersion;
    }

    void logInternalError(Exception error, ConnectionSpec connectionSpec) {
        // The message names the plugin version, so users can report which version hit the error.
        failed("an internal error of the plugin " + buildAgentToolVersion.agentVersion.asString() + ": " + error.getMessage(), connectionSpec);
    }

    void logHttpError(ResponseInfo info, String details, ConnectionSpec connectionSpec) {
        // With status 503 and empty details this reads "the server answered with status 503 (<last
        // url>)"; non-empty details are appended after a colon.
        failed("the server answered with status " + info.status + " (" + lastUrl(info) + ")" + (details.isEmpty() ? "" : ": " + details), connectionSpec);
    }

    void logResponseError(ResponseInfo info, Exception error, ConnectionSpec connectionSpec) {
        failed("the response of " + lastUrl(info) + " could not be read: " + error.getMessage(), connectionSpec);
    }

    void logNetworkError(Exception error, ConnectionSpec connectionSpec) {
        // Uses the exception's toString, which includes its class name, and not only its message
        // as the other methods do.
        failed("network error '" + error + "' connecting to " + connectionSpec.server.asString(), connectionSpec);
    }

    void logTokenFailure(ResponseInfo info, TokenFailure failure, String accessKeySources, ConnectionSpec connectionSpec, Optional<String> accessKey,
                         boolean accessKeyProvisionRequiresExplicitServerAddress) {
        // The hint about where access keys are looked up is added only when no access key was
        // found.
        String keyHint = accessKey.isPresent() ? "" : " No access key for " + connectionSpec.server.address() + " was found in " + accessKeySources + ".";
        failed(failure.message + "." + keyHint, connectionSpec);
    }

    void logUploadFailure(ResponseInfo info, ConnectionSpec connectionSpec) {
        failed("the upload to " + lastUrl(info) + " was refused (status " + info.status + ")", connectionSpec);
    }

    private void failed(String reason, ConnectionSpec connectionSpec) {
        // The blank line sets the failure apart from the build output printed before it.
        logger.warn("");
        logger.warn("Publishing build scan failed due to " + reason);
        logger.warn("For help see " + BuildScanPublisher.helpUrl(connectionSpec) + ".");
    }

    private static String lastUrl(ResponseInfo info) {
        // The request's last URL; info.urls must not be empty, since get(-1) would throw.
        return String.valueOf(info.urls.get(info.urls.size() - 1));
    }
}
