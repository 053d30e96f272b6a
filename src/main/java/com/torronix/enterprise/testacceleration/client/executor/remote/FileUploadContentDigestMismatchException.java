package com.torronix.enterprise.testacceleration.client.executor.remote;

/**
 * The server received other content than the upload declared, and the file changed since, so the upload is not tried again.
 */
class FileUploadContentDigestMismatchException extends RuntimeException {

    /**
     * Unchecked and not a FileUploadException, so callers can tell the two apart.
     */
    FileUploadContentDigestMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
