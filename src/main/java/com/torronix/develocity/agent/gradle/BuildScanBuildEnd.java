package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.scan.plugin.internal.capture.BuildScanCapture;
import com.torronix.scan.plugin.internal.event.InMemoryEventSink;
import com.torronix.scan.plugin.internal.service.LifecycleManager;
import com.torronix.scan.plugin.internal.service.settings.ScanServiceSettings;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.gradle.BuildResult;
import org.gradle.api.logging.Logger;
import org.gradle.execution.MultipleBuildFailures;

/**
 * What the plugin does when Gradle finishes the build: runs the {@code buildFinished} callbacks,
 * waits for background actions and custom data, records the build-level events, publishes the
 * build scan, then reports dropped custom data and deprecated uses. Calls to the build scan API
 * are refused from then on.
 */
final class BuildScanBuildEnd {

    private final ScanServiceSettings scanSettings;
    private final LifecycleManager lifecycle;
    private final Worker worker;
    private final DeprecationCollector deprecationCollector;
    private final Logger logger;
    @Nullable
    private final BuildScanPublishing publishing;
    private final InMemoryEventSink eventSink;
    private final BuildScanCapture capture;

    /**
     * Without publishing, for a build that publishes the previous build's data instead of its own.
     */
    BuildScanBuildEnd(ScanServiceSettings scanSettings, LifecycleManager lifecycle, Worker worker, DeprecationCollector deprecationCollector, Logger logger,
                      @Nullable BuildScanPublishing publishing, InMemoryEventSink eventSink, BuildScanCapture capture) {
        this.scanSettings = scanSettings;
        this.lifecycle = lifecycle;
        this.worker = worker;
        this.deprecationCollector = deprecationCollector;
        this.logger = logger;
        this.publishing = publishing;
        this.eventSink = eventSink;
        this.capture = capture;
    }

    /**
     * The order matters: callbacks first, then waiting for outstanding work, then capture and
     * publishing. Feedback and deprecations come last, so they include what was reported during
     * publishing.
     */
    void finish(BuildResult result) {
        // Computed once and shared by the callbacks, the capture and publishing, so all of them
        // see the same list.
        List<Throwable> failures = failuresOf(result.getFailure());
        lifecycle.enter(LifecycleManager.Phase.BUILD_FINISHED);
        scanSettings.getBuildFinishedCallbacks().invoke(() -> failures, ignored -> {
        });
        // Closing waits for background actions and the worker, so their custom data reaches the
        // capture before it finishes.
        scanSettings.getBackgroundExecController().close();
        worker.close();
        capture.finish(failures);
        // Null when the build runs buildScanPublishPrevious; this build's data is then neither
        // kept nor published.
        if (publishing != null) {
            publishing.publish(eventSink.toPayload(), failures);
        }
        // From here on, calls to the build scan API are refused.
        lifecycle.enter(LifecycleManager.Phase.AFTER_BUILD_FINISHED);

        scanSettings.getFeedbackLogger().report();
        List<String> deprecations = deprecationCollector.getMessages();
        if (!deprecations.isEmpty()) {
            logger.warn("\nWARNING: The following functionality has been deprecated and will be removed in the next major release of the plugin:");
            deprecations.forEach(logger::warn);
        }
    }

    /**
     * Gradle reports several failures as one; the build scan lists each.
     */
    private static List<Throwable> failuresOf(Throwable failure) {
        // No failure means the build succeeded: an empty list.
        if (failure == null) {
            return Collections.emptyList();
        }
        if (failure instanceof MultipleBuildFailures) {
            // A copy of the causes, one entry per failure.
            return new ArrayList<>(((MultipleBuildFailures) failure).getCauses());
        }
        return Collections.singletonList(failure);
    }
}
