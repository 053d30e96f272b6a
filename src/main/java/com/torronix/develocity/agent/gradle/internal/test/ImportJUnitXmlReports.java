package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.junit.xml.streaming.parser.JUnitXmlParser;

import java.util.ArrayList;
import java.util.TreeSet;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.Task;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.InputFiles;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.TaskAction;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.OperationProgressEvent;

/**
 * Imports the JUnit XML reports that a task wrote, such as one that runs tests with a tool outside
 * Gradle, into the build scan as the tests of that task: the {@code .xml} files of {@code reports}
 * and the directories in it. The reference task must run in the same build, before this one.
 * <pre>
 * tasks.register('importTestResults', ImportJUnitXmlReports) {
 *     referenceTask = externalTests
 *     reports.from(externalTests)
 * }
 * </pre>
 */
public abstract class ImportJUnitXmlReports extends DefaultTask {

    /**
     * Set by the plugin: whether the build scan captures test output.
     */
    boolean captureOutput = true;

    /**
     * As an input, any change to a report file makes this task out of date.
     */
    @InputFiles
    public abstract ConfigurableFileCollection getReports();

    /**
     * Internal, so the reference task does not affect the up-to-date check.
     */
    @Internal
    public abstract Property<Task> getReferenceTask();

    @Inject
    protected abstract BuildOperationListenerManager getBuildOperationListenerManager();

    public void setCaptureOutput(boolean captureOutput) {
        this.captureOutput = captureOutput;
    }

    /**
     * Reports the details as progress of this task's operation, as Gradle's progress events are.
     */
    @TaskAction
    void importReports() {
        // Get fails if no reference task is set. Only .xml files, at any depth, are imported. The
        // TreeSet removes duplicates and sorts the files by path, so the files are passed in the
        // same order on every run.
        JUnitXmlImportDetails details = new JUnitXmlImportDetails(((TaskInternal) getReferenceTask().get()).getTaskIdentity(),
            new ArrayList<>(new TreeSet<>(getReports().getAsFileTree().matching(files -> files.include("**/*.xml")).getFiles())),
            new JUnitXmlParser.Options(captureOutput));
        // The progress event belongs to the operation currently running, which is this task's
        // action. Its time is in milliseconds since the epoch.
        getBuildOperationListenerManager().getBroadcaster().progress(CurrentBuildOperationRef.instance().getId(), new OperationProgressEvent(System.currentTimeMillis(), details));
    }
}
