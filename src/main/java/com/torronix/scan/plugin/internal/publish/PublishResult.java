/*
 * Builds the value passed to the error listeners when publishing fails. Each factory starts from
 * the same attributes: build tool type and version, plugin version and, when a response exists,
 * its status and last URL. Exception-based results add a stack trace reduced by the
 * StacktraceSanitizer and keep the exception in failures. The map stays mutable while it is built,
 * and is wrapped read-only only in the constructor.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.transport.http.response.ErrorInfo;
import com.torronix.scan.agent.transport.http.response.ResponseInfo;
import com.torronix.scan.agent.transport.protocol.publish.TokenFailure;
import com.torronix.scan.plugin.internal.stacktrace.StacktraceSanitizer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A failed publication as the error listeners see it: a message, and attributes that describe
 * the request and, for exceptions, the plugin's part of their stack trace.
 */
public final class PublishResult {

    public final String message;
    public final Map<String, String> attributes;
    public final List<Throwable> failures;

    private PublishResult(String message, Map<String, String> attributes, List<Throwable> failures) {
        this.message = message;
        // A read-only view of the map, so listeners cannot change the attributes.
        this.attributes = Collections.unmodifiableMap(attributes);
        this.failures = failures;
    }

    public static PublishResult forHttpError(StacktraceSanitizer sanitizer, BuildAgentToolVersion version, ResponseInfo info, ErrorInfo.HttpError error) {
        // An HTTP error carries no exception, so failures stays empty and no stacktrace attribute
        // is added.
        return new PublishResult("The server answered with status " + error.status, attributes(version, info), Collections.emptyList());
    }

    public static PublishResult forResponseError(StacktraceSanitizer sanitizer, BuildAgentToolVersion version, ResponseInfo info, Exception error) {
        return withFailure("The response of the server could not be read", attributes(version, info), sanitizer, error);
    }

    public static PublishResult forNetworkError(StacktraceSanitizer sanitizer, BuildAgentToolVersion version, Exception error) {
        // No response exists, so the status and url attributes are left out.
        return withFailure("The server could not be reached", attributes(version, null), sanitizer, error);
    }

    public static PublishResult forTokenFailure(StacktraceSanitizer sanitizer, BuildAgentToolVersion version, ResponseInfo info, TokenFailure failure) {
        Map<String, String> attributes = attributes(version, info);
        // Added after the common attributes, so it comes last in the map's iteration order.
        attributes.put("failureType", failure.type);
        return new PublishResult(failure.message, attributes, Collections.emptyList());
    }

    private static PublishResult withFailure(String message, Map<String, String> attributes, StacktraceSanitizer sanitizer, Exception error) {
        // The sanitized stack lines are joined with newlines into one attribute value.
        attributes.put("stacktrace", String.join("\n", sanitizer.sanitize(error)));
        // For a network error whose message is "timeout" this gives "The server could not be
        // reached: timeout"; a null message gives ": null".
        return new PublishResult(message + ": " + error.getMessage(), attributes, Collections.singletonList(error));
    }

    private static Map<String, String> attributes(BuildAgentToolVersion version, ResponseInfo info) {
        // A LinkedHashMap keeps the attributes in the order they are put.
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("buildToolType", version.toolType.identifier());
        attributes.put("buildToolVersion", version.toolVersion.asString());
        attributes.put("buildAgentVersion", version.agentVersion.asString());
        if (info != null) {
            attributes.put("status", String.valueOf(info.status));
            // The last URL of the response; info.urls must not be empty.
            attributes.put("url", String.valueOf(info.urls.get(info.urls.size() - 1)));
        }
        return attributes;
    }
}
