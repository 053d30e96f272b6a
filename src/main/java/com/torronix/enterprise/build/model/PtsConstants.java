/*
 * Shared constants for the test selection HTTP client: endpoint paths per build tool, content
 * types, header names, problem type URNs and a fixed must-run selection reason, plus a helper that
 * joins an endpoint onto a server URI. Endpoint values are only paths starting with a slash, which
 * resolve appends to a server URI.
 */
package com.torronix.enterprise.build.model;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.dep.com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.Map;

public final class PtsConstants {

    private static final String PTS_ENDPOINT_PREFIX = "/predictive-test-selection/";
    public static final String PTS_ENDPOINT_SUFFIX = "/v2";
    /**
     * Keyed by build tool; for GRADLE the path is /predictive-test-selection/gradle-select-tests,
     * and a tool type not in the map gets null from get.
     */
    public static final Map<BuildToolType, String> PTS_ENDPOINTS_BY_TOOL_TYPE =
            ImmutableMap.of(
                    BuildToolType.GRADLE, PTS_ENDPOINT_PREFIX + "gradle-select-tests",
                    BuildToolType.MAVEN, PTS_ENDPOINT_PREFIX + "maven-select-tests"
            );

    /**
     * Same keys as above, pointing at the debug variants of the selection endpoints.
     */
    public static final Map<BuildToolType, String> PTS_DEBUG_ENDPOINTS_BY_TOOL_TYPE =
            ImmutableMap.of(
                    BuildToolType.GRADLE, PTS_ENDPOINT_PREFIX + "gradle-debug-select-tests",
                    BuildToolType.MAVEN, PTS_ENDPOINT_PREFIX + "maven-debug-select-tests"
            );

    public static final String PTS_COVERAGE_ENDPOINT = PTS_ENDPOINT_PREFIX + "coverage";

    public static final String PROBLEM_JSON_TYPE = "application/problem+json";
    public static final String SMILE_CONTENT_TYPE = "application/x-jackson-smile";

    public static final String REQUEST_ID_HEADER = "X-Request-Id";
    public static final String BEARER_PREFIX = "Bearer ";
    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String PROJECT_ID_HEADER = "X-Project-Id";

    private PtsConstants() {}

    /**
     * Every problem type URN below starts with this prefix.
     */
    public static final String GRADLE_ENTERPRISE_PTS_URN_PREFIX = "urn:gradle:enterprise:pts:";

    // PTS service errors
    public static final String URN_PTS_UNSUPPORTED_VERSION = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "unsupportedVersion";
    public static final String URN_PTS_TIMEOUT = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "timeout";
    public static final String URN_PTS_DISABLED = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "disabled";
    public static final String URN_PTS_BAD_REQUEST = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "badRequest";
    public static final String URN_PTS_PROJECT_ACCESS_REQUIRED = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "projectAccessRequired";
    public static final String URN_PTS_PROJECT_ACCESS_DENIED = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "projectAccessDenied";
    public static final String URN_PTS_PROJECT_ID_INVALID = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "projectIdInvalid";
    public static final String URN_PTS_PARTIAL_COVERAGE_UNAVAILABLE = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "partialCoverageUnavailable";

    // Client errors
    public static final String URN_PTS_CLIENT_ERROR = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "clientError";

    // Server errors
    public static final String URN_PTS_SERVER_ERROR = GRADLE_ENTERPRISE_PTS_URN_PREFIX + "serverError";

    /**
     * Reason id and text for tests selected by must-run criteria; a result using this id needs the
     * text in its descriptions map, as TestSelectionResult.selectTests checks.
     */
    public static final SelectedTestId MUST_RUN_CRITERIA_SELECTION_REASON_ID = SelectedTestId.of(9);
    public static final String MUST_RUN_CRITERIA_SELECTION_REASON_DESCRIPTION = "Met must-run criteria";

    /**
     * The endpoint below the server's URL, keeping a context path such as {@code https://host/ctx}.
     */
    public static URI resolve(URI server, String endpoint) {
        String base = server.toString();
        // Strips one trailing slash before appending, so a server ending in /ctx/ plus
        // /predictive-test-selection/coverage gives .../ctx/predictive-test-selection/coverage
        // with the context path kept and no double slash; a server without a trailing slash is
        // joined as is, and an invalid result makes URI.create throw IllegalArgumentException.
        return URI.create(base.endsWith("/") ? base.substring(0, base.length() - 1) + endpoint : base + endpoint);
    }
}
