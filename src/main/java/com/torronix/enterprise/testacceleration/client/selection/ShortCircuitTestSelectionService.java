/*
 * Wraps another selection service and skips the remote call when the plan holds exactly one test
 * and either all tests must run or a must-run set is given. In that case it returns the whole plan
 * as selected under the must-run reason. Every other call is forwarded unchanged to the delegate.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.build.model.PtsConstants;
import com.torronix.enterprise.java.functional.Either;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;
import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

class ShortCircuitTestSelectionService implements PredictiveTestSelectionService {

    /**
     * Built once and shared by every short-circuit result.
     */
    private static final TestSelection.SelectedReason MUST_RUN_REASON = TestSelection.SelectedReason.of(
        PtsConstants.MUST_RUN_CRITERIA_SELECTION_REASON_ID.getId(),
        PtsConstants.MUST_RUN_CRITERIA_SELECTION_REASON_DESCRIPTION
    );

    private final PredictiveTestSelectionService delegate;

    ShortCircuitTestSelectionService(PredictiveTestSelectionService delegate) {
        this.delegate = delegate;
    }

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
    )
        throws IOException, ExecutionException, InterruptedException, TimeoutException {

        if (isSelectionUnnecessary(originalTestPlans, mustSelectAllTests, mustRunTests)) {
            // The result has no not-selected tests and no duration estimates. The selection
            // profile and debug data are null, and the list of build IDs for coverage is empty.
            return Either.left(
                TestSelection.of(
                    originalTestPlans,
                    Collections.singletonMap(MUST_RUN_REASON, originalTestPlans.getMergedTestIds()),
                    Collections.emptyMap(),
                    Collections.emptyMap(),
                    null,
                    null,
                    Collections.emptyList()
                )
            );
        }

        return delegate.selectTests(
            buildToolType,
            rootProjectName,
            workUnitId,
            originalTestPlans,
            testTargetInputs,
            requestTimeout,
            mustSelectAllTests,
            mustRunTests,
            alwaysSelectFlakyTests,
            selectionMode,
            selectionProfile,
            isDebugMode,
            warningsConsumer,
            isCodeCoverageRequired
        );
    }

    private static boolean isSelectionUnnecessary(TestPlans originalTestPlans, boolean mustSelectAllTests, Set<TestId> mustRunTests) {
        // Counts merged test IDs, so a plan with two IDs always goes to the delegate. The must-run
        // set is only checked for emptiness, not for containing the single test.
        return originalTestPlans.getMergedTestIds().size() == 1 && (mustSelectAllTests || !mustRunTests.isEmpty());
    }
}
