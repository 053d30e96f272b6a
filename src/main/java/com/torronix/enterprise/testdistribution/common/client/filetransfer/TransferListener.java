package com.torronix.enterprise.testdistribution.common.client.filetransfer;

/**
 * Hears how a transfer goes: its start, its progress and its end, successful or not.
 */
public interface TransferListener {

    /**
     * Called once when a transfer starts.
     */
    void onStarted(TransferStarted event);

    void onProgress(TransferProgress event);

    /**
     * Called once when a transfer ends.
     */
    void onFinished(TransferFinished event);
}
