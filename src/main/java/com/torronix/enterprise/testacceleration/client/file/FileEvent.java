package com.torronix.enterprise.testacceleration.client.file;

/**
 * Something happened to a file of the workspace.
 */
public interface FileEvent {
}
