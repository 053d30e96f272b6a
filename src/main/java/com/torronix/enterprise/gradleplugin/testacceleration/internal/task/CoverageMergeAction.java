package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.scan.PublishedBuildScan;
import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageMergeLogger;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageMergeRequest;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;
import com.torronix.scan.plugin.internal.logging.LoggingController;

import java.io.File;
import java.util.Optional;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.internal.tasks.SnapshotTaskInputsBuildOperationType;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;

/**
 * Task action that submits the task's Jacoco exec file for coverage merging; any missing
 * prerequisite logs a message and returns without submitting.
 */
class CoverageMergeAction implements Action<Task> {

    private final com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection;
    private final Provider<JacocoTaskExtension> jacocoExtensionProvider;
    private final Test test;
    private final com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution;
    private final Provider<StateAccess.BuildState> stateAccess;
    private final com.torronix.enterprise.testacceleration.client.connector.ClientInfo clientInfo;
    private final com.torronix.enterprise.testacceleration.client.selection.coverage.UnmergedOutputFragmentsTracker unmergedFragmentsTracker;

    @Inject
    public CoverageMergeAction(
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection,
            Provider<JacocoTaskExtension> jacocoExtensionProvider,
            Test test,
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            Provider<StateAccess.BuildState> stateAccess,
            com.torronix.enterprise.testacceleration.client.connector.ClientInfo clientInfo,
            com.torronix.enterprise.testacceleration.client.selection.coverage.UnmergedOutputFragmentsTracker unmergedOutputFragmentsTracker
    ) {
        this.selection = selection;
        this.jacocoExtensionProvider = jacocoExtensionProvider;
        this.test = test;
        this.distribution = distribution;
        this.stateAccess = stateAccess;
        this.clientInfo = clientInfo;
        this.unmergedFragmentsTracker = unmergedOutputFragmentsTracker;
    }

    @Override
    public void execute(Task task) {
        mergeCoverage(task);
    }

    void mergeCoverage(Task task) {
        NamedTaskKey taskKey = NamedTaskKey.of(test.getTaskIdentity());
        // An invalid task key returns silently, before the build state is read and before any log
        // line is written.
        if (!taskKey.isValid()) {
            return;
        }

        StateAccess.BuildState state = stateAccess.get();
        LoggingController logger = new CoverageMergeLogger(state.buildLogger());

        // An unset merge flag counts as disabled.
        if (!selection.getMergeCodeCoverage().getOrElse(false)) {
            logger.info("Predictive Test Selection: Code coverage merging is disabled.");
            return;
        }

        // A null extension means the Jacoco plugin was never applied to this task, so this is a
        // warning rather than info.
        JacocoTaskExtension jacocoExtension = jacocoExtensionProvider.getOrNull();
        if (jacocoExtension == null) {
            logger.warn("Predictive Test Selection: Code coverage merging is enabled, but Jacoco plugin was not applied.");
            return;
        }

        if (!jacocoExtension.isEnabled()) {
            logger.info("Predictive Test Selection: Code coverage merging is enabled, but Jacoco is disabled on this task.");
            return;
        }

        File destinationFile = jacocoExtension.getDestinationFile();
        // Without a destination file there is nothing to merge.
        if (destinationFile == null) {
            logger.info("Predictive Test Selection: Code coverage merging is enabled, but Jacoco exec file not defined.");
            return;
        }

        // The merge request is keyed by this task's input hash, looked up through its build path,
        // project path and task name.
        Optional<Fingerprint> fingerprint = state.taskInputsSnapshots().find(taskKey.buildPath(), taskKey.projectPath(), taskKey.taskName())
                .map(SnapshotTaskInputsBuildOperationType.Result::getHashBytes)
                .map(Fingerprint::of);
        if (!fingerprint.isPresent()) {
            // Logged as an error because merging is enabled and Jacoco is set up, yet the
            // fingerprint cannot be found.
            logger.error("Predictive Test Selection: Code coverage merging is enabled, but input fingerprint is missing.");
            return;
        }

        com.torronix.scan.plugin.internal.service.BuildServices service = state.buildServices();
        ConnectionSpec connectionSpec = service.agentServices.connections().spec(com.torronix.scan.plugin.internal.remote.endpoint.connection.ConnectionPurpose.TEST_ACCELERATION);
        // An access key set on the selection settings takes precedence over the one in the
        // connection spec.
        String accessKey = Optional.ofNullable(selection.getAccessKey().getOrNull())
                .orElseGet(() -> connectionSpec.accessKey);
        // The key is resolved against the server address of the test acceleration connection.
        Optional accessKeyRef = service.accessKeyResolver.resolve(connectionSpec.server.address(), accessKey);
        // The merge itself is handed to the coverage merger; this action only builds and submits
        // the request.
        service.agentServices.coverageMerger()
                .submit(
                        new CoverageMergeRequest(
                                destinationFile,
                                PublishedBuildScan::getBuildScanId,
                                distribution.getRootProjectName().get(),
                                taskKey.taskPath(),
                                fingerprint.get(),
                                connectionSpec,
                                clientInfo.name(),
                                clientInfo.version(),
                                accessKeyRef,
                                Optional.ofNullable(state.scanContext()),
                                logger,
                                unmergedFragmentsTracker
                        )
                );
    }

}
