package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * A forked JVM started to run the tests of a partition.
 */
public final class TestExecutionStartedMessage implements LauncherMessage {

    private TestExecutionStartedMessage() {
    }

    public static TestExecutionStartedMessage create() {
        // Carries no data; the type of the message alone is the signal.
        return new TestExecutionStartedMessage();
    }
}
