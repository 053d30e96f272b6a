package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionListener;
import com.torronix.enterprise.testdistribution.broker.protocol.assignment.message.AssignmentMessage;

import java.util.concurrent.ExecutorService;

/**
 * Takes the broker's requests for input files off the connection's thread, one after another, to
 * the coordinator of the uploads; when the connection is lost, what was uploaded counts no more.
 */
class UploadQueue implements BrokerConnectionListener, AutoCloseable {

    private final FileTransferCoordinator coordinator;
    /**
     * One thread, so requests are handled one at a time in arrival order.
     */
    private final ExecutorService queue = ThreadPools.singleThreadExecutor("test-distribution-upload-queue");

    UploadQueue(FileTransferCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    FileTransferCoordinator getUploader() {
        return coordinator;
    }

    @Override
    public void onBrokerMessage(Object message) {
        if (message instanceof AssignmentMessage) {
            // Other messages are ignored.
            queue.execute(() -> coordinator.handleMessage((AssignmentMessage) message));
        }
    }

    @Override
    public void onDisconnected() {
        // Queued, not run directly, so requests that are already waiting are handled before the
        // uploads are cleared.
        queue.execute(coordinator::clearAll);
    }

    @Override
    public void close() {
        // Drops queued tasks and interrupts the running one before the coordinator closes.
        queue.shutdownNow();
        coordinator.close();
    }
}
