package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.proxy.ProxyConfig;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValues;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorPool;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorRegistry;
import com.torronix.enterprise.testacceleration.client.executor.local.LocalExecutorProvider;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveSelectionServerOptions;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageTestSelectionService;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.launcher.DefaultLauncher;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo.FailureFactory;

import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;

import java.net.URI;
import java.time.Clock;
import java.util.Collections;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Builds the test acceleration client of a build, with the executors and services its settings ask for.
 */
public abstract class ClientBuilder {

    FailureFactory throwableFactory = DeserializedException.FACTORY;

    Function<String, RuntimeException> invalidUserDataExceptionFactory = IllegalArgumentException::new;
    /**
     * Boxed so that "not set" can be represented as null, and it is passed to
     * LocalExecutorProvider as is when the setter was never called.
     */
    private Integer maxWorkerCount;

    /**
     * The default supplies CustomValues.NOOP, so no custom values are recorded unless a factory is
     * set.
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

    public abstract ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider);

    /**
     * A builder of clients that run tests on local executors only.
     */
    public static ClientBuilder local() {
        return new LocalClientBuilder(null, null);
    }

    /**
     * A builder of clients that run tests on local executors and ask the selection server, when
     * its options name one, which tests to run.
     */
    public static ClientBuilder local(ClientInfo clientInfo, PredictiveSelectionServerOptions selectionServerOptions) {
        return new LocalClientBuilder(clientInfo, selectionServerOptions);
    }

    /**
     * One Launcher and one UTC Clock are created per build and shared by every component, so
     * timestamps across executors come from the same clock.
     */
    public AccelerationClient build() {
        Launcher launcher = new DefaultLauncher();
        Clock clock = Clock.systemUTC();

        return new AccelerationClient(createClient(launcher, clock), clock, throwableFactory);
    }

    abstract ClientComponents createClient(Launcher launcher, Clock clock);

    /**
     * Both builders share this. The local provider is limited by maxWorkerCount, not by
     * distribution server options.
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

        private final ClientInfo clientInfo;
        private final PredictiveSelectionServerOptions selectionServerOptions;

        LocalClientBuilder(ClientInfo clientInfo, PredictiveSelectionServerOptions selectionServerOptions) {
            this.clientInfo = clientInfo;
            this.selectionServerOptions = selectionServerOptions;
        }

        @Override
        public ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider) {
            // Local execution opens no network connections, so the provider is ignored.
            return this; // NOOP
        }

        @Override
        ClientComponents createClient(Launcher launcher, Clock clock) {
            ExecutorPool executorPool = new ExecutorPool(
                createExecutor(launcher, clock),
                ExecutorRegistry.create(invalidUserDataExceptionFactory),
                null
            );
            if (selectionServerOptions == null || selectionServerOptions.getUri() == null) {
                return ClientComponents.create(executorPool, launcher);
            }
            CloseableHttpClient client = HttpClientFactory.createClient(selectionServerOptions.isAllowUntrusted(), Collections.emptyList(),
                UserAgent.create(clientInfo.getName(), clientInfo.getVersion()), HttpClientFactory.defaultRequestConfig, builder -> { });
            return ClientComponents.create(
                executorPool,
                launcher,
                PredictiveTestSelectionService.create(client, selectionServerOptions, clientInfo),
                CoverageTestSelectionService.create(client, selectionServerOptions, clientInfo)
            );
        }

    }

}
