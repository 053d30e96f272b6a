/*
 * Carries one piece of output that a forked JVM wrote outside any test, together with the stream
 * it was written to. Unlike `ProxyEventMessage`, it has no test id, and instances come only from
 * `create`.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * Output of a forked JVM that belongs to no test.
 */
public final class JvmOutputMessage implements TestAbortMessage {

    /**
     * Either `STD_OUT` or `STD_ERR`, so the receiver can write the text back to the matching
     * stream.
     */
    private final Destination destination;
    private final String message;

    private JvmOutputMessage(Destination destination, String message) {
        this.destination = destination;
        this.message = message;
    }

    public static JvmOutputMessage create(Destination destination, String message) {
        return new JvmOutputMessage(destination, message);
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
