package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;

/**
 * Receives the output of a forked JVM that belongs to no test.
 */
@FunctionalInterface
public interface JvmOutputListener {

    /**
     * The reader thread and both output threads call this, so calls may come at the same time.
     */
    void onJvmOutput(JvmOutputMessage output);
}
