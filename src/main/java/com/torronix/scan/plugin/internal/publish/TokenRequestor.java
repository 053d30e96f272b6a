/*
 * Requests an upload token by POSTing a JSON document to the server's token endpoint and parsing
 * the reply as a TokenResponse. The document describes the build tool type and version, the agent
 * version, the invocation ID and the payload size, plus an access key and project ID when present.
 * The endpoint path includes the tool identifier and agent version. Network retries are done by
 * the client configuration, and each one is logged through the shared logger.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.HttpExecutor;
import com.torronix.scan.agent.transport.http.ProjectId;
import com.torronix.scan.agent.http.UploadAddress;
import com.torronix.scan.agent.http.config.ClientConfig;
import com.torronix.scan.agent.transport.http.request.HttpRequest;
import com.torronix.scan.agent.transport.http.request.Payload;
import com.torronix.scan.agent.transport.http.request.RequestBody;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.protocol.publish.TokenResponse;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonFactory;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Optional;

final class TokenRequestor implements TokenRequestService {
    private final LoggingController logger;

    TokenRequestor(LoggingController logger) {
        this.logger = logger;
    }

    @Override
    public HttpResult<TokenResponse> requestToken(ConnectionSpec connectionSpec, BuildAgentToolVersion buildAgentToolVersion, String buildInvocationId, long payloadSize, Optional<String> accessKey) {
        UploadAddress tokenEndpoint = scanPublishUrl(connectionSpec, buildAgentToolVersion);
        // An absent access key is turned into null so that serialization leaves the field out.
        TokenRequest tokenRequest = new TokenRequest(buildAgentToolVersion.toolType.identifier(), buildAgentToolVersion.toolVersion.asString(), buildAgentToolVersion.agentVersion.asString(), buildInvocationId, payloadSize, accessKey.orElse(null), connectionSpec.projectId);
        return new HttpExecutor().execute(new HttpRequest<TokenResponse>(
            clientConfig(connectionSpec),
            tokenEndpoint, HttpRequest.Method.POST, Optional.of(new RequestBody("application/vnd.gradle.scan-token-request+json", Payload.of(serializeTokenRequest(tokenRequest)))),
                TokenResponse::parse
        ));
    }

    private ClientConfig clientConfig(ConnectionSpec connectionSpec) {
        // Only a retry listener is added here; i is the number of retries left and picks the
        // singular or plural word.
        return ClientConfig.build(connectionSpec.networkSettings, builder ->
                builder.setRetryListener((e, i) -> {
                    String s = (i == 1) ? "retry" : "retries";
                    logger.info(String.format("Publishing build scan failed due to network error '%s' (%s %s remaining)...", e, i, s));
                })
        );
    }

    private static UploadAddress scanPublishUrl(ConnectionSpec connectionSpec, BuildAgentToolVersion buildAgentToolVersion) {
        // The endpoint is built from the segments "scans/publish", the tool type identifier, the
        // agent version and "token".
        return connectionSpec.server.endpoint("scans/publish", buildAgentToolVersion.toolType.identifier(), buildAgentToolVersion.agentVersion.asString(), "token");
    }

    /**
     * Optional fields are left out rather than written as nulls: with no access key and no project
     * ID value, the object has just the five required fields.
     */
    private static byte[] serializeTokenRequest(TokenRequest tokenRequest) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try (JsonGenerator generator = new JsonFactory().createGenerator(stream)) {
            generator.writeStartObject();
            generator.writeStringField("buildToolType", tokenRequest.buildToolType);
            generator.writeStringField("buildToolVersion", tokenRequest.buildToolVersion);
            generator.writeStringField("buildAgentVersion", tokenRequest.buildAgentVersion);
            generator.writeStringField("providedBuildId", tokenRequest.providedBuildId);
            generator.writeNumberField("payloadSize", tokenRequest.payloadSize);
            if (tokenRequest.accessKey != null) {
                generator.writeStringField("accessKey", tokenRequest.accessKey);
            }
            if (tokenRequest.projectId != null && tokenRequest.projectId.value != null) {
                generator.writeStringField("projectId", tokenRequest.projectId.value);
            }
            generator.writeEndObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Read only after try-with-resources has closed the generator, which flushes its buffered
        // output into the stream.
        return stream.toByteArray();
    }

    /**
     * Holds the values to be serialized; accessKey and projectId may be null.
     */
    private static final class TokenRequest {
        final String buildToolType;
        final String buildToolVersion;
        final String buildAgentVersion;
        final String providedBuildId;
        final long payloadSize;
        final String accessKey;
        final ProjectId projectId;

        TokenRequest(String buildToolType, String buildToolVersion, String buildAgentVersion, String providedBuildId, long payloadSize, String accessKey, ProjectId projectId) {
            this.buildToolType = buildToolType;
            this.buildToolVersion = buildToolVersion;
            this.buildAgentVersion = buildAgentVersion;
            this.providedBuildId = providedBuildId;
            this.payloadSize = payloadSize;
            this.accessKey = accessKey;
            this.projectId = projectId;
        }
    }
}
