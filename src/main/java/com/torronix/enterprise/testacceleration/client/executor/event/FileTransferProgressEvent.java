package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * A file transfer went on.
 */
public interface FileTransferProgressEvent extends FileTransferEvent {

    /**
     * The bytes sent so far, out of getTotalBytes.
     */
    long getUploadedBytes();

    long getTotalBytes();
}
