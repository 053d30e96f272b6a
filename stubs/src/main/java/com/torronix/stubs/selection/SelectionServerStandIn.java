/*
 * All state lives in two in-memory maps, each keyed by project coordinates and target path joined
 * with a newline: one holds the file inputs of the last selection request, the other the coverage
 * bytes posted per build id. Each select request stores its inputs in place of the previous ones
 * before comparing. So the first request with a given set of inputs selects every candidate, and a
 * second identical one marks the candidates not selected, each with no known duration. Only in
 * that unchanged case, and only when the request asks for code coverage, does the result name
 * builds for coverage: the sorted ids stored for the key. Any RuntimeException thrown while
 * handling becomes a 500 problem answer carrying its text.
 */
package com.torronix.stubs.selection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torronix.enterprise.api.testselection.serialization.ObjectMappers;
import com.torronix.enterprise.build.model.BuildCoverage;
import com.torronix.enterprise.build.model.BuildId;
import com.torronix.enterprise.build.model.ClassNameHash;
import com.torronix.enterprise.build.model.DownloadPartialCodeCoverageResponse;
import com.torronix.enterprise.build.model.ImmutableDebugSelectionResult;
import com.torronix.enterprise.build.model.ImmutableInputDebugData;
import com.torronix.enterprise.build.model.ImmutablePartialCoverageData;
import com.torronix.enterprise.build.model.ImmutableSelectionDebugData;
import com.torronix.enterprise.build.model.ImmutableSelectionDebugInfo;
import com.torronix.enterprise.build.model.ImmutableTestClassAndTime;
import com.torronix.enterprise.build.model.InputDebugDataDiff;
import com.torronix.enterprise.build.model.ModelScore;
import com.torronix.enterprise.build.model.NotSelectedTestId;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.PtsConstants;
import com.torronix.enterprise.build.model.SelectedTestId;
import com.torronix.enterprise.build.model.SelectionDebugInfo;
import com.torronix.enterprise.build.model.SelectionInputs;
import com.torronix.enterprise.build.model.SelectionProfile;
import com.torronix.enterprise.build.model.TestCoverageRecord;
import com.torronix.enterprise.build.model.TestDuration;
import com.torronix.enterprise.build.model.TestSelectionResult;
import com.torronix.enterprise.testselection.FileInput;
import com.torronix.enterprise.testselection.InputLocation;
import com.torronix.enterprise.testselection.InputType;
import com.torronix.enterprise.testselection.SelectTestsRequest;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;


/**
 * Stands in for the predictive test selection server of Develocity, on localhost only. It is a
 * plain stand-in: no model predicts anything; it keeps, for each project and target path, the
 * inputs of the last request. On first sight, or when the inputs changed, it selects every
 * candidate; when nothing changed it selects only the must-run tests, under their must-run
 * reason. It answers {@code POST /predictive-test-selection/<tool>-select-tests/v2} and the
 * {@code -debug-} variant, whose answer carries the input changes it saw: gzipped Smile requests,
 * Smile answers, through the plugin's own model and mappers; with an access key given, a request
 * without it is refused with 401. It
 * stores coverage posted to {@code /predictive-test-selection/coverage} and answers a {@code GET}
 * there with the stored coverage of the builds asked for.
 * <p>
 * Usage: {@code SelectionServerStandIn [port [access key]]} (port 0, the default, takes a free one).
 */
public final class SelectionServerStandIn implements AutoCloseable {

    private static final String SMILE = "application/x-jackson-smile";
    private static final SelectedTestId CHANGED = SelectedTestId.of(1);
    private static final NotSelectedTestId UNCHANGED = NotSelectedTestId.of(1);

    private final SmileMapper smile = ObjectMappers.createSmileMapper();
    private final HttpServer server;
    /**
     * The key requests must carry; null lets every request through.
     */
    private final String accessKey;
    private final Map<String, Map<PathHash, FileInput>> lastInputs = new ConcurrentHashMap<>();
    private final Map<String, Map<String, byte[]>> coverage = new ConcurrentHashMap<>();

    public SelectionServerStandIn(int port, String accessKey) throws IOException {
        this.accessKey = accessKey;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/predictive-test-selection/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SelectionServerStandIn standIn = new SelectionServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("Predictive test selection server stand-in listening at " + standIn.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * How many coverage records are stored for the target.
     */
    public int storedCoverage(String projectCoordinates, String targetPath) {
        return coverage.getOrDefault(key(projectCoordinates, targetPath), Collections.emptyMap()).size();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (accessKey != null && !("Bearer " + accessKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(PtsConstants.PTS_COVERAGE_ENDPOINT) && "POST".equals(exchange.getRequestMethod())) {
                TestCoverageRecord record = smile.readValue(exchange.getRequestBody(), TestCoverageRecord.class);
                coverage.computeIfAbsent(key(record.getProjectCoordinates(), record.getTargetPath()), k -> new ConcurrentHashMap<>())
                    .put(record.getBuildId(), record.getCoverageData());
                respond(exchange, 200, "text/plain", new byte[0]);
            } else if (path.equals(PtsConstants.PTS_COVERAGE_ENDPOINT) && "GET".equals(exchange.getRequestMethod())) {
                downloadCoverage(exchange);
            } else if (path.endsWith("-select-tests" + PtsConstants.PTS_ENDPOINT_SUFFIX) && "POST".equals(exchange.getRequestMethod())) {
                SelectTestsRequest request;
                try (InputStream body = new GZIPInputStream(exchange.getRequestBody())) {
                    request = smile.readValue(body, SelectTestsRequest.class);
                }
                boolean debug = path.endsWith("-debug-select-tests" + PtsConstants.PTS_ENDPOINT_SUFFIX);
                respond(exchange, 200, SMILE, smile.writeValueAsBytes(select(request, debug, exchange.getRequestHeaders().getFirst("X-Request-Id"))));
            } else {
                problem(exchange, 404, "urn:gradle:enterprise:pts:badRequest", "No endpoint at " + path);
            }
        } catch (RuntimeException e) {
            problem(exchange, 500, "urn:gradle:enterprise:pts:serverError", String.valueOf(e));
        }
    }

    private ImmutableDebugSelectionResult select(SelectTestsRequest request, boolean debug, String requestId) {
        long start = System.nanoTime();
        String key = key(request.getProjectCoordinates(), request.getTargetPath());
        Map<PathHash, FileInput> inputs = request.getTestTargetInputs().getFileInputs();
        Map<PathHash, FileInput> previous = lastInputs.put(key, new HashMap<>(inputs));
        SelectionInputs changes = diff(previous == null ? Collections.emptyMap() : previous, inputs);
        boolean unchanged = previous != null && changes.getAffectedBuildInputs().isEmpty() && changes.getAffectedExternalInputs().isEmpty()
            && changes.getAffectedWorkspaceInputs().isEmpty();

        Map<SelectedTestId, Set<TestDuration>> selected = new LinkedHashMap<>();
        Map<NotSelectedTestId, Set<TestDuration>> notSelected = new LinkedHashMap<>();
        if (!request.getMustRunTests().isEmpty()) {
            selected.put(PtsConstants.MUST_RUN_CRITERIA_SELECTION_REASON_ID, durations(request.getMustRunTests()));
        }
        if (!request.getCandidateTests().isEmpty()) {
            if (unchanged) {
                notSelected.put(UNCHANGED, durations(request.getCandidateTests()));
            } else {
                selected.put(CHANGED, durations(request.getCandidateTests()));
            }
        }
        Map<SelectedTestId, String> selectedDescriptions = new HashMap<>();
        selectedDescriptions.put(PtsConstants.MUST_RUN_CRITERIA_SELECTION_REASON_ID, PtsConstants.MUST_RUN_CRITERIA_SELECTION_REASON_DESCRIPTION);
        selectedDescriptions.put(CHANGED, previous == null ? "First build of this test task" : "Inputs changed since the last build");
        selectedDescriptions.keySet().retainAll(selected.keySet());
        Map<NotSelectedTestId, String> notSelectedDescriptions = notSelected.isEmpty()
            ? Collections.emptyMap() : Collections.singletonMap(UNCHANGED, "No input changed since the last build");
        List<List<BuildId>> buildIdsForCoverage = request.getSelectionOptions().getCodeCoverageRequired() && !notSelected.isEmpty()
            ? Collections.singletonList(coverage.getOrDefault(key, Collections.emptyMap()).keySet().stream().sorted().map(BuildId::of).collect(Collectors.toList()))
            : Collections.emptyList();
        SelectionProfile profile = request.getSelectionOptions().getSelectionProfile() == null ? SelectionProfile.STANDARD : request.getSelectionOptions().getSelectionProfile();
        TestSelectionResult result = TestSelectionResult.selectTests(selected, notSelected, selectedDescriptions, notSelectedDescriptions, profile, buildIdsForCoverage);
        return ImmutableDebugSelectionResult.of(result, debug ? debugInfo(request, requestId, changes, unchanged, Duration.ofNanos(System.nanoTime() - start)) : null);
    }

    /**
     * Every test scores 1 when the inputs changed and 0 when they did not; the one model feature
     * is the number of changed inputs.
     */
    private static SelectionDebugInfo debugInfo(SelectTestsRequest request, String requestId, SelectionInputs changes, boolean unchanged, Duration duration) {
        int changed = changes.getAffectedBuildInputs().size() + changes.getAffectedExternalInputs().size() + changes.getAffectedWorkspaceInputs().size();
        Map<ClassNameHash, ModelScore> scores = new LinkedHashMap<>();
        request.getCandidateTests().forEach(hash -> scores.put(hash, ImmutableSelectionDebugData.of(unchanged ? 0f : 1f, new float[]{changed})));
        request.getMustRunTests().forEach(hash -> scores.put(hash, ImmutableSelectionDebugData.of(1f, new float[]{changed})));
        return ImmutableSelectionDebugInfo.of(requestId, Integer.toHexString(request.getTestTargetInputs().getFileInputs().hashCode()), duration,
            Collections.singletonList("changedInputs"), scores, changes);
    }

    /**
     * The added, changed and deleted inputs by type, and all of them by location.
     */
    private static SelectionInputs diff(Map<PathHash, FileInput> before, Map<PathHash, FileInput> after) {
        Map<InputType, List<Set<PathHash>>> byType = new HashMap<>();
        Map<InputLocation, Set<PathHash>> byLocation = new HashMap<>();
        for (InputType type : InputType.values()) {
            byType.put(type, List.of(new TreeSet<>(PathHashOrder.INSTANCE), new TreeSet<>(PathHashOrder.INSTANCE), new TreeSet<>(PathHashOrder.INSTANCE)));
        }
        for (InputLocation location : InputLocation.values()) {
            byLocation.put(location, new TreeSet<>(PathHashOrder.INSTANCE));
        }
        after.forEach((hash, input) -> {
            FileInput old = before.get(hash);
            if (old == null || !old.getHash().equals(input.getHash())) {
                byType.get(input.getInputType()).get(old == null ? 0 : 1).add(hash);
                byLocation.get(input.getInputLocation()).add(hash);
            }
        });
        before.forEach((hash, input) -> {
            if (!after.containsKey(hash)) {
                byType.get(input.getInputType()).get(2).add(hash);
                byLocation.get(input.getInputLocation()).add(hash);
            }
        });
        return ImmutableInputDebugData.of(fileSetDiff(byType.get(InputType.SOURCE)), fileSetDiff(byType.get(InputType.DEPENDENCY)), SelectionInputs.FileSetDiff.EMPTY,
            fileSetDiff(byType.get(InputType.RESOURCE)), byLocation.get(InputLocation.BUILD), byLocation.get(InputLocation.EXTERNAL), byLocation.get(InputLocation.WORKSPACE));
    }

    private static SelectionInputs.FileSetDiff fileSetDiff(List<Set<PathHash>> addedChangedDeleted) {
        return InputDebugDataDiff.of(addedChangedDeleted.get(0), addedChangedDeleted.get(1), addedChangedDeleted.get(2));
    }

    /**
     * Tests without a known duration: the stand-in does not record executions.
     */
    private static Set<TestDuration> durations(Set<ClassNameHash> tests) {
        return tests.stream().map(hash -> ImmutableTestClassAndTime.of(hash, null)).collect(Collectors.toSet());
    }

    private void downloadCoverage(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String parameter : raw == null ? new String[0] : raw.split("&")) {
            String[] nameAndValue = parameter.split("=", 2);
            query.computeIfAbsent(nameAndValue[0], n -> new ArrayList<>())
                .add(nameAndValue.length == 2 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, byte[]> stored = coverage.getOrDefault(key(first(query, "projectCoordinates"), first(query, "targetPath")), Collections.emptyMap());
        List<BuildCoverage> found = query.getOrDefault("buildId", Collections.emptyList()).stream()
            .filter(stored::containsKey)
            .map(id -> ImmutablePartialCoverageData.of(BuildId.of(id), stored.get(id)))
            .collect(Collectors.toList());
        if (found.isEmpty()) {
            problem(exchange, 404, "urn:gradle:enterprise:pts:partialCoverageUnavailable", "No coverage is stored for the builds asked for");
        } else {
            respond(exchange, 200, SMILE, smile.writeValueAsBytes(DownloadPartialCodeCoverageResponse.of(found)));
        }
    }

    private static String first(Map<String, List<String>> query, String name) {
        return query.getOrDefault(name, Collections.singletonList("")).get(0);
    }

    private static String key(String projectCoordinates, String targetPath) {
        return projectCoordinates + "\n" + targetPath;
    }

    private static void problem(HttpExchange exchange, int status, String type, String detail) throws IOException {
        String body = "{\"type\":\"" + type + "\",\"detail\":\"" + detail.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        respond(exchange, status, "application/problem+json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Orders path hashes by value, so diffs list them alike every time.
     */
    private enum PathHashOrder implements java.util.Comparator<PathHash> {
        INSTANCE;

        @Override
        public int compare(PathHash a, PathHash b) {
            return Long.compare(a.getValue(), b.getValue());
        }
    }
}
