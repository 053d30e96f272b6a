package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * Asks a server which tests of a task are to run.
 */
public interface PredictiveTestSelectionService {

    /**
     * The service of a selection server: no request for a single test that must run anyway, else
     * one HTTP request per selection. The client's name and version reach the server in the HTTP
     * client's user agent.
     */
    static PredictiveTestSelectionService create(CloseableHttpClient httpClient, PredictiveSelectionServerOptions serverOptions, ClientInfo clientInfo) {
        // The short-circuit wrapper is outermost so that its check runs before any HTTP request is
        // made.
        return new ShortCircuitTestSelectionService(new HttpTestSelectionService(httpClient, serverOptions));
    }

    /**
     * The selection of the plans' tests, or why all of them are to run.
     */
    Either<TestSelection, ConfigurationFailure> selectTests(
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
        Optional<SelectionProfile> selectionProfile,
        boolean isDebugMode,
        Consumer<String> warningsConsumer,
        boolean isCodeCoverageRequired
    ) throws IOException, ExecutionException, InterruptedException, TimeoutException;

    /**
     * Whether the relevant tests are selected or those left out before.
     */
    enum SelectionMode {
        /**
         * REMAINING_TESTS selects the tests that an earlier selection left out.
         */
        RELEVANT_TESTS, REMAINING_TESTS
    }

    /**
     * How many tests a selection keeps.
     */
    enum SelectionProfile {
        /**
         * The display names differ from the constant names and are meant for output only.
         */
        CONSERVATIVE("Conservative"), STANDARD("Standard"), FAST("Fast");

        private final String displayName;

        SelectionProfile(String displayName) {
            // Fixed per constant; nothing else sets it.
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
