package com.torronix.junit.xml.streaming.parser;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import javax.annotation.Nullable;

/**
 * Told of the test suites and test cases of JUnit XML reports as they are read; ids are unique
 * within one parse, and a suite or case has the id of its suite as parent.
 */
public interface JUnitXmlEventListener {

    /**
     * suite is true for a testsuite; parent is null only for a top-level suite, className null
     * when the report omits it.
     */
    void onTestStarted(Timestamp timestamp, long id, @Nullable Long parent, String name, @Nullable String className, boolean suite);

    void onTestOutput(Timestamp timestamp, long owner, String message, boolean stdErr);

    void onTestFinished(Timestamp timestamp, long id, boolean failed, boolean skipped, @Nullable Long failureId);
}
