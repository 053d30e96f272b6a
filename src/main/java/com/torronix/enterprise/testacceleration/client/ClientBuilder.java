/*
 * Assembles an AccelerationClient from the builder's settings. build() creates one launcher and
 * one UTC clock and passes both to the subclass's createClient. It then wraps the returned
 * components together with the failure factory. The local variant wires only a local executor
 * pool. The remote variant also creates one HTTP client shared by the selection services. When a
 * distribution URI is set, it adds a WebSocket connector, a file uploader and a remote executor
 * provider. Fields are read only when build() runs, so setters must be called before it. The
 * remote constructor rejects conflicting allowUntrusted settings before storing anything.
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.proxy.ProxyConfig;
import com.torronix.enterprise.java.util.Strings;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.ConnectionHandler;
import com.torronix.enterprise.testacceleration.client.connector.DefaultConnectionHandler;
import com.torronix.enterprise.testacceleration.client.connector.DistributionConnector;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValues;
import com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimeProvider;
import com.torronix.enterprise.testacceleration.client.execution.InMemoryHistoricalExecutionTimeProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorPool;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorRegistry;
import com.torronix.enterprise.testacceleration.client.executor.local.LocalExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileUploader;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteExecutorProvider;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveSelectionServerOptions;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageTestSelectionService;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.SessionIdGenerator;
import com.torronix.enterprise.testdistribution.common.client.websocket.netty.NettyWebSocketClient;
import com.torronix.enterprise.testdistribution.launcher.DefaultLauncher;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo.FailureFactory;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.ObjectUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpHost;
import com.torronix.scan.plugin.internal.dep.org.apache.http.auth.AuthScope;
import com.torronix.scan.plugin.internal.dep.org.apache.http.auth.UsernamePasswordCredentials;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.CredentialsProvider;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.BasicCredentialsProvider;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.conn.DefaultProxyRoutePlanner;

import java.net.URI;
import java.time.Clock;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Builds the test acceleration client of a build, with the executors and services its settings ask for.
 */
public abstract class ClientBuilder {

    /**
     * Used by build() for the AccelerationClient, by createExecutor for the local provider, and by
     * the remote provider in the remote variant.
     */
    FailureFactory throwableFactory = DeserializedException.FACTORY;

    /**
     * Passed to ExecutorRegistry.create wherever a registry is built, so a caller can swap in its
     * own exception type for invalid user data.
     */
    Function<String, RuntimeException> invalidUserDataExceptionFactory = IllegalArgumentException::new;
    /**
     * Boxed so it can stay null until setMaxWorkerCount is called. createExecutor passes it to
     * LocalExecutorProvider as it stands, null included.
     */
    private Integer maxWorkerCount;

    /**
     * Only RemoteClientBuilder calls this supplier, once per createClient; the local variant never
     * reads it.
     */
    Supplier<CustomValues> customValuesServiceFactory = () -> CustomValues.NOOP;

    /**
     * Sets a factory responsible for converting failure
     * information into a corresponding throwable object.
     *
     * @param throwableFactory Failure factory.
     */
    public ClientBuilder setThrowableFactory(FailureFactory throwableFactory) {
        this.throwableFactory = throwableFactory;
        return this;
    }

    /**
     * Sets a function responsible for converting a message string
     * into a corresponding user data exception instance.
     *
     * @param invalidUserDataExceptionFactory Exception factory.
     */
    public ClientBuilder setInvalidUserDataExceptionFactory(Function<String, RuntimeException> invalidUserDataExceptionFactory) {
        this.invalidUserDataExceptionFactory = invalidUserDataExceptionFactory;
        return this;
    }

    public ClientBuilder setMaxWorkerCount(int maxWorkerCount) {
        this.maxWorkerCount = maxWorkerCount;
        return this;
    }

    public ClientBuilder setCustomValuesServiceFactory(Supplier<CustomValues> customValuesServiceFactory) {
        this.customValuesServiceFactory = customValuesServiceFactory;
        return this;
    }

    /**
     * The local variant ignores the provider. The remote variant stores it and applies it to the
     * distribution URI for the WebSocket client and to the chosen server URI for the HTTP client.
     */
    public abstract ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider);

    /**
     * A builder of clients that run tests on local executors only.
     */
    public static ClientBuilder local() {
        return new LocalClientBuilder();
    }

    /**
     * A builder of clients that also run tests on the agents of a test distribution server, when
     * the options name one, and ask the selection server which tests to run.
     */
    public static ClientBuilder remote(ClientInfo clientInfo, DistributionServerOptions distributionServerOptions, PredictiveSelectionServerOptions selectionServerOptions,
                                       UserOptions userOptions, Supplier<FileHasher> fileHasherFactory) {
        return new RemoteClientBuilder(clientInfo, distributionServerOptions, selectionServerOptions, userOptions, fileHasherFactory);
    }

    /**
     * Every call creates a fresh launcher and clock. Within one build, the executors, the
     * connector and the AccelerationClient all share that same pair.
     */
    public AccelerationClient build() {
        Launcher launcher = new DefaultLauncher();
        Clock clock = Clock.systemUTC();

        return new AccelerationClient(createClient(launcher, clock), clock, throwableFactory);
    }

    /**
     * Each subclass decides here which executors and services the client gets; the launcher and
     * clock come from build().
     */
    abstract ClientComponents createClient(Launcher launcher, Clock clock);

    /**
     * Both variants start from this local provider. The remote variant combines it with a
     * RemoteExecutorProvider when a distribution URI is set.
     */
    ExecutorProvider createExecutor(Launcher launcher, Clock clock) {
        return new LocalExecutorProvider(
            launcher,
            clock,
            throwableFactory,
            maxWorkerCount
        );
    }

    static class LocalClientBuilder extends ClientBuilder {

        @Override
        public ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider) {
            return this; // NOOP
        }

        @Override
        ClientComponents createClient(Launcher launcher, Clock clock) {
            // Local pool: local provider plus an executor registry, with null in the slot where
            // the remote variant passes the distribution server's max-worker setting.
            return ClientComponents.create(
                new ExecutorPool(
                    createExecutor(launcher, clock),
                    ExecutorRegistry.create(invalidUserDataExceptionFactory),
                    null
                ),
                launcher
            );
        }

    }

    static class RemoteClientBuilder extends ClientBuilder {

        private final ClientInfo clientInfo;
        private final DistributionServerOptions distributionServerOptions;
        private final PredictiveSelectionServerOptions selectionServerOptions;
        private final UserOptions userOptions;
        private final Supplier<FileHasher> fileHasherFactory;
        /**
         * Defaults to no proxy for any URI. With a null config, createHttpClient skips all proxy
         * setup.
         */
        private Function<URI, ProxyConfig> proxyConfigProvider = (uri) -> null;

        RemoteClientBuilder(
            ClientInfo clientInfo,
            DistributionServerOptions distributionServerOptions,
            PredictiveSelectionServerOptions selectionServerOptions,
            UserOptions userOptions,
            Supplier<FileHasher> fileHasherFactory
        ) {
            // Runs before any field is set, so a conflicting pair of options fails construction
            // with IllegalStateException and no builder is returned.
            validateAllowUntrusted(distributionServerOptions, selectionServerOptions);

            this.clientInfo = clientInfo;
            this.distributionServerOptions = distributionServerOptions;
            this.selectionServerOptions = selectionServerOptions;
            this.userOptions = userOptions;
            this.fileHasherFactory = fileHasherFactory;
        }

        @Override
        public ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider) {
            this.proxyConfigProvider = proxyConfigProvider;
            return this;
        }

        @Override
        ClientComponents createClient(Launcher launcher, Clock clock) {
            // The same user agent is sent by the HTTP client and, when a distribution URI is set,
            // by the WebSocket client.
            UserAgent userAgent = UserAgent.create(clientInfo.getName(), clientInfo.getVersion());

            // One HTTP client serves the file uploader and both selection services, and is handed
            // to ClientComponents.
            CloseableHttpClient client = createHttpClient(userAgent);
            ExecutorProvider executorProvider = createExecutor(launcher, clock);
            // Fetched once, so the remote executor provider and the returned components hold the
            // same CustomValues instance.
            CustomValues customValues = customValuesServiceFactory.get();

            DistributionConnector distributionConnector;
            ExecutorPool executorPool;
            HistoricalExecutionTimeProvider historicalExecutionTimeProvider;
            ConnectionHandler connectionHandler;

            // Without a distribution URI, tests run only on local executors. There is no
            // connector, execution-time history or connection handling, but both selection
            // services are still created below.
            if (distributionServerOptions.getUri() == null) {
                distributionConnector = null;

                executorPool = new ExecutorPool(
                    executorProvider,
                    ExecutorRegistry.create(invalidUserDataExceptionFactory),
                    distributionServerOptions.getMaxWorkers()
                );

                historicalExecutionTimeProvider = HistoricalExecutionTimeProvider.NO_OP;
                connectionHandler = ConnectionHandler.NO_OP;
            } else {
                // Only the distribution URI is used for the WebSocket proxy lookup; the selection
                // URI plays no part here.
                ProxyConfig proxyConfig = proxyConfigProvider.apply(distributionServerOptions.getUri());

                NettyWebSocketClient webSocketClient = NettyWebSocketClient.builder(userAgent, userOptions.getAdditionalHeaders(), clock)
                    .insecure(distributionServerOptions.isAllowUntrusted())
                    .proxy(proxyConfig)
                    .build();
                distributionConnector = new DistributionConnector(
                    distributionServerOptions,
                    clientInfo,
                    webSocketClient,
                    SessionIdGenerator.create(clock)
                );

                // The WebSocket URI serves both the uploader and the connection handler.
                URI uri = distributionServerOptions.getWebSocketUri();
                FileUploader fileUploader = new FileUploader(client, uri, clock);

                // This pool pairs the local provider with a remote provider that uses the
                // connector, a fresh FileHasher from the factory and the uploader.
                executorPool = new ExecutorPool(
                    executorProvider,
                    new RemoteExecutorProvider(
                        distributionConnector,
                        fileHasherFactory.get(),
                        fileUploader,
                        clock,
                        distributionServerOptions,
                        throwableFactory,
                        customValues
                    ),
                    distributionServerOptions.getMaxWorkers()
                );

                // Execution-time history is kept in memory only in this branch; the local-only
                // branch uses NO_OP.
                historicalExecutionTimeProvider = new InMemoryHistoricalExecutionTimeProvider();

                connectionHandler = new DefaultConnectionHandler(distributionConnector, uri);
            }

            // distributionConnector is null here whenever no distribution URI was configured.
            return ClientComponents.create(
                executorPool,
                launcher,
                historicalExecutionTimeProvider,
                PredictiveTestSelectionService.create(client, selectionServerOptions, clientInfo),
                CoverageTestSelectionService.create(client, selectionServerOptions, clientInfo),
                customValues,
                connectionHandler,
                client,
                distributionConnector
            );
        }

        /**
         * Trust follows isAllowUntrusted. The proxy is looked up for the distribution URI if set,
         * otherwise for the selection URI. Example: distribution URI null and selection URI set
         * gives the selection server's proxy. With both null, no proxy is configured.
         */
        private CloseableHttpClient createHttpClient(UserAgent userAgent) {
            return HttpClientFactory.createClient(
                isAllowUntrusted(),
                userOptions.getAdditionalHeaders(),
                userAgent,
                HttpClientFactory.defaultRequestConfig,
                builder -> Optional.ofNullable(ObjectUtils.firstNonNull(distributionServerOptions.getUri(), selectionServerOptions.getUri()))
                    .ifPresent(uri -> {
                        // A null config from the provider means the client connects directly.
                        ProxyConfig proxyConfig = proxyConfigProvider.apply(uri);
                        if (proxyConfig != null) {
                            // The credentials provider is installed whenever a proxy exists, even
                            // if it ends up empty because no username is given.
                            CredentialsProvider provider = new BasicCredentialsProvider();
                            builder.setDefaultCredentialsProvider(provider);

                            // Proxy traffic goes through this host and port, and the credentials
                            // below are scoped to exactly that host.
                            HttpHost host = new HttpHost(proxyConfig.getHost(), proxyConfig.getPort());
                            builder.setRoutePlanner(new DefaultProxyRoutePlanner(host));

                            // Credentials are added only for a non-empty username. A null password
                            // is sent as an empty string.
                            if (!Strings.isEmpty(proxyConfig.getUsername())) {
                                provider.setCredentials(
                                    new AuthScope(host),
                                    new UsernamePasswordCredentials(
                                        proxyConfig.getUsername(),
                                        Strings.nullToEmpty(proxyConfig.getPassword())
                                    )
                                );
                            }
                        }
                    })
            );
        }

        /**
         * The distribution flag wins whenever its URI is set. Example: distribution URI null and
         * selection allowUntrusted true gives true. When both URIs are set, validateAllowUntrusted
         * has already made the two flags equal.
         */
        private boolean isAllowUntrusted() {
            // predictiveSelection.allowUntrusted is dependent on distribution.allowUntrusted
            return distributionServerOptions.getUri() != null
                ? distributionServerOptions.isAllowUntrusted()
                : selectionServerOptions.isAllowUntrusted();
        }

        /**
         * Checks only when both URIs are set. If either is null, the flags may differ freely.
         * Example: both set, distribution true and selection false, so the constructor throws.
         */
        private static void validateAllowUntrusted(
            DistributionServerOptions distributionServerOptions,
            PredictiveSelectionServerOptions selectionServerOptions
        ) {
            if (distributionServerOptions.getUri() != null && selectionServerOptions.getUri() != null
                && distributionServerOptions.isAllowUntrusted() != selectionServerOptions.isAllowUntrusted()) {
                throw new IllegalStateException("distribution.allowUntrusted != predictiveSelection.allowUntrusted");
            }
        }
    }

}
