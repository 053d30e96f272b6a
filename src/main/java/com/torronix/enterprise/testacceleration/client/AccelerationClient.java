package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.testacceleration.client.execution.AbstractTestAccelerationContext;
import com.torronix.enterprise.testacceleration.client.execution.AuthenticationFallbackHandler;
import com.torronix.enterprise.testacceleration.client.execution.CodeCoverageStep;
import com.torronix.enterprise.testacceleration.client.execution.ConnectionMonitorStep;
import com.torronix.enterprise.testacceleration.client.execution.DiscoveryHandler;
import com.torronix.enterprise.testacceleration.client.execution.ExecutorAcquisitionStep;
import com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep;
import com.torronix.enterprise.testacceleration.client.execution.PartitioningStep;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest;
import com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequestCompleted;
import com.torronix.enterprise.testacceleration.client.execution.TestExecutionCoordinator;
import com.torronix.enterprise.testacceleration.client.execution.TestSelectionStep;
import com.torronix.enterprise.testacceleration.client.listener.CompositeListener;
import com.torronix.enterprise.testacceleration.client.listener.ExecutionListener;
import com.torronix.enterprise.testacceleration.client.listener.MissingCoverageListener;
import com.torronix.enterprise.testacceleration.client.listener.PendingTestTracker;
import com.torronix.enterprise.testacceleration.client.listener.SynchronizedListener;
import com.torronix.enterprise.testacceleration.client.listener.TestDurationListener;
import com.torronix.enterprise.testacceleration.client.output.FragmentStore;
import com.torronix.enterprise.testacceleration.client.output.JacocoMergeStrategy;
import com.torronix.enterprise.testacceleration.client.output.OutputMergeRegistry;
import com.torronix.enterprise.testacceleration.client.output.OutputMergeStrategy;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageMergeRequest;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageMerger;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo.FailureFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The test acceleration client of a build: runs the requests of test tasks through its steps, in
 * this order: connection monitor, authentication fallback, discovery, predictive test selection,
 * location-aware execution, partitioning, executor acquisition, code coverage and the execution
 * coordinator.
 */
public final class AccelerationClient implements AutoCloseable {

    private final ClientComponents components;
    private final Clock clock;
    private final FailureFactory throwableFactory;
    @Nullable
    private final CoverageMerger coverageMerger;

    AccelerationClient(ClientComponents components, Clock clock, FailureFactory throwableFactory) {
        this.components = components;
        this.clock = clock;
        this.throwableFactory = throwableFactory;
        // Without a code coverage service there is no merger, and submitted coverage is dropped.
        this.coverageMerger = components.getCodeCoverageService() == null ? null : new CoverageMerger(components.getCodeCoverageService());
    }

    /**
     * Runs the request, telling the listeners what happens; the output files of the sessions are
     * merged into the task's outputs at the end.
     */
    public void execute(TestAccelerationRequest request, CompositeListener listeners) throws InterruptedException, IOException {
        // Each request gets its own temporary directory for session output fragments. Only the
        // JaCoCo destination, when the request has one, gets a merge strategy.
        FragmentStore outputHandler = new FragmentStore(Files.createTempDirectory("test-acceleration-output"), new OutputMergeRegistry(mergeStrategies(request)),
            listeners.addListener(new PendingTestTracker()));
        // The context gets the distribution connector only when remote executors may be used;
        // otherwise it gets null.
        AbstractTestAccelerationContext context = AbstractTestAccelerationContext.create(request, usesRemoteExecutors(request) ? components.getDistributionConnector() : null);
        // executors call from their threads; the listeners are called one at a time
        ExecutionListener listener = new SynchronizedListener(TestDurationListener.create(new MissingCoverageListener(listeners, components.getCustomValues()),
            components.getHistoricalExecutionTimeProvider(), context));
        try {
            // Each step wraps the next and passes the context inward. The nesting fixes the order
            // given in the class comment, with the coordinator innermost.
            new ConnectionMonitorStep(components.getConnectionHandler(), listener,
                new AuthenticationFallbackHandler(listener, clock,
                    new DiscoveryHandler(components.getLauncher(), listener, clock, throwableFactory,
                        new TestSelectionStep(components.getSelectionService(), listener, clock,
                        // test plan verifications are recorded by build scans only
                        new LocationAwareExecutionStep(verification -> { }, clock,
                            new PartitioningStep(components.getHistoricalExecutionTimeProvider(), listener, clock,
                                new ExecutorAcquisitionStep(components.getExecutorPool(), listener, clock,
                                    new CodeCoverageStep(components.getCodeCoverageService(), outputHandler,
                                        new TestExecutionCoordinator(outputHandler, listener, clock)))))))))
                .execute(context);
        } finally {
            // Completion is reported even when a step throws, so listeners always see the request
            // end.
            listener.onRequestCompleted(TestAccelerationRequestCompleted.create(clock.instant()));
        }
    }

    /**
     * Whether the request may run on agents of the build's test distribution server.
     */
    private static boolean usesRemoteExecutors(TestAccelerationRequest request) {
        Integer maxRemoteExecutors = request.getTestDistributionConfig().getMaxRemoteExecutors();
        // A null maximum sets no limit. A maximum of zero turns remote executors off even when
        // distribution is enabled.
        return request.getTestDistributionConfig().isEnabled() && (maxRemoteExecutors == null || maxRemoteExecutors > 0);
    }

    /**
     * Coverage fragments are merged into the JaCoCo destination file; other outputs must not clash.
     */
    private static Map<Path, OutputMergeStrategy> mergeStrategies(TestAccelerationRequest request) {
        Path destination = request.getDestination();
        // Without a destination, no output has a merge strategy.
        return destination == null ? Collections.emptyMap() : Collections.singletonMap(destination, new JacocoMergeStrategy());
    }

    /**
     * Stores the coverage of a task's run on the selection server when the client closes, at the
     * end of the build; without a selection server there is nowhere to store it.
     */
    public void submitCoverage(CoverageMergeRequest request) {
        // Coverage is only queued here; it is merged when the client closes.
        if (coverageMerger != null) {
            coverageMerger.submit(request);
        }
    }

    @Override
    public void close() throws IOException {
        // Coverage is merged first. Even if merging throws, the finally still closes the pool, the
        // connector and the HTTP client.
        try {
            if (coverageMerger != null) {
                coverageMerger.mergeAll();
            }
        } finally {
            components.getExecutorPool().close();
            // The connector and the HTTP client are null for a client without servers.
            if (components.getDistributionConnector() != null) {
                components.getDistributionConnector().shutdown();
            }
            if (components.getHttpClient() != null) {
                components.getHttpClient().close();
            }
        }
    }
}
