package com.torronix.scan.plugin.internal.events.distribution;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.nio.file.Path;

/**
 * Receives the file transfers of one test task: uploads of its input files, and downloads of the
 * output files of its executors.
 */
public interface FileTransferEventSink {

    void inputFileTransferStarted(Path file, Timestamp timestamp);

    void inputFileTransferFinished(Path file, Timestamp timestamp, long size);

    /**
     * The executor id ties output transfers to the executorReleased call of the same executor.
     */
    void outputFileTransferStarted(Path file, Timestamp timestamp, long executorId);

    void outputFileTransferFinished(Path file, Timestamp timestamp, long size, long executorId);

    void executorReleased(Timestamp timestamp, long executorId);

    /**
     * The task finished; later transfers are not reported here.
     */
    void finish();
}
