package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * Output written by a forked JVM.
 */
public interface TestAbortMessage extends LauncherMessage {

    Destination getDestination();

    String getMessage();

    /**
     * The stream the output was written to.
     */
    enum Destination {
        /**
         * Lets the receiver write the output back to the matching stream.
         */
        STD_OUT, STD_ERR
    }
}
