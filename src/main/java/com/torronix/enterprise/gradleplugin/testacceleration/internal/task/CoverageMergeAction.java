/*
 * Runs as a Test task action that gives the task's Jacoco exec file to the test acceleration
 * client together with an identity for the run. The guards in mergeCoverage are checked in order
 * and stop at the first unmet one. Only a missing Jacoco extension is logged at warn; the others
 * are logged at info. When all guards pass, it builds a SHA-256 fingerprint over the sorted paths
 * and contents of the task's input files. It then reads the build session id and submits a
 * CoverageMergeRequest carrying the root project name and task path, and the client's warnings go
 * to the task logger.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.TestAccelerationService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageMergeRequest;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;
import com.torronix.scan.plugin.internal.capture.task.NamedTaskKey;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;

/**
 * Task action that submits the task's Jacoco exec file for coverage merging, so that later
 * selections of the task can merge its coverage for the tests they leave out; any missing
 * prerequisite logs a message and returns without submitting.
 */
public class CoverageMergeAction implements Action<Task> {

    private final com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection;
    private final Provider<JacocoTaskExtension> jacocoExtensionProvider;
    private final Test test;
    private final com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution;
    private final Provider<StateAccess.BuildState> stateAccess;
    private final Provider<? extends TestAccelerationService> testAccelerationService;
    private final GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader;

    /**
     * Gradle's ObjectFactory supplies these from the arguments passed to newInstance, in this
     * order. The providers are kept unread until the task runs.
     */
    @Inject
    public CoverageMergeAction(
            com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionSettings selection,
            Provider<JacocoTaskExtension> jacocoExtensionProvider,
            Test test,
            com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionSettings distribution,
            Provider<StateAccess.BuildState> stateAccess,
            Provider<? extends TestAccelerationService> testAccelerationService,
            GradleAccessKeyRegistryLoader gradleAccessKeyRegistryLoader
    ) {
        this.selection = selection;
        this.jacocoExtensionProvider = jacocoExtensionProvider;
        this.test = test;
        this.distribution = distribution;
        this.stateAccess = stateAccess;
        this.testAccelerationService = testAccelerationService;
        this.gradleAccessKeyRegistryLoader = gradleAccessKeyRegistryLoader;
    }

    @Override
    public void execute(Task task) {
        mergeCoverage(task);
    }

    void mergeCoverage(Task task) {
        // Built before the guards but used only for the task path in the request.
        NamedTaskKey taskKey = NamedTaskKey.of(test.getTaskIdentity());
        Logger logger = test.getLogger();

        // An unset mergeCodeCoverage counts as false, so merging stays off unless it is explicitly
        // enabled.
        if (!selection.getConfiguration().getMergeCodeCoverage().getOrElse(false)) {
            logger.info("Predictive Test Selection: Code coverage merging is disabled.");
            return;
        }

        // The provider is evaluated when the task runs. It has no value when the task carries no
        // Jacoco extension, which is the one case logged at warn.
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
        if (destinationFile == null) {
            logger.info("Predictive Test Selection: Code coverage merging is enabled, but Jacoco exec file not defined.");
            return;
        }

        // The coverage is stored with the fingerprint of the task's inputs, and the build's id,
        // once the client closes at the end of the build and the exec file is complete.
        Fingerprint fingerprint = inputFingerprint(task);
        // The current build session's id serves as the build id, so every submission from one
        // build carries the same value.
        String buildId = stateAccess.get().buildServices().runtime.sessionId.value();
        // getRootProjectName().get() fails if no root project name is set. Client warnings reach
        // the task logger through logger::warn.
        testAccelerationService.get().getClient(gradleAccessKeyRegistryLoader).submitCoverage(new CoverageMergeRequest(
                destinationFile,
                buildId,
                distribution.getConfiguration().getRootProjectName().get(),
                taskKey.taskPath(),
                fingerprint,
                logger::warn
        ));
    }

    /**
     * The paths and contents of the task's input files.
     */
    private static Fingerprint inputFingerprint(Task task) {
        // Files are sorted by path, so the digest does not depend on the order of the input
        // collection or the directory walk. Each file feeds its UTF-8 path and then its bytes.
        // Example: inputs dir/b and dir/a hash as path a, bytes of a, path b, bytes of b.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Directories are expanded through regularFiles. The isFile filter then drops
            // directory entries from the walk and any path that is not an existing file.
            for (File file : (Iterable<File>) task.getInputs().getFiles().getFiles().stream().flatMap(CoverageMergeAction::regularFiles).filter(File::isFile).sorted(Comparator.comparing(File::getPath))::iterator) {
                digest.update(file.getPath().getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(file.toPath()));
            }
            return Fingerprint.of(digest.digest());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Stream<File> regularFiles(File file) {
        // Anything that is not a directory, including a missing path, passes through unchanged for
        // the caller's isFile check.
        if (!file.isDirectory()) {
            return Stream.of(file);
        }
        try {
            // The walk also yields the root directory and every nested directory itself, not only
            // files.
            return Files.walk(file.toPath()).map(Path::toFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
