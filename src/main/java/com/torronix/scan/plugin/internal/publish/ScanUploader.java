/*
 * Sends a build scan's payload to the server.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.http.UploadAddress;
import com.torronix.scan.agent.transport.http.request.Payload;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.protocol.publish.UploadResponse;

/**
 * Uploads a build scan's payload with the token the server gave.
 */
public interface ScanUploader {

    /**
     * Sends the payload to the given address using the upload token and SHA-512 checksum that the
     * caller supplies.
     */
    HttpResult<UploadResponse> upload(ConnectionSpec connectionSpec, UploadAddress uploadUrl, String uploadToken, byte[] sha512Checksum, Payload payload);
}
