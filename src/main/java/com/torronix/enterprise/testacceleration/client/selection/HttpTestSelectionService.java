/*
 * Asks a remote service which tests to run and turns its answer into a TestSelection, or into a
 * ConfigurationFailure the caller can act on. Each test ID is reduced to a hash of its last
 * segment, and only these hashes are sent. The same hash-to-tests map is later used to expand
 * every hash in the response back to the concrete TestIds. The request is a gzip-compressed Smile
 * body with a socket timeout that scales with suite size. The reply is branched on status and
 * content type: Smile selection data, a JSON problem document, auth or network failures, or an
 * unexpected answer that throws.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.common.http.problem.Problem;
import com.torronix.enterprise.agent.auth.ProjectAccessHandler;
import com.torronix.enterprise.testselection.SelectTestsRequest;
import com.torronix.enterprise.testselection.SelectionOptions;
import com.torronix.enterprise.build.model.ClassNameHash;
import com.torronix.enterprise.build.model.DebugSelectionResult;
import com.torronix.enterprise.build.model.NotSelectedTestId;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.PtsConstants;
import com.torronix.enterprise.build.model.SelectedTestId;
import com.torronix.enterprise.build.model.SelectionDebugInfo;
import com.torronix.enterprise.build.model.SelectionResultType;
import com.torronix.enterprise.build.model.TestDuration;
import com.torronix.enterprise.build.model.TestSelectionResult;
import com.torronix.enterprise.api.testselection.serialization.ObjectMappers;
import com.torronix.enterprise.java.error.UnexpectedValues;
import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.java.time.DurationFormatter;
import com.torronix.enterprise.testacceleration.client.api.TestSelectionException;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.tuple.Pair;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.entity.EntityBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpUriRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.ContentType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpTestSelectionService implements PredictiveTestSelectionService {

    /**
     * The minimum timeout to apply for a test selection request, regardless of the number of test classes.
     */
    private static final Duration MIN_TIMEOUT = Duration.ofSeconds(5);

    /**
     * The maximum timeout to apply for a request for a very large test suite (~1000 classes and up).
     */
    private static final Duration MAX_TIMEOUT = Duration.ofSeconds(30);

    /**
     * Span that calculateTimeout scales across: 30 s minus 5 s, that is 25,000 ms.
     */
    private static final long TIMEOUT_RANGE_MILLIS = MAX_TIMEOUT.minus(MIN_TIMEOUT).toMillis();

    private static final Logger LOG = LoggerFactory.getLogger(HttpTestSelectionService.class);

    private final CloseableHttpClient httpClient;
    private final PredictiveSelectionServerOptions serverOptions;

    /**
     * Smile is used for the request body and the selection response; the JSON mapper reads only
     * problem documents.
     */
    private final SmileMapper smileMapper = ObjectMappers.createSmileMapper();
    private final ObjectMapper jsonMapper = ObjectMappers.createJsonMapper();

    HttpTestSelectionService(
        CloseableHttpClient httpClient,
        PredictiveSelectionServerOptions serverOptions
    ) {
        this.httpClient = httpClient;
        this.serverOptions = serverOptions;
    }

    /**
     * Runs in a fixed order: split tests into candidates and required, hash both groups, resolve
     * the timeout, build and send the request, then map the response. Socket timeouts surface as
     * TimeoutException rather than IOException subclasses.
     */
    @Override
    public Either<TestSelection, ConfigurationFailure> selectTests(
        BuildToolType buildToolType,
        String rootProjectName,
        String workUnitId,
        TestPlans originalTestPlans,
        TestTargetInputs testTargetInputs,
        Optional<Duration> requestTimeout,
        boolean mustSelectAllTests,
        Set<TestId> mustRunTests,
        boolean alwaysSelectFlakyTests,
        SelectionMode selectionMode,
        Optional<SelectionProfile> selectionProfile, boolean isDebugMode, Consumer<String> warningsConsumer,
        boolean isCodeCoverageRequired
    ) throws IOException, ExecutionException, InterruptedException, TimeoutException {
        // Left holds the tests the server may drop, right holds the tests it must keep.
        Pair<Set<TestId>, Set<TestId>> candidateAndRequiredTests = partitionTests(originalTestPlans, mustRunTests, mustSelectAllTests);

        Map<ClassNameHash, List<TestId>> candidateTestsByHash = groupByClassNameHash(candidateAndRequiredTests.getLeft());
        Map<ClassNameHash, List<TestId>> requiredTestsByHash = groupByClassNameHash(candidateAndRequiredTests.getRight());

        // The merged map is the single lookup used to turn response hashes back into TestIds. A
        // hash present in both groups keeps the required group's list, because putAll runs second.
        Map<ClassNameHash, List<TestId>> allTestsByHash = new HashMap<>(candidateTestsByHash);
        allTestsByHash.putAll(requiredTestsByHash);

        // A caller-supplied timeout wins; otherwise it is derived from the count of merged test
        // IDs in the plan.
        Duration resolvedTimeout = requestTimeout.orElseGet(() -> calculateTimeout(originalTestPlans.getMergedTestIds().size()));
        SelectTestsRequest request = SelectTestsRequest.create(
            rootProjectName,
            workUnitId,
            testTargetInputs.getInputHashes(),
            candidateTestsByHash.keySet(),
            requiredTestsByHash.keySet(),
            resolvedTimeout,
            SelectionOptions.create(
                alwaysSelectFlakyTests,
                SelectionOptions.Mode.valueOf(selectionMode.name()),
                selectionProfile.map(it -> com.torronix.enterprise.build.model.SelectionProfile.valueOf(it.name())).orElse(null),
                isCodeCoverageRequired
            )
        );

        // The same timeout goes into the request body and becomes the client's socket timeout, so
        // both sides work to one limit.
        HttpUriRequest httpRequest = buildRequest(buildToolType, isDebugMode, request, resolvedTimeout);

        try {
            // try-with-resources closes the response even when handleResponse throws.
            try (CloseableHttpResponse response = sendRequest(request, httpRequest, resolvedTimeout)) {
                StatusLine statusLine = response.getStatusLine();
                HttpEntity entity = response.getEntity();
                try {
                    return handleResponse(buildToolType, originalTestPlans, testTargetInputs, warningsConsumer, entity, statusLine, allTestsByHash, httpRequest);
                } finally {
                    // Draining the entity in finally keeps the connection reusable even if parsing
                    // fails part-way.
                    EntityUtils.consumeQuietly(entity);
                }
            }
        } catch (SocketTimeoutException e) {
            // The original socket exception is attached as suppressed, so its stack trace survives
            // the conversion.
            TimeoutException timeoutException =
                new TimeoutException("Response timeout (" + DurationFormatter.format(resolvedTimeout) + ") elapsed while waiting on response from server");
            timeoutException.addSuppressed(e);

            throw timeoutException;
        }
    }

    /**
     * Order of the checks matters. A 200 is parsed as a selection only when its type is Smile.
     * Auth failures are caught before any body is read. A problem body is read before the generic
     * network and server-error checks, so a 5xx carrying a problem document maps to its specific
     * failure. Anything unmatched throws.
     */
    private Either<TestSelection, ConfigurationFailure> handleResponse(
        BuildToolType buildToolType, TestPlans originalTestPlans, TestTargetInputs inputs, Consumer<String> warningsConsumer,
        HttpEntity entity, StatusLine statusLine, Map<ClassNameHash, List<TestId>> allTestsByHash, HttpUriRequest httpRequest
    ) throws IOException {
        // A response may carry no Content-Type header, so null is kept and reaches only the
        // equality checks and the error text.
        String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
        LOG.debug("Response ({}): {}", statusLine.getStatusCode(), contentType);

        if (statusLine.getStatusCode() == 200 && "application/x-jackson-smile".equals(contentType)) {
            return parseSelectionResponse(allTestsByHash, inputs.getFilePathsByHash(), entity, originalTestPlans);
        } else if (HttpStatusChecks.isUnauthorized(statusLine)) {
            // The unauthenticated warning is given only when no token was sent; a rejected token
            // yields CLIENT_UNAUTHORIZED without it.
            if (httpRequest.getFirstHeader("Authorization") == null) {
                new ProjectAccessHandler(warningsConsumer)
                    .warnUnauthenticated(buildToolType, serverOptions.getUri(), serverOptions.getAccessKeyRegistry().sources(), null, null);
            }
            return Either.right(ConfigurationFailure.CLIENT_UNAUTHORIZED);
        } else if (Problem.CONTENT_TYPE.equals(contentType)) {
            return Either.right(parseProblemResponse(entity, warningsConsumer));
        } else if (HttpStatusChecks.isNetworkUnavailable(statusLine)) {
            return Either.right(ConfigurationFailure.BUILD_AGENT_NETWORK_UNAVAILABLE);
        } else if (HttpStatusChecks.isServerError(statusLine)) {
            return Either.right(ConfigurationFailure.SERVICE_INTERNAL_ERROR);
        } else {
            throw new TestSelectionException(
                "Unexpected response from server: "
                    + statusLine.getStatusCode()
                    + " "
                    + statusLine.getReasonPhrase()
                    + " ("
                    + contentType
                    + ")"
            );
        }
    }

    /**
     * The endpoint table is chosen by the debug flag and then keyed by build tool type. A fresh
     * UUID request ID lets this call be matched with server records and with the debug log in
     * sendRequest.
     */
    private HttpUriRequest buildRequest(
        BuildToolType buildToolType, boolean isDebugRequest, SelectTestsRequest request,
        Duration resolvedTimeout
    ) throws IOException {
        Map<?, String> endpoints = isDebugRequest ? PtsConstants.PTS_DEBUG_ENDPOINTS_BY_TOOL_TYPE : PtsConstants.PTS_ENDPOINTS_BY_TOOL_TYPE;
        URI endpointUri = PtsConstants.resolve(serverOptions.getUri(), endpoints.get(buildToolType) + PtsConstants.PTS_ENDPOINT_SUFFIX);
        String requestId = UUID.randomUUID().toString();
        RequestBuilder httpRequestBuilder = RequestBuilder.post(endpointUri)
            .setEntity(
                EntityBuilder.create()
                    .setContentType(ContentType.create("application/x-jackson-smile"))
                    .setBinary(compressRequest(request))
                    .build()
            )
            .addHeader(
                "Accept",
                String.join(", ", "application/x-jackson-smile", Problem.CONTENT_TYPE)
            )
            .addHeader("Content-Encoding", "gzip")
            .addHeader("X-Request-Id", requestId)
            .setConfig(RequestConfig.copy(HttpClientFactory.defaultRequestConfig).setSocketTimeout(Math.toIntExact(resolvedTimeout.toMillis())).build());
        // The access key is looked up by server host, honouring any override; the Authorization
        // header is added only when a token is found.
        serverOptions.getAccessKeyRegistry().lookup(serverOptions.getUri().getHost(), serverOptions.getAccessKeyOverride()).ifPresent(token -> httpRequestBuilder
            .addHeader("Authorization", "Bearer " + token));
        // X-Project-Id is sent only when a project identifier is configured.
        if (serverOptions.getProjectIdentifier() != null) {
            httpRequestBuilder.addHeader("X-Project-Id", serverOptions.getProjectIdentifier());
        }
        return httpRequestBuilder.build();
    }

    /**
     * Precondition: httpRequest must come from buildRequest, because the debug log reads its
     * X-Request-Id header without a null check.
     */
    private CloseableHttpResponse sendRequest(SelectTestsRequest request, HttpUriRequest httpRequest, Duration resolvedTimeout)
        throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                "Sending PTS request for project {}, test target {} with {} candidate tests and {} must run tests to {} with request ID {} using timeout {}",
                request.getProjectCoordinates(),
                request.getTargetPath(),
                request.getCandidateTests().size(),
                request.getMustRunTests().size(),
                httpRequest.getURI(),
                httpRequest.getFirstHeader("X-Request-Id").getValue(),
                resolvedTimeout
            );
        }
        return httpClient.execute(httpRequest);
    }

    /**
     * Example: plan {A, B, C} with must-run {B} gives candidates {A, C} and required {B}.
     * mustSelectAllTests makes all of {A, B, C} required with no candidates. An empty must-run set
     * makes all of them candidates. In the third case the required set is passed through as given,
     * including IDs absent from the plan.
     */
    private static Pair<Set<TestId>, Set<TestId>> partitionTests(
        TestPlans originalTestPlans, Set<TestId> selectionRequiredTests,
        boolean mustSelectAllTests
    ) {
        Set<TestId> originalTestIds = originalTestPlans.getMergedTestIds();
        if (mustSelectAllTests) {
            return Pair.of(Collections.emptySet(), originalTestIds);
        } else if (selectionRequiredTests.isEmpty()) {
            return Pair.of(originalTestIds, Collections.emptySet());
        } else {
            Set<TestId> candidateTests = originalTestIds.stream()
                .filter(testId -> !selectionRequiredTests.contains(testId))
                .collect(Collectors.toSet());
            return Pair.of(candidateTests, selectionRequiredTests);
        }
    }

    /**
     * For very small test suites, we want to keep the request timeout around a minimum. As the test suite gets bigger,
     * the timeout should scale up to a maximum.
     */
    private static Duration calculateTimeout(int numberOfTestClasses) {
        // Linear between the bounds, capped at 1000 IDs. Example: 250 IDs gives 0.25 × 25,000 =
        // 6,250 ms plus 5 s, that is 11.25 s. 0 IDs gives 5 s, and 4000 IDs caps at 1.0, giving 30
        // s.
        return Duration.ofMillis((long) (Math.min(1.0, numberOfTestClasses / 1000.0) * TIMEOUT_RANGE_MILLIS)).plus(MIN_TIMEOUT);
    }

    private Either<TestSelection, ConfigurationFailure> parseSelectionResponse(
        Map<ClassNameHash, List<TestId>> allTestsByHash, Map<PathHash, String> filePaths,
        HttpEntity entity, TestPlans originalTestPlans
    ) throws IOException {
        DebugSelectionResult response = readSelectionResponse(entity);
        SelectionResultType selectionResultType = response.getResultType();
        LOG.debug("Selection Response: {}", selectionResultType);
        // Only SELECT_TESTS produces a selection. The two data-shortage states become failures,
        // and any other result type throws.
        switch (selectionResultType) {
            case SELECT_TESTS:
                return Either.left(buildSelectionResult(response, allTestsByHash, filePaths, originalTestPlans));
            case INSUFFICIENT_DATA:
                return Either.right(ConfigurationFailure.SERVICE_INSUFFICIENT_CHANGE_HISTORY);
            case PROCESSING_LAGGING:
                return Either.right(ConfigurationFailure.SERVICE_UNPROCESSED_EXECUTIONS);
            default:
                throw UnexpectedValues.unexpected(selectionResultType);
        }
    }

    private ConfigurationFailure parseProblemResponse(HttpEntity entity, Consumer<String> warningsConsumer) throws IOException {
        Problem problem = readProblem(entity);
        // Project-access problems take precedence: they warn through the consumer and return
        // CLIENT_UNAUTHORIZED. Only when none matches is the problem mapped by mapProblemToCode.
        Optional<ConfigurationFailure> authFailure = handleProjectProblem(problem, warningsConsumer);
        LOG.debug("Selection Problem Response: {}; Is project related error: {}", problem, authFailure.isPresent());
        return authFailure
            .orElseGet(() -> mapProblemToCode(problem));
    }

    /**
     * A new handler is created per call so its warnings go to this call's consumer. Unlisted
     * problem types fall through to an empty Optional.
     */
    private Optional<ConfigurationFailure> handleProjectProblem(Problem problem, Consumer<String> consumer) {
        ProjectAccessHandler projectAccessHandler = new ProjectAccessHandler(consumer);
        switch (problem.getType()) {
            case "urn:gradle:enterprise:pts:projectAccessRequired":
                projectAccessHandler.warnProjectAccessRequired(serverOptions.getUri().getHost(), null);
                return Optional.of(ConfigurationFailure.CLIENT_UNAUTHORIZED);
            case "urn:gradle:enterprise:pts:projectAccessDenied":
                projectAccessHandler.warnProjectAccessDenied(serverOptions.getUri().getHost(), serverOptions.getProjectIdentifier(), null);
                return Optional.of(ConfigurationFailure.CLIENT_UNAUTHORIZED);
            case "urn:gradle:enterprise:pts:projectIdInvalid":
                projectAccessHandler.warnProjectIdInvalid(serverOptions.getUri().getHost(), serverOptions.getProjectIdentifier(), null);
                return Optional.of(ConfigurationFailure.CLIENT_UNAUTHORIZED);
        }
        return Optional.empty();
    }

    /**
     * A server-side timeout problem is reported as SERVICE_INTERNAL_ERROR. Any unlisted type
     * throws TestSelectionException, whose message includes the problem.
     */
    private static ConfigurationFailure mapProblemToCode(Problem problem) {
        switch (problem.getType()) {
            case "urn:gradle:enterprise:pts:disabled":
                return ConfigurationFailure.SERVICE_EXTENSION_DISABLED;
            case "urn:gradle:enterprise:pts:unsupportedVersion":
                return ConfigurationFailure.UNSUPPORTED_CLIENT;
            case "urn:gradle:enterprise:pts:timeout":
                return ConfigurationFailure.SERVICE_INTERNAL_ERROR;
            default:
                throw new TestSelectionException("Unexpected problem response from server: " + problem);
        }
    }

    private Problem readProblem(HttpEntity entity) throws IOException {
        return jsonMapper.readValue(entity.getContent(), Problem.class);
    }

    private byte[] compressRequest(SelectTestsRequest request) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The GZIP stream must be closed before toByteArray, because closing writes the trailer;
        // reading the buffer inside the try would give an incomplete archive.
        try (GZIPOutputStream output = new GZIPOutputStream(buffer)) {
            smileMapper.writeValue(output, request);
        }
        return buffer.toByteArray();
    }

    private DebugSelectionResult readSelectionResponse(HttpEntity entity) throws IOException {
        return smileMapper.readValue(entity.getContent(), DebugSelectionResult.class);
    }

    /**
     * Buckets are keyed by the hash of the last segment, so TestIds sharing a last segment share a
     * bucket and are always selected or dropped together.
     */
    private static Map<ClassNameHash, List<TestId>> groupByClassNameHash(Set<TestId> testIds) {
        return testIds.stream()
            .collect(Collectors.groupingBy(testId -> ClassNameHash.hashOf(testId.getLastSegment())));
    }

    private static TestSelection buildSelectionResult(
        DebugSelectionResult response, Map<ClassNameHash,
        List<TestId>> allTestsByHash, Map<PathHash, String> filePaths, TestPlans originalTestPlans
    ) {
        // Each part of the result is built from the same hash map, so every server hash is
        // expanded into all TestIds of its bucket.
        TestPlans filteredTestPlans = filterTestPlan(allTestsByHash, response, originalTestPlans);
        Map<TestSelection.SelectedReason, Set<TestId>> selectedTestsByReason = buildReasonMap(
            response.getSelectedTests(),
            response.getSelectionReasonDescriptions(),
            SelectedTestId::getId,
            TestSelection.SelectedReason::of,
            allTestsByHash
        );
        Map<TestSelection.NotSelectedReason, Set<TestId>> notSelectedTestsByReason = buildReasonMap(
            response.getNotSelectedTests(),
            response.getNonSelectionReasonDescriptions(),
            NotSelectedTestId::getId,
            TestSelection.NotSelectedReason::of,
            allTestsByHash
        );
        // Each duration the server reports for a hash is copied to every TestId in that bucket;
        // entries without a duration are skipped.
        Map<TestId, Duration> serverObservedEstimatedDurations = Stream.concat(
                response.getSelectedTests().values().stream().flatMap(Set::stream),
                response.getNotSelectedTests().values().stream().flatMap(Set::stream)
            )
            .filter(t -> t.getDuration() != null)
            .flatMap(t -> allTestsByHash.get(t.getClassNameHash()).stream().map(testId -> Pair.of(testId, t.getDuration())))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        TestSelection.DebugData debugData = buildDebugData(response.getDebugData(), allTestsByHash, filePaths);
        return TestSelection.of(
            filteredTestPlans,
            selectedTestsByReason,
            notSelectedTestsByReason,
            serverObservedEstimatedDurations,
            SelectionProfile.valueOf(Objects.requireNonNull(response.getSelectionProfile()).name()),
            debugData,
                response.getBuildIdsForCoverage()
        );
    }

    private static TestPlans filterTestPlan(
        Map<ClassNameHash, List<TestId>> allTestsByHash, TestSelectionResult response,
        TestPlans originalTestPlans
    ) {
        // A selected hash missing from allTestsByHash yields a null list, and streaming it throws.
        // The catch rethrows any such RuntimeException, or one from withTestIds, with a dump of
        // the input map and the server output for diagnosis.
        try {
            Set<TestId> transitiveTestIds = response.getSelectedTests().values().stream()
                .flatMap(Collection::stream)
                .map(TestDuration::getClassNameHash)
                .map(allTestsByHash::get)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
            return originalTestPlans.withTestIds(transitiveTestIds);
        } catch (RuntimeException e) {
            String inputStringification = Stringifier.stringifyMap("input", allTestsByHash, it -> String.valueOf(it.getValue()), TestId::getValue);
            String selectedTestsStringification =
                Stringifier.stringifyCollection("output", response.getSelectedTests().values(), Object::toString);
            throw new RuntimeException(
                String.format(
                    "Failed to create valid test plan.%ninput=%s%noutput=%s",
                    inputStringification,
                    selectedTestsStringification
                ), e
            );
        }
    }

    /**
     * Generic over the key type so the same code builds both selected and not-selected maps. Each
     * server key becomes a reason from its int ID and its description. Its hash set expands into
     * the union of the matching TestIds.
     */
    private static <I, O extends TestSelection.SelectionReason> Map<O, Set<TestId>> buildReasonMap(
        Map<I, Set<TestDuration>> mappings,
        Map<I, String> reasonDescriptionsMapping, ToIntFunction<I> idExtractor,
        ReasonFactory<O> reasonFactory,
        Map<ClassNameHash, List<TestId>> allTestsByHash
    ) {
        return mappings
            .entrySet()
            .stream()
            .collect(
                Collectors.toMap(
                    e -> reasonFactory.create(idExtractor.applyAsInt(e.getKey()), reasonDescriptionsMapping.get(e.getKey())),
                    e -> e.getValue()
                        .stream()
                        .map(TestDuration::getClassNameHash)
                        .map(allTestsByHash::get)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toSet())
                )
            );
    }

    private static TestSelection.DebugData buildDebugData(
        SelectionDebugInfo debugData, Map<ClassNameHash, List<TestId>> allTestsByHash,
        Map<PathHash, String> filePaths
    ) {
        // No debug section in the response gives null DebugData, not an empty one.
        if (debugData == null) {
            return null;
        }
        Map<TestId, TestSelection.ModelScoreDetails> perTestDebugData = debugData.getSelectionDebugData().entrySet()
            .stream()
            .flatMap(
                entry -> {
                    List<TestId> tests = allTestsByHash.get(entry.getKey());
                    // One ModelScoreDetails object per hash is shared by all TestIds in that
                    // bucket.
                    TestSelection.ModelScoreDetails scoreDetails = TestSelection.ModelScoreDetails.of(
                        entry.getValue().getRelevanceScore(),
                        entry.getValue().getModelFeatures(),
                        debugData.getModelFeatureNames()
                    );
                    return tests.stream()
                        .map(testId -> Pair.of(testId, scoreDetails));
                }
            )
            .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
        HashMap<ClassNameHash, String> allTestsReverseResolver = new HashMap<>();
        // The first TestId's last segment names the whole bucket when hashes are resolved back to
        // class names for display.
        allTestsByHash.forEach((hash, tests) -> allTestsReverseResolver.put(hash, tests.get(0).getLastSegment()));
        HashResolution hashResolver = HashResolver.create(filePaths, allTestsReverseResolver);
        return TestSelection.DebugData.of(
            debugData.getRequestId(),
            debugData.getInferenceDataHash(),
            debugData.getSelectionDuration(),
            perTestDebugData,
            InputsMapper.map(debugData.getInputs(), hashResolver::resolve),
            hashResolver
        );
    }

    /**
     * Lets buildReasonMap create either reason type through a method reference such as
     * SelectedReason::of.
     */
    private interface ReasonFactory<T extends TestSelection.SelectionReason> {
        T create(int id, String description);
    }

    /**
     * A series of utility allowing stringification of potentially bad objects.
     * <p>
     * Run a collection through a series of {@link #stringifyCollection} and you will get a unified, optional view of
     * how a series of elements of a collections do or do not look like a valid string representation. Valid or invalid
     * representation is not of a main concern here but rather to get data AND failure to transform some data into String
     * in the same output.
     */
    static class Stringifier {

        /**
         * Output looks like "#=2 [" followed by one indented "key: #=n[...]" line per entry, then
         * "]". On failure the text built so far is kept and the failure with its stack trace is
         * appended.
         */
        static <KEY, VAL> String stringifyMap(
            String name, Map<KEY, List<VAL>> map, Function<KEY, String> stringifyKey,
            Function<VAL, String> stringifyValue
        ) {
            StringBuilder targetStringBuilder = new StringBuilder();

            try {
                targetStringBuilder.append("#").append("=").append(map.size()).append(" [\n");
                map.forEach((key, values) -> {
                    targetStringBuilder.append("   ").append(stringifyKey.apply(key)).append(": ")
                        .append(stringifyCollection("values", values, stringifyValue)).append("\n");
                });
                targetStringBuilder.append("]");
            } catch (RuntimeException e) {
                targetStringBuilder.append("Failed to stringify ").append(name).append(": ").append(stackTraceOf(e));
            }

            return targetStringBuilder.toString();
        }


        /**
         * Example: three elements give "#=3[a,b,c]". The count is appended before the elements are
         * mapped, so an element whose conversion throws leaves "#=3" followed by the failure text.
         */
        static <T> String stringifyCollection(String name, Collection<T> someCollection, Function<T, String> stringifyElem) {
            StringBuilder targetStringBuilder = new StringBuilder();

            try {
                targetStringBuilder.append("#").append('=').append(someCollection.size());
                targetStringBuilder.append(someCollection.stream().map(stringifyElem).collect(Collectors.joining(",", "[", "]")));
            } catch (RuntimeException e) {
                targetStringBuilder.append("Failed to stringify ").append(name).append(": ").append(stackTraceOf(e));
            }

            return targetStringBuilder.toString();
        }

        /**
         * Captures the full trace as text so it can be embedded in the message of the exception
         * being built.
         */
        private static String stackTraceOf(RuntimeException exc) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            exc.printStackTrace(printWriter);
            return stringWriter.toString();
        }

    }

}
