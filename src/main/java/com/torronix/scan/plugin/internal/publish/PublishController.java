package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.buildevents.BuildEventsPayload;

/**
 * Publishes a build's events as a build scan; reports its failures itself and never throws.
 */
public interface PublishController {

    /**
     * Failures are reported inside the call and never thrown, so a caller only reads the returned
     * flag.
     */
    boolean publish(ConnectionSpec connectionSpec, BuildAgentToolVersion producerBuildAgentToolVersion, String buildInvocationId, BuildEventsPayload payload,
                    LoggingMode loggingMode, boolean accessKeyProvisionRequiresExplicitServerAddress, boolean targetsDualServer);
}
