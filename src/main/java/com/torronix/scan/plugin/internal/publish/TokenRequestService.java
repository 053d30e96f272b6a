package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.protocol.publish.TokenResponse;

import java.util.Optional;

/**
 * Asks the server for a build scan id and an upload token.
 */
public interface TokenRequestService {

    /**
     * payloadSize is sent before any upload. accessKey may be empty.
     */
    HttpResult<TokenResponse> requestToken(ConnectionSpec connectionSpec, BuildAgentToolVersion buildAgentToolVersion, String buildInvocationId, long payloadSize, Optional<String> accessKey);
}
