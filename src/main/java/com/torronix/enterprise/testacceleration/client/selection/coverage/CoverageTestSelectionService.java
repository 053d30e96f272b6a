/*
 * Talks to the selection server's coverage endpoint over the shared HTTP client. upload serializes
 * a coverage record as Smile and posts it, failing on any non-2xx status. downloadPartialResults
 * sends a GET naming the project, task and build ids, then decodes the Smile answer. It writes
 * each build's coverage to a temporary exec file, merges them into the destination with the JaCoCo
 * merge strategy and deletes the temporary files. Both requests get their URL from endpoint and
 * their headers from authenticated.
 */
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.common.http.problem.Problem;
import com.torronix.enterprise.api.testselection.serialization.ObjectMappers;
import com.torronix.enterprise.build.model.BuildCoverage;
import com.torronix.enterprise.build.model.PartialCoverageReport;
import com.torronix.enterprise.build.model.PtsConstants;
import com.torronix.enterprise.build.model.TestCoverageRecord;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.output.JacocoMergeStrategy;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveSelectionServerOptions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.utils.URIBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.ByteArrayEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.ContentType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The coverage endpoint of the selection server: {@code POST} stores a task's coverage as Smile,
 * {@code GET} with the task and build ids as query parameters answers their stored coverage.
 */
public final class CoverageTestSelectionService implements CodeCoverageService {

    private final CloseableHttpClient httpClient;
    private final PredictiveSelectionServerOptions serverOptions;
    /**
     * One Smile mapper per instance encodes uploads and decodes downloads.
     */
    private final SmileMapper smileMapper = ObjectMappers.createSmileMapper();

    private CoverageTestSelectionService(CloseableHttpClient httpClient, PredictiveSelectionServerOptions serverOptions) {
        this.httpClient = httpClient;
        this.serverOptions = serverOptions;
    }

    /**
     * The client's name and version reach the server in the HTTP client's user agent.
     */
    public static CodeCoverageService create(CloseableHttpClient httpClient, PredictiveSelectionServerOptions serverOptions, ClientInfo clientInfo) {
        return new CoverageTestSelectionService(httpClient, serverOptions);
    }

    @Override
    public void downloadPartialResults(Path destination, PartialCodeCoverageRequest request) throws CodeCoverageDownloadException {
        // Declared outside the try so the finally block can delete files made before a failure.
        List<Path> fragments = new ArrayList<>();
        try {
            URIBuilder uri = new URIBuilder(endpoint())
                .addParameter("projectCoordinates", request.getProjectCoordinates())
                .addParameter("targetPath", request.getTestTarget());
            // Groups are flattened into repeated buildId parameters, so [[b1, b2], [b3]] becomes
            // buildId=b1&buildId=b2&buildId=b3 and the grouping does not reach the server.
            request.getPartialResults().forEach(group -> group.forEach(buildId -> uri.addParameter("buildId", buildId.getValue())));
            PartialCoverageReport report;
            // Accepting the problem content type as well lets an error answer arrive as a problem
            // document. The response is closed before any fragment is written.
            try (CloseableHttpResponse response = httpClient.execute(authenticated(RequestBuilder.get(uri.build())).addHeader("Accept", PtsConstants.SMILE_CONTENT_TYPE + ", " + Problem.CONTENT_TYPE).build())) {
                HttpEntity entity = response.getEntity();
                // Only 200 counts as success here, unlike upload, which takes any 2xx; the body
                // goes into the error message.
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new IOException("Unexpected response from server: " + response.getStatusLine() + " " + EntityUtils.toString(entity));
                }
                // Parsed while the response is still open, because closing it ends the entity
                // stream.
                report = smileMapper.readValue(entity.getContent(), PartialCoverageReport.class);
            }
            for (BuildCoverage coverage : report.getPartialCoverageData()) {
                Path fragment = Files.createTempFile("partial-coverage", ".exec");
                // Recorded before writing, so a file whose write fails is still deleted.
                fragments.add(fragment);
                Files.write(fragment, coverage.getCoverageData());
            }
            new JacocoMergeStrategy().merge(destination, fragments);
        } catch (IOException | URISyntaxException e) {
            throw new CodeCoverageDownloadException("Partial code coverage of " + request.getTestTarget() + " could not be fetched", e);
        } finally {
            // Runs on success and failure alike, after the merge has read the fragments.
            for (Path fragment : fragments) {
                fragment.toFile().delete();
            }
        }
    }

    @Override
    public void upload(TestCoverageRecord record) throws IOException {
        RequestBuilder request = authenticated(RequestBuilder.post(endpoint()))
            .setEntity(new ByteArrayEntity(smileMapper.writeValueAsBytes(record), ContentType.create(PtsConstants.SMILE_CONTENT_TYPE)));
        try (CloseableHttpResponse response = httpClient.execute(request.build())) {
            // The body is read before the status check so it can go into the error message.
            String body = EntityUtils.toString(response.getEntity());
            // Integer division keeps any 2xx: 201 / 100 is 2 and passes, while 302 / 100 is 3 and
            // fails.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new IOException("Code coverage of " + record.getTargetPath() + " was not stored: " + response.getStatusLine() + " " + body);
            }
        }
    }

    private URI endpoint() {
        // Both requests share this URL; only the HTTP method tells storing from fetching.
        return PtsConstants.resolve(serverOptions.getUri(), PtsConstants.PTS_COVERAGE_ENDPOINT);
    }

    private RequestBuilder authenticated(RequestBuilder request) {
        // The token is looked up by the server's host together with the settings override. If no
        // token is found, no Authorization header is sent.
        serverOptions.getAccessKeyRegistry().lookup(serverOptions.getUri().getHost(), serverOptions.getAccessKeyOverride())
            .ifPresent(token -> request.addHeader(PtsConstants.AUTHORIZATION_HEADER, PtsConstants.BEARER_PREFIX + token));
        // The project header is added only when an identifier is set.
        if (serverOptions.getProjectIdentifier() != null) {
            request.addHeader(PtsConstants.PROJECT_ID_HEADER, serverOptions.getProjectIdentifier());
        }
        return request;
    }

}
