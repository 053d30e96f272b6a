package com.torronix.enterprise.testacceleration.client.executor.remote;

/**
 * An input file could not be uploaded.
 */
class FileUploadException extends RuntimeException {

    /**
     * Unchecked, so it passes through callbacks undeclared.
     */
    FileUploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
