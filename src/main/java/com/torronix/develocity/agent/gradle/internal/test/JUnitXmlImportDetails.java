package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.junit.xml.streaming.parser.JUnitXmlParser;

import java.io.File;
import java.util.List;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;

/**
 * The progress details by which {@link ImportJUnitXmlReports} hands JUnit XML reports to the
 * build scan: the reports, the task whose tests they hold, and what to import of them.
 */
public final class JUnitXmlImportDetails {

    private final TaskIdentity<?> referenceTask;
    private final List<File> reports;
    private final JUnitXmlParser.Options options;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show through
     * getReports().
     */
    JUnitXmlImportDetails(TaskIdentity<?> referenceTask, List<File> reports, JUnitXmlParser.Options options) {
        this.referenceTask = referenceTask;
        this.reports = reports;
        this.options = options;
    }

    public TaskIdentity<?> getReferenceTask() {
        return referenceTask;
    }

    public List<File> getReports() {
        return reports;
    }

    public JUnitXmlParser.Options getOptions() {
        return options;
    }
}
