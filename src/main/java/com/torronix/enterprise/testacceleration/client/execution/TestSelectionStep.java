/*
 * Unless interrupted, calls the next step once, with either the original context or one narrowed
 * to the selected tests. The outcome goes into three slots: a selection, a configuration failure
 * type and a caught exception. The finished event reports all of them.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionListener;
import com.torronix.enterprise.testacceleration.client.selection.TestSelection;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionFinished;
import com.torronix.enterprise.testacceleration.client.selection.coverage.PartialCodeCoverageRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunTest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Between discovery and execution: with predictive test selection enabled, asks the selection
 * server which of the discovered tests to run and passes on only those, with the partial code
 * coverage to fetch for the others. Whenever no selection can be made, because of the settings,
 * the server's answer or a failure to reach it, all tests run. The listeners hear of the start and
 * the outcome, the tests left out included.
 */
public final class TestSelectionStep implements ExecutionHandler {

    @Nullable
    private final PredictiveTestSelectionService selectionService;
    private final SelectionListener listener;
    private final Clock clock;
    private final ExecutionStep next;

    /**
     * Without a selection service, there is no server to ask.
     */
    public TestSelectionStep(@Nullable PredictiveTestSelectionService selectionService, SelectionListener listener, Clock clock, ExecutionStep next) {
        this.selectionService = selectionService;
        this.listener = listener;
        this.clock = clock;
        this.next = next;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        TestAccelerationRequest request = context.getRequest();
        PredictiveTestSelectionConfig config = request.getPredictiveTestSelectionConfig();
        // When selection is disabled, the listener hears nothing: neither a started nor a finished
        // event is sent.
        if (!config.isEnabled()) {
            next.execute(context);
            return;
        }
        Instant started = clock.instant();
        listener.onSelectionStarted(() -> started);

        List<String> warnings = new ArrayList<>();
        // The atomic references only give the method-reference callbacks below a place to store
        // their result.
        AtomicReference<TestSelection> selection = new AtomicReference<>();
        // A configuration failure from the settings wins; the server is then not asked at all.
        AtomicReference<ConfigurationFailure> failureType = new AtomicReference<>(config.getConfigurationFailure().orElse(null));
        Throwable failure = null;
        // No service and no earlier failure is recorded as SERVER_NOT_CONFIGURED, which still
        // reaches the finished event.
        if (failureType.get() == null && selectionService == null) {
            failureType.set(ConfigurationFailure.SERVER_NOT_CONFIGURED);
        } else if (failureType.get() == null) {
            try {
                // Through handle, the service's result either fills the selection or sets a
                // failure type. Missing test inputs throw inside this try and end up as the caught
                // failure.
                selectionService.selectTests(
                    config.getBuildToolType(),
                    request.getRequestIdentifier().getRootProjectName(),
                    request.getTestTargetIdentifier().getTaskPath(),
                    context.getTestPlans(),
                    config.getTestTargetInputsSupplier().get().orElseThrow(() -> new IllegalStateException("The inputs of the tests are not known")),
                    config.getRequestTimeout(),
                    config.isMustRunAllTests(),
                    mustRunTests(context),
                    config.isAlwaysSelectFlakyTests(),
                    config.getSelectionMode(),
                    config.getSelectionProfile(),
                    config.isDebugMode(),
                    warnings::add,
                    isCodeCoverageRequired(request)
                ).handle(selection::set, failureType::set);
            } catch (InterruptedException e) {
                // Rethrown so an interruption stops the run instead of counting as a selection
                // failure; no finished event is sent then.
                throw e;
            } catch (Exception e) {
                // Any other exception is kept for the finished event, and all tests run.
                failure = e;
            }
        }
        // The selection is null whenever none was made; the failure type and exception say why.
        listener.onSelectionFinished(TestSelectionFinished.create(clock.instant(), selection.get(), config.getSelectionMode(), failureType.get(), failure, warnings,
            config.isDebugMode(), config.getSelectionProfile()));

        // Without a selection, the discovered tests pass on unchanged.
        if (selection.get() == null) {
            next.execute(context);
        } else {
            next.execute(narrow(context, selection.get()));
        }
    }

    private static AbstractTestAccelerationContext narrow(AbstractTestAccelerationContext context, TestSelection selection) {
        AbstractTestAccelerationContext selected = context.withTestSelection(selection.getSelectedTests());
        // Partial coverage is requested only when the server named builds to fetch it from and the
        // task merges coverage into a JaCoCo file.
        if (!selection.getBuildIdsForCoverage().isEmpty() && isCodeCoverageRequired(context.getRequest())) {
            selected = selected.withCodeCoverage(PartialCodeCoverageRequest.of(context.getRequest().getRequestIdentifier().getRootProjectName(),
                context.getRequest().getTestTargetIdentifier().getTaskPath(), selection.getBuildIdsForCoverage()));
        }
        return selected;
    }

    /**
     * Coverage of the tests left out is merged only into a JaCoCo exec file of the task.
     */
    private static boolean isCodeCoverageRequired(TestAccelerationRequest request) {
        // The same check sets the coverage flag sent to the server and decides whether narrow()
        // adds a coverage request.
        return request.getPredictiveTestSelectionConfig().isMergeCodeCoverage() && request.getDestination() != null;
    }

    private static Set<TestId> mustRunTests(AbstractTestAccelerationContext context) {
        // Collected into a set, so must-run tests that share a test id count once.
        return context.getMustRunTests().stream().map(MustRunTest::getTestId).collect(Collectors.toSet());
    }
}
