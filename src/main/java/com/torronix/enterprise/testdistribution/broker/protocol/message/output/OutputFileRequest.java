package com.torronix.enterprise.testdistribution.broker.protocol.message.output;

/**
 * An agent starts to send an output file or directory of a session.
 */
public interface OutputFileRequest {

    String getPath();

    /**
     * When this is true, the content arrives as a zip archive of the directory.
     */
    boolean isDirectory();
}
