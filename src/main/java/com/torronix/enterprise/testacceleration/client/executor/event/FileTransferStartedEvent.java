package com.torronix.enterprise.testacceleration.client.executor.event;

/**
 * A file transfer started.
 */
public interface FileTransferStartedEvent extends FileTransferEvent {
}
