package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimeProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorPool;
import com.torronix.enterprise.testdistribution.launcher.Launcher;

/**
 * The parts of a client that its builder chose.
 */
final class ClientComponents {

    private final ExecutorPool executorPool;
    private final Launcher launcher;
    private final HistoricalExecutionTimeProvider historicalExecutionTimeProvider;

    private ClientComponents(ExecutorPool executorPool, Launcher launcher, HistoricalExecutionTimeProvider historicalExecutionTimeProvider) {
        this.executorPool = executorPool;
        this.launcher = launcher;
        this.historicalExecutionTimeProvider = historicalExecutionTimeProvider;
    }

    /**
     * A client without servers: no historical times.
     */
    static ClientComponents create(ExecutorPool executorPool, Launcher launcher) {
        return new ClientComponents(executorPool, launcher, HistoricalExecutionTimeProvider.NO_OP);
    }

    ExecutorPool getExecutorPool() {
        return executorPool;
    }

    Launcher getLauncher() {
        return launcher;
    }

    HistoricalExecutionTimeProvider getHistoricalExecutionTimeProvider() {
        return historicalExecutionTimeProvider;
    }
}
