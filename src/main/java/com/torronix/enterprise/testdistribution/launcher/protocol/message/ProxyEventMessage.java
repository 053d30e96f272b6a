/*
 * Carries one piece of output that a forked JVM wrote while a given test ran, naming the test, the
 * stream and the text. Instances come only from `create`.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * Output written while a test ran.
 */
public final class ProxyEventMessage implements TestAbortMessage {

    /**
     * Ties the output to the test that was running, which `JvmOutputMessage` lacks.
     */
    private final TestId testId;
    private final Destination destination;
    private final String message;

    private ProxyEventMessage(TestId testId, Destination destination, String message) {
        this.testId = testId;
        this.destination = destination;
        this.message = message;
    }

    public static ProxyEventMessage create(TestId testId, Destination destination, String message) {
        return new ProxyEventMessage(testId, destination, message);
    }

    public TestId getTestId() {
        return testId;
    }

    @Override
    public Destination getDestination() {
        return destination;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
