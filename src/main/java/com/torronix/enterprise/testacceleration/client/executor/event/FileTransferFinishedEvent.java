package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * A file transfer finished.
 */
public interface FileTransferFinishedEvent extends FileTransferEvent {

    /**
     * The number of bytes transferred in all.
     */
    long getBytes();
}
