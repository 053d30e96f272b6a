/*
 * Bundles what an AccelerationClient reads when it runs and closes requests: always an executor
 * pool and a launcher, plus server-backed services that may be absent. There are two factories.
 * One builds a client without servers, with NO_OP historical times, custom values and connection
 * handling, and nulls for the rest. The other takes every part from the caller. The object only
 * stores references and never replaces them, so the client sees the same instances each time and
 * is the one that closes the pool, connector and HTTP client.
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.testacceleration.client.connector.ConnectionHandler;
import com.torronix.enterprise.testacceleration.client.connector.DistributionConnector;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValues;
import com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimeProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorPool;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CodeCoverageService;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;

import javax.annotation.Nullable;

/**
 * The parts of a client that its builder chose.
 */
final class ClientComponents {

    private final ExecutorPool executorPool;
    private final Launcher launcher;
    private final HistoricalExecutionTimeProvider historicalExecutionTimeProvider;
    /**
     * Null from the serverless factory; the client hands it as it is to its selection step.
     */
    @Nullable
    private final PredictiveTestSelectionService selectionService;
    /**
     * The client makes its CoverageMerger only when this is non-null, and submitCoverage and the
     * final merge do nothing otherwise.
     */
    @Nullable
    private final CodeCoverageService codeCoverageService;
    private final CustomValues customValues;
    private final ConnectionHandler connectionHandler;
    /**
     * The serverless factory leaves this null; the client closes it on close only when present.
     */
    @Nullable
    private final CloseableHttpClient httpClient;
    /**
     * Null without a test distribution server; the client then gives requests no connector and
     * skips its shutdown on close.
     */
    @Nullable
    private final DistributionConnector distributionConnector;

    /**
     * Private so that one of the two factories picks the combination; it stores the references as
     * given and checks nothing.
     */
    private ClientComponents(ExecutorPool executorPool, Launcher launcher, HistoricalExecutionTimeProvider historicalExecutionTimeProvider,
                             @Nullable PredictiveTestSelectionService selectionService, @Nullable CodeCoverageService codeCoverageService, CustomValues customValues,
                             ConnectionHandler connectionHandler, @Nullable CloseableHttpClient httpClient, @Nullable DistributionConnector distributionConnector) {
        this.executorPool = executorPool;
        this.launcher = launcher;
        this.historicalExecutionTimeProvider = historicalExecutionTimeProvider;
        this.selectionService = selectionService;
        this.codeCoverageService = codeCoverageService;
        this.customValues = customValues;
        this.connectionHandler = connectionHandler;
        this.httpClient = httpClient;
        this.distributionConnector = distributionConnector;
    }

    /**
     * A client without servers: no historical times.
     */
    static ClientComponents create(ExecutorPool executorPool, Launcher launcher) {
        // Every server-backed part is null here, and historical times, custom values and
        // connection listeners use no-op constants that do nothing.
        return new ClientComponents(executorPool, launcher, HistoricalExecutionTimeProvider.NO_OP, null, null, CustomValues.NOOP, ConnectionHandler.NO_OP, null, null);
    }

    /**
     * A client of servers: the connector is null without a test distribution server.
     */
    static ClientComponents create(ExecutorPool executorPool, Launcher launcher, HistoricalExecutionTimeProvider historicalExecutionTimeProvider,
                                   @Nullable PredictiveTestSelectionService selectionService, @Nullable CodeCoverageService codeCoverageService, CustomValues customValues,
                                   ConnectionHandler connectionHandler, CloseableHttpClient httpClient, @Nullable DistributionConnector distributionConnector) {
        return new ClientComponents(executorPool, launcher, historicalExecutionTimeProvider, selectionService, codeCoverageService, customValues, connectionHandler,
            httpClient, distributionConnector);
    }

    /**
     * The client closes this pool on close, whichever factory built it.
     */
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

    CustomValues getCustomValues() {
        return customValues;
    }

    ConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    @Nullable
    CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    @Nullable
    DistributionConnector getDistributionConnector() {
        return distributionConnector;
    }
}
