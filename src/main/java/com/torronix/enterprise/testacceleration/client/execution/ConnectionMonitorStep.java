/*
 * Registers a connection listener on the monitor for just the span in which the remaining
 * execution chain runs, so the listener only sees connection events raised while downstream steps
 * execute.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.connector.ConnectionListener;
import com.torronix.enterprise.testacceleration.client.connector.ConnectionMonitor;

public class ConnectionMonitorStep extends AbstractExecutionStep {

    private final ConnectionMonitor connectionMonitor;
    private final ConnectionListener listener;

    public ConnectionMonitorStep(ConnectionMonitor connectionMonitor, ConnectionListener listener, ExecutionStep next) {
        super(next);
        this.connectionMonitor = connectionMonitor;
        this.listener = listener;
    }

    @Override
    public void doExecute(AbstractTestAccelerationContext context) throws InterruptedException {
        connectionMonitor.addListener(listener);

        try {
            next.execute(context);
        } finally {
            // Removal sits in finally, so the listener is detached even when the chain throws or
            // is interrupted.
            connectionMonitor.removeListener(listener);
        }
    }
}
