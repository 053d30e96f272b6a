package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link FileTransferCoordinator.UploadRequest}.
 */
@Generated(from = "FileTransferCoordinator.UploadRequest", generator = "Immutables")
@Immutable
final class UploadRequests implements FileTransferCoordinator.UploadRequest {

    private final Map<ContentHash, RequiredFile> requiredFiles;
    private final ExecutorListener transferListener;
    private final FileTransferCoordinator.ErrorHandler errorHandler;

    private UploadRequests(Map<ContentHash, RequiredFile> requiredFiles, ExecutorListener transferListener, FileTransferCoordinator.ErrorHandler errorHandler) {
        this.requiredFiles = Collections.unmodifiableMap(new LinkedHashMap<>(requiredFiles));
        this.transferListener = transferListener;
        this.errorHandler = errorHandler;
    }

    static UploadRequests of(Map<ContentHash, RequiredFile> requiredFiles, ExecutorListener transferListener, FileTransferCoordinator.ErrorHandler errorHandler) {
        return new UploadRequests(requiredFiles, transferListener, errorHandler);
    }

    @Override
    public Map<ContentHash, RequiredFile> requiredFiles() {
        return requiredFiles;
    }

    @Override
    public ExecutorListener transferListener() {
        return transferListener;
    }

    @Override
    public FileTransferCoordinator.ErrorHandler errorHandler() {
        return errorHandler;
    }
}
