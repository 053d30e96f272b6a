package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimeProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorPool;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CodeCoverageService;
import com.torronix.enterprise.testdistribution.launcher.Launcher;

import javax.annotation.Nullable;

/**
 * The parts of a client that its builder chose.
 */
final class ClientComponents {

    private final ExecutorPool executorPool;
    private final Launcher launcher;
    private final HistoricalExecutionTimeProvider historicalExecutionTimeProvider;
    @Nullable
    private final PredictiveTestSelectionService selectionService;
    @Nullable
    private final CodeCoverageService codeCoverageService;

    private ClientComponents(ExecutorPool executorPool, Launcher launcher, HistoricalExecutionTimeProvider historicalExecutionTimeProvider,
                             @Nullable PredictiveTestSelectionService selectionService, @Nullable CodeCoverageService codeCoverageService) {
        this.executorPool = executorPool;
        this.launcher = launcher;
        this.historicalExecutionTimeProvider = historicalExecutionTimeProvider;
        this.selectionService = selectionService;
        this.codeCoverageService = codeCoverageService;
    }

    /**
     * A client without servers: no historical times.
     */
    static ClientComponents create(ExecutorPool executorPool, Launcher launcher) {
        return create(executorPool, launcher, null, null);
    }

    /**
     * A client whose only server is the selection server, when one is given.
     */
    static ClientComponents create(ExecutorPool executorPool, Launcher launcher, @Nullable PredictiveTestSelectionService selectionService,
                                   @Nullable CodeCoverageService codeCoverageService) {
        return new ClientComponents(executorPool, launcher, HistoricalExecutionTimeProvider.NO_OP, selectionService, codeCoverageService);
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

    @Nullable
    PredictiveTestSelectionService getSelectionService() {
        return selectionService;
    }

    @Nullable
    CodeCoverageService getCodeCoverageService() {
        return codeCoverageService;
    }
}
