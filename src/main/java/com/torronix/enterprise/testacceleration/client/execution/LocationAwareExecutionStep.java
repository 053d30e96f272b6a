/*
 * Groups the context's test plans by a location restriction derived from each plan's requirements.
 * It checks every restriction against the executor limits and publishes one TestPlanVerification
 * event. Unrestricted plans then run through the next step first. A single remaining restricted
 * group runs on the calling thread, while local-only and remote-only groups together run in
 * parallel on a dedicated pool, each with a request narrowed to its location. A failing task shuts
 * the pool down, and an interruption travels back as a Boolean result that is rethrown as
 * InterruptedException.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.concurrent.FutureFailures;
import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.java.error.Rethrow;
import com.torronix.enterprise.java.error.UnexpectedValues;
import com.torronix.enterprise.java.function.FunctionUtils;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorLimits;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestRequirement;

import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationAwareExecutionStep extends AbstractExecutionStep {

    private static final Logger LOG = LoggerFactory.getLogger(LocationAwareExecutionStep.class);
    private final TestPlanListener listener;
    private final Clock clock;

    public LocationAwareExecutionStep(TestPlanListener listener, Clock clock, ExecutionStep next) {
        super(next);
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    public void doExecute(AbstractTestAccelerationContext context) throws InterruptedException {
        // Partition test plan by restrictions
        Map<Restriction, List<TestPlan>> restrictedPlans = context.getTestPlans().getTestPlans().stream()
            .collect(Collectors.groupingBy(LocationAwareExecutionStep::restrictionOf, Collectors.mapping(Function.identity(), Collectors.toList())));

        // Verification happens before anything executes, so an unsatisfiable restriction aborts
        // the whole run; the event also still contains the NONE group, which is removed just
        // below.
        notifyRestrictedPlans(context, restrictedPlans);

        // Run ALL test plans without restriction first
        if (restrictedPlans.containsKey(Restriction.NONE)) {
            AbstractTestAccelerationContext unrestrictedContext = com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.contextForTestPlans(context, TestPlans.create(restrictedPlans.get(Restriction.NONE)));
            // Removing NONE leaves only restricted groups, so the size check in runRestrictedPlans
            // counts just LOCAL_ONLY and REMOTE_ONLY.
            restrictedPlans.remove(Restriction.NONE);
            next.execute(unrestrictedContext);
        }

        // Also reached when the context has no test plans at all: the map is then empty and the
        // next step is never called.
        if (restrictedPlans.isEmpty()) {
            return;
        }

        runRestrictedPlans(context, restrictedPlans);
    }

    /**
     * Swaps in the given plans and narrows the test selection to their merged test ids, so
     * downstream steps see plans and selection for the same subset.
     */
    private static AbstractTestAccelerationContext contextForTestPlans(
        AbstractTestAccelerationContext context,
        TestPlans testPlans
    ) {
        return context
            .withTestPlans(testPlans)
            .withTestSelection(context.getTestSelection()
                .withTestIds(testPlans.getMergedTestIds()));
    }

    private void notifyRestrictedPlans(
        AbstractTestAccelerationContext context,
        Map<Restriction, List<TestPlan>> restrictedPlans
    ) {
        restrictedPlans.keySet().forEach(restriction -> verifyRestriction(context, restriction));

        listener.onEvent(TestPlanVerification.of(clock.instant(), restrictedPlans));
    }

    /**
     * LOCAL_ONLY fails only when the local maximum is 0, while REMOTE_ONLY fails only when a
     * remote maximum is set and equals 0; a null remote maximum with remote-only plans passes.
     */
    private static void verifyRestriction(AbstractTestAccelerationContext context, Restriction restriction) {
        ExecutorLimits executorLimits = context.getExecutorLimits();

        switch (restriction) {
            case NONE:
                break;
            case LOCAL_ONLY:
                if (
                    executorLimits.getMaxLocalExecutors() == 0) {
                    throw new TestAccelerationException(
                        "Found tests with localOnly restriction, but has maxLocalExecutors=0."
                    );
                }
                break;
            case REMOTE_ONLY:
                if (
                    executorLimits.getMaxRemoteExecutors() != null &&
                    executorLimits.getMaxRemoteExecutors() == 0) {
                    throw new TestAccelerationException(
                        "Found tests with remoteOnly restriction, but has maxRemoteExecutors=0."
                    );
                }
                break;
            default:
                throw new IllegalStateException("Unknown restriction: " + restriction);
        }
    }

    private void runRestrictedPlans(AbstractTestAccelerationContext context, Map<Restriction, List<TestPlan>> restrictedPlans) throws InterruptedException {
        // With one group left, it runs inline on the caller's thread with no pool; since only two
        // restricted kinds exist, the concurrent path always handles exactly two groups.
        if (restrictedPlans.size() == 1) {
            next.execute(contextForRestriction(context, restrictedPlans.entrySet().iterator().next()));
        } else {
            runConcurrently(context, restrictedPlans);
        }
    }

    private void runConcurrently(AbstractTestAccelerationContext context, Map<Restriction, List<TestPlan>> restrictedPlans) throws InterruptedException {
        // This will ensure we have a thread available for each partition
        ExecutorService es = ThreadPools.newFixedThreadPool(restrictedPlans.size(), "LocationAwareExecutionStep-%s");

        try {
            // schedule tasks
            List<CompletableFuture<Boolean>> futures = restrictedPlans.entrySet().stream()
                .map(entry -> contextForRestriction(context, entry))
                .map(localContext -> restrictedTask(localContext, es))
                .map(task -> CompletableFuture.supplyAsync(task, es))
                .collect(Collectors.toList());

            // wait for them all to complete
            CompletableFuture
                .allOf(
                    futures.toArray(new CompletableFuture[0])
                )
                .get();

            // check if any were interrupted
            if (anyInterrupted(futures)) {
                // This is thrown inside the try, so it bypasses the ExecutionException handler but
                // still passes through the shutdown in finally.
                throw new InterruptedException();
            }
        } catch (ExecutionException e) {
            throw TestAccelerationException.wrap(FutureFailures.unwrap(e));
        } finally {
            shutdownQuietly(es);
            // wait for all the tasks to finish
            if (!es.awaitTermination(30, TimeUnit.SECONDS)) {
                LOG.warn("Executor service did not terminate in time.");
            }
        }
    }

    /**
     * The NONE group was removed before this is called, so only the two restricted keys are
     * expected; any other key throws.
     */
    private static AbstractTestAccelerationContext contextForRestriction(AbstractTestAccelerationContext context, Map.Entry<Restriction, List<TestPlan>> entry) {
        AbstractTestAccelerationContext localContext = com.torronix.enterprise.testacceleration.client.execution.LocationAwareExecutionStep.contextForTestPlans(
            context,
            TestPlans.create(entry.getValue()));

        TestAccelerationRequest request;
        switch (entry.getKey()) {
            case LOCAL_ONLY:
                request = context.getRequest().localOnly();
                break;
            case REMOTE_ONLY:
                request = context.getRequest().remoteOnly();
                break;
            default:
                throw UnexpectedValues.unexpected(entry.getKey());
        }
        return localContext
            .withRequest(request);
    }

    private Supplier<Boolean> restrictedTask(
        AbstractTestAccelerationContext context,
        ExecutorService es
    ) {
        // Returns false on normal completion. On any failure it shuts the pool down, which
        // interrupts the sibling task, so the sibling's own failure is then logged at debug level
        // because the pool is already shut down. An interruption is returned as true; other
        // throwables are rethrown so the future completes exceptionally and get() reports an
        // ExecutionException.
        return () -> {
            try {
                next.execute(context);

                return false;
            } catch (Throwable t) {
                if (t instanceof InterruptedException || es.isShutdown()) {
                    LOG.debug("Executor service was shutdown while executing test plans.", t);
                } else {
                    LOG.error("Error while executing test plans", t);
                }
                shutdownQuietly(es);

                if (t instanceof InterruptedException) {
                    // report the interruption through the result instead of completing exceptionally
                    return true;
                } else {
                    throw Rethrow.unchecked(t);
                }
            }
        };
    }

    /**
     * getNow(true) counts a future that is still pending as interrupted; after allOf().get() every
     * future is done, so results such as false and true yield true.
     */
    private static boolean anyInterrupted(List<CompletableFuture<Boolean>> futures) {
        return futures.stream()
            .map(callable -> callable.getNow(true))
            .anyMatch(Predicate.isEqual(true));
    }

    private static void shutdownQuietly(ExecutorService es) {
        // The check keeps tasks and the finally block from calling shutdownNow again once the pool
        // is already shut down.
        if (!es.isShutdown()) {
            es.shutdownNow();
        }
    }

    private static Restriction restrictionOf(TestPlan testPlan) {
        return FunctionUtils.apply(testPlan.getTestRequirements(), requirements -> {
            // REMOTE_EXECUTION is tested first, so a plan listing both requirements is classed
            // REMOTE_ONLY.
            if (requirements.contains(TestRequirement.REMOTE_EXECUTION)) {
                return Restriction.REMOTE_ONLY;
            } else if (requirements.contains(TestRequirement.LOCAL_EXECUTION)) {
                return Restriction.LOCAL_ONLY;
            } else {
                return Restriction.NONE;
            }
        });
    }

    /**
     * NONE plans run with the request unchanged, while the other two values select localOnly() or
     * remoteOnly() requests.
     */
    public enum Restriction {
        NONE, LOCAL_ONLY, REMOTE_ONLY
    }
}
