/*
 * Discovers the tests of the selected classes and passes the result to the next handler. A
 * discovery result is taken from a cache when a key exists and the cached response holds no
 * failure. Otherwise a discovery session is opened, its response is checked, stored under the key
 * and reported. An empty class selection or a response without tests ends the chain without
 * calling next. The session is forwarded downstream unless debug arguments had to be filtered for
 * it.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.util.Numbers;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testdistribution.launcher.DiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.LauncherHooks;
import com.torronix.enterprise.testdistribution.launcher.TestLauncher;
import com.torronix.enterprise.testdistribution.launcher.TestLauncher.Session;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResponse;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo.FailureFactory;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequirement;

import java.time.Clock;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class DiscoveryHandler implements ExecutionHandler {
    private final TestLauncher launcher;
    private final ExecutionEventListener listener;
    private final Clock clock;
    private final FailureFactory throwableFactory;
    private final ExecutionHandler next;

    public DiscoveryHandler(
            TestLauncher launcher,
            ExecutionEventListener listener,
            Clock clock,
            FailureFactory throwableFactory,
            ExecutionHandler next
    ) {
        this.launcher = launcher;
        this.listener = listener;
        this.clock = clock;
        this.throwableFactory = throwableFactory;
        this.next = next;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        TestAccelerationRequest request = context.getRequest();
        PredictiveTestSelectionConfig ptsConfig = request.getPredictiveTestSelectionConfig();
        // The cache is chosen before the empty-selection check; a predictive test selection
        // configuration failure selects the no-op cache, so nothing is looked up or stored.
        DiscoveryResultsCache cache = createDiscoveryCache(ptsConfig);

        DiscoverTestsCommand discoverTestsCommand = request.getDiscoverTestsCommand();
        Set<String> selectedClassNames = discoverTestsCommand.getSelectedClassNames();
        boolean hasTests = !selectedClassNames.isEmpty();
        // Returning here skips the started and finished events and the next handler.
        if (!hasTests) {
            // Nothing to discover
            return;
        }

        listener.onDiscoveryStarted(DiscoveryStartedEvent.of(clock.instant(), selectedClassNames));

        Optional<DiscoveryCacheKey> cacheKey = createCacheKey(ptsConfig, discoverTestsCommand);
        // Without a key there is no lookup, and the code goes on to a real discovery.
        Optional<DiscoveryResult> cachedTestDiscoveryResult = cacheKey.flatMap(cache::find);
        // A cached result carrying a failure is not reused; discovery runs again and the new
        // result is stored under the same key.
        if (cachedTestDiscoveryResult.isPresent() && isSuccessful(cachedTestDiscoveryResult.get())) {
            DiscoveryResult discoveryResult = cachedTestDiscoveryResult.get();
            listener.onDiscoveryFinished(DiscoveryFinishedEvent.forResponse(clock.instant(), discoveryResult.getResponse()));

            // No session was opened for a cached result, so the next handler receives a null
            // discovery session.
            runTests(context, request, Optional.empty(), discoveryResult);
        } else {
            discoverAndRun(context, request, cache, discoverTestsCommand, cacheKey);
        }
    }

    private static boolean isSuccessful(DiscoveryResult discoveryResult) {
        return discoveryResult.getResponse().getFailure() == null;
    }

    private void discoverAndRun(
            AbstractTestAccelerationContext context,
            TestAccelerationRequest request,
            DiscoveryResultsCache cache,
            DiscoverTestsCommand discoverTestsCommand,
            Optional<DiscoveryCacheKey> discoveryCacheKey
    ) throws InterruptedException {
        // try-with-resources closes the session only after runTests, and with it next.execute,
        // returns, so a session passed downstream is open only for the length of that call.
        try (Session session = openSession(request)) {
            DiscoveryResult discoveryResult = session.discover(discoverTestsCommand);

            DiscoveryResponse discoveryResponse = discoveryResult.getResponse();
            // Always check the response, and throw an exception if discovery failed.
            checkForFailure(discoveryResponse);

            // Storing comes after checkForFailure, so responses that failed or broke the
            // restriction check are never cached.
            discoveryCacheKey.ifPresent(key -> cache.store(key, discoveryResult));
            listener.onDiscoveryFinished(DiscoveryFinishedEvent.forResponse(clock.instant(), discoveryResponse));

            runTests(context, request, Optional.of(session), discoveryResult);
        }
    }

    private static Optional<DiscoveryCacheKey> createCacheKey(
            PredictiveTestSelectionConfig ptsConfig,
            DiscoverTestsCommand discoverTestsCommand) {
        // A configuration failure gives no key, which turns off caching along with the no-op
        // cache.
        if (ptsConfig.getConfigurationFailure().isPresent()) {
            return Optional.empty();
        }
        // A key exists only when the inputs supplier yields inputs; it pairs their input
        // fingerprint with the whole discover command.
        return ptsConfig.getTestTargetInputsSupplier().get()
                .map(inputs -> inputs.getInputHashes().getInputFingerprint())
                .map(fingerprint -> DiscoveryCacheKey.of(fingerprint, discoverTestsCommand));
    }

    private static DiscoveryResultsCache createDiscoveryCache(PredictiveTestSelectionConfig ptsConfig) {
        return ptsConfig.getConfigurationFailure()
                .map(ignored -> DiscoveryResultsCache.NO_OP)
                .orElseGet(() -> new DiscoveryResultsCache2(ptsConfig.getDiscoveryResultsCacheDirectory(), ptsConfig.getDiscoveryResultsCacheMaxEntriesCount()));
    }

    private void runTests(
            AbstractTestAccelerationContext context,
            TestAccelerationRequest request,
            Optional<Session> session,
            DiscoveryResult discoveryResult
    ) throws InterruptedException {
        DiscoveryResponse discoveryResponse = discoveryResult.getResponse();
        // A response without tests stops the chain here; any open session is then closed by
        // discoverAndRun.
        if (discoveryResponse.hasTests()) {
            // close the discovery session when its JVM arguments were filtered
            session.filter(s -> needsLocalFiltering(request)).ifPresent(Session::close);
            // The same needsLocalFiltering check decides both steps, so a session is never closed
            // above and also passed on.
            AbstractTestAccelerationContext nextContext = context
                    .withDiscoveryResponse(discoveryResponse)
                    .withDiscoveryData(discoveryResult.getMustRunTests())
                    .withDiscoverySession(session.filter(s -> !needsLocalFiltering(request)).orElse(null));
            next.execute(nextContext);
        }
    }

    /**
     * A failure is reported as a finished event carrying the failure, then thrown as a
     * TestAccelerationException built from the converted failure. The restriction check runs only
     * when there is no failure.
     */
    private void checkForFailure(DiscoveryResponse testPlans) {
        FailureInfo failure = testPlans.getFailure();
        if (failure != null) {
            listener.onDiscoveryFinished(DiscoveryFinishedEvent.forFailure(clock.instant(), failure));
            throw new TestAccelerationException("Test discovery failed", failure.convert(throwableFactory));
        } else {
            checkRestrictions(testPlans);
        }
    }

    private void checkRestrictions(DiscoveryResponse testPlans) {
        // A plan requiring both LOCAL_EXECUTION and REMOTE_EXECUTION cannot be met; the first such
        // plan triggers a failure event and the exception.
        testPlans.getTestPlans().stream()
                .map(TestPlan::getTestRequirements)
                .filter(requirements -> requirements.contains(TestRequirement.LOCAL_EXECUTION)
                        && requirements.contains(TestRequirement.REMOTE_EXECUTION))
                .findFirst()
                .ifPresent(__ -> {
                    TestAccelerationException exception =
                            new TestAccelerationException("Local- and remote-only restrictions cannot be used on the same class.");
                    listener.onDiscoveryFinished(DiscoveryFinishedEvent.forFailure(clock.instant(), FailureInfo.from(exception)));
                    throw exception;
                });
    }

    private Session openSession(TestAccelerationRequest request) throws InterruptedException {
        ForkOptions forkOptions = request.getForkOptions();
        // Debug arguments are removed only when debugging is enabled and remote executors are
        // allowed. For example, with debug on and 4 remote executors they are filtered, and with 0
        // remote executors the arguments stay as given.
        if (needsLocalFiltering(request)) {
            List<String> filteredJvmArguments = forkOptions.getJvmArguments().stream()
                    .filter(jvmArgument -> !ForkOptions.isDebugArgument(jvmArgument))
                    .collect(Collectors.toList());

            forkOptions = forkOptions.withJvmArguments(filteredJvmArguments);
        }

        // Output from the discovery JVM goes to the listener with a null second argument.
        return launcher.startSession(
                SessionId.DISCOVERY_SESSION_ID,
                forkOptions,
                message -> listener.onJvmOutput(message, null),
                LauncherHooks.DEFAULT);
    }

    private static boolean needsLocalFiltering(TestAccelerationRequest request) {
        return request.getForkOptions().isDebugEnabled()
                && !Numbers.isEqual(request.getTestDistributionConfig().getMaxRemoteExecutors(), 0);
    }
}
