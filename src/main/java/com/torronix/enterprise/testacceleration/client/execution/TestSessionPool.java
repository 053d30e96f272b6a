/*
 * Keeps a pool of idle test sessions, each opened on an executor from the executor queue, and
 * hands them to callers that run test partitions. A background thread pumps executors into new
 * sessions; when opening finishes, a session is offered to the idle deque, where takeSession waits
 * on a condition. One lock guards the idle deque and the active map, while each session tracks its
 * own lifecycle in an atomic state. Closing a session returns or shuts down its executor, or
 * requeues its partitions. Stopping the tracker stops the pool, and close() waits for the pump
 * thread and every registered session.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.java.time.DurationFormatter;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.TimeoutExceededException;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionsRescheduledEvent;
import com.torronix.enterprise.testacceleration.client.output.OutputHandler;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.launcher.JvmOutputListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class TestSessionPool implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(TestSessionPool.class);

    private final Lock lock = new ReentrantLock();
    /**
     * notEmpty is signalled when the idle deque gains a session or the pool stops; sessionsDrained
     * when the last active session unregisters.
     */
    private final Condition notEmpty = lock.newCondition();
    private final Condition sessionsDrained = lock.newCondition();
    /**
     * Runs only the executor pump submitted in the constructor; shutdownNow interrupts the pump's
     * blocking take.
     */
    private final ExecutorService sessionExecutor;

    private final PartitionQueue partitionQueue;
    private final TestExecutorQueue executorQueue;
    private final ProgressTracker progressTracker;
    private final OutputHandler outputHandler;
    private final ExecutionListener listener;
    private final Clock clock;

    @GuardedBy("lock")
    private final Deque<PooledSession> idleSessions;

    @GuardedBy("lock")
    private final Map<SessionId, PooledSession> activeSessions = new HashMap<>();

    private final SessionIdProvider sessionIdProvider;

    TestSessionPool(
            PartitionQueue testPartitionQueue,
            TestExecutorQueue testExecutorQueue,
            ProgressTracker progressTracker,
            OutputHandler outputHandler,
            SessionIdProvider sessionIdProvider,
            ExecutionListener listener,
            Clock clock
    ) {
        this.sessionExecutor = ThreadPools.newExecutorService("TestSessionPool");
        this.partitionQueue = testPartitionQueue;
        this.executorQueue = testExecutorQueue;
        // Stopping the tracker also stops this pool, which wakes blocked takers and ends the
        // executor pump.
        // The max pool size is only a starting capacity here. The real limit is enforced by
        // trimIdleSessions.
        this.idleSessions = new ArrayDeque<>(progressTracker.getMaxPoolSize());
        this.progressTracker = progressTracker.onStop(this::stopPool);
        this.outputHandler = outputHandler;
        this.sessionIdProvider = sessionIdProvider;
        this.listener = listener;
        this.clock = clock;

        // The pump starts only after every field is set, since it reads clock and calls
        // registerSession.
        sessionExecutor.submit(() -> pumpExecutors(testExecutorQueue, progressTracker));
    }

    /**
     * Turns each executor from the queue into a session until take() returns empty. The session is
     * registered before onOpened, so a session closed right after opening is found in the active
     * map when it unregisters. A failure with one executor fails the tracker but keeps the loop
     * going; an interrupt from stopPool ends it quietly.
     */
    private void pumpExecutors(TestExecutorQueue testExecutorQueue, ProgressTracker progressTracker) {
        try {
            Optional<? extends TestExecutor> possibleExecutor;
            while ((possibleExecutor = testExecutorQueue.take()).isPresent()) {
                try {
                    TestExecutor testExecutor = possibleExecutor.get();
                    PooledSession session = new PooledSession(testExecutor, clock.instant());
                    registerSession(session);
                    session.onOpened();
                } catch (Exception e) {
                    progressTracker.fail(e);
                }
            }
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Waits for an idle session that passes the predicate, or returns empty once the tracker has
     * stopped. Each wait lasts waitTimeout; on timeout the subscription may switch to local
     * fallback executors, and if fallback is still not in use the tracker is failed. Idle sessions
     * whose executor should shut down, or that the predicate rejects, are closed, not put back.
     */
    Optional<TestSession> takeSession(
            Duration waitTimeout,
            ExecutorSubscription executorSubscription,
            Predicate<TestSession> sessionPredicate
    ) throws InterruptedException {
        lock.lock();
        try {
            while (true) {
                // A stopped tracker skips the wait even with an empty deque and falls through to
                // the empty return below.
                if (idleSessions.isEmpty() && !progressTracker.isStopped()) {
                    // A signalled or spurious wakeup returns true and just re-checks the deque;
                    // only a timeout runs the fallback logic.
                    if (!notEmpty.await(waitTimeout.toMillis(), TimeUnit.MILLISECONDS)) {
                        if (executorSubscription.tryFallbackToLocal()) {
                            LOG.info("No matching primary executors found, falling back to local executors.");
                        }
                        if (!executorSubscription.isUsingFallback()) {
                            TimeoutExceededException failure = new TimeoutExceededException(String.format(
                                    "Wait timeout (%s) exceeded while waiting for test executors to report ready",
                                    DurationFormatter.format(waitTimeout)));
                            progressTracker.fail(failure);
                        }
                    }
                    continue;
                }

                if (progressTracker.isStopped()) {
                    return Optional.empty();
                }
                PooledSession session = idleSessions.removeFirst();
                // A rejected session is closed under the lock, and the loop moves on to the next
                // idle session or waits again.
                if (session.testExecutor.shouldShutdown() || !sessionPredicate.test(session)) {
                    session.closeSession();
                } else {
                    LOG.trace("Taken: {}", session.sessionHandle);
                    return Optional.of(session);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    void offerSession(TestSession testSession) {
        PooledSession session = (PooledSession) testSession;
        offer(session);
    }

    private void offer(PooledSession session) {
        LOG.trace("Offered: {}", session.sessionHandle);
        lock.lock();
        try {
            // Sessions are closed instead of pooled if the pool has stopped, the session is not
            // OPEN, or its executor wants to shut down; this also disposes of sessions offered by
            // onOpened in a failed state.
            if (progressTracker.isStopped() || session.isUnusable()) {
                session.closeSession();
                return;
            }

            idleSessions.addLast(session);
            // The lock is reentrant, so trimIdleSessions takes it again here, and the session it
            // trims is closed while this lock is still held.
            trimIdleSessions();

            // Trimming may have emptied the pool again.
            if (!idleSessions.isEmpty()) {
                notEmpty.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    private void registerSession(PooledSession session) {
        lock.lock();
        try {
            LOG.trace("Adding session to {}: {}", this, session.sessionHandle);
            activeSessions.put(session.sessionHandle.getSessionId(), session);
        } finally {
            lock.unlock();
        }
    }

    private void unregisterSession(PooledSession session) {
        lock.lock();
        try {
            LOG.trace("Removing session from {}: {}", this, session.sessionHandle);
            PooledSession removed = activeSessions.remove(session.sessionHandle.getSessionId());
            if (removed == null) {
                LOG.error("Failed to remove session from {}: {}", this, session.sessionHandle);
            }
            int remaining = activeSessions.size();
            LOG.trace("Remaining sessions in {}: {}", this, remaining);
            if (remaining == 0) {
                sessionsDrained.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes at most one session per call, the most recently added, when the deque exceeds
     * getMaxPoolSize(); with a max of 2 and 3 idle sessions, the third is closed. The close
     * happens after this method's unlock, unless the caller holds the lock.
     */
    private void trimIdleSessions() {
        PooledSession trimmedSession = null;
        lock.lock();
        try {
            int desiredSize = progressTracker.getMaxPoolSize();
            if (idleSessions.size() > desiredSize) {
                LOG.trace("Shrinking pool to size {} from {}", desiredSize, idleSessions.size());
                trimmedSession = idleSessions.removeLast();
            }
        } finally {
            lock.unlock();
        }

        if (trimmedSession != null) {
            trimmedSession.closeSession();
        }
    }

    /**
     * Drops idle sessions without closing them; they remain in activeSessions, from which close()
     * closes them. It then wakes every waiting taker so it sees the stopped tracker, and
     * interrupts the pump.
     */
    private void stopPool() {
        lock.lock();
        try {
            idleSessions.clear();
            notEmpty.signalAll();

            // Both the tracker's stop hook and close() reach this method, so the shutdown runs
            // only once.
            if (!sessionExecutor.isShutdown()) {
                LOG.trace("Shutting down {}", this);
                sessionExecutor.shutdownNow();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        LOG.trace("Closing {}", this);

        // Stopping and awaiting the pump first means, once it has terminated, no session can be
        // registered after the snapshot that close() waits on.
        stopPool();
        awaitExecutorTermination();
        // Closing works on a copy because closing a session removes it from activeSessions,
        // possibly on this same thread while iterating.
        snapshotSessions().forEach(PooledSession::closeSession);
        awaitSessionsClosed();

        LOG.trace("Closed {}", this);
    }

    private void awaitExecutorTermination() {
        try {
            if (!sessionExecutor.awaitTermination(30, TimeUnit.SECONDS)) {
                LOG.error("Failed to terminate executor service within timeout");
            } else {
                LOG.trace("Successfully terminated executor service");
            }
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
    }

    private Collection<PooledSession> snapshotSessions() {
        lock.lock();
        try {
            return new ArrayList<>(activeSessions.values());
        } finally {
            lock.unlock();
        }
    }

    private void awaitSessionsClosed() {
        lock.lock();
        try {
            while (!activeSessions.isEmpty()) {
                LOG.trace("Waiting for all sessions to close in {}", this);
                // After 30 seconds it logs the ids of sessions still open, then waits without a
                // limit until signalled.
                if (!sessionsDrained.await(30, TimeUnit.SECONDS)) {
                    LOG.warn("Still waiting for open sessions to close after 30s: {}", activeSessions.keySet());
                    sessionsDrained.await();
                }
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * One session on one executor: it starts opening in its constructor, records every partition
     * it runs, and on close uses its state to decide whether partitions completed, must be
     * requeued, or the run failed.
     */
    private class PooledSession implements TestSession {
        /**
         * Moves from OPENING to OPEN or a failure state by compareAndSet, then to CLOSING and
         * CLOSED, so a later transition never overwrites an earlier one.
         */
        private final AtomicReference<SessionState> state = new AtomicReference<>(SessionState.OPENING);
        /**
         * A concurrent queue because partitions are added by executing threads and read by close
         * callbacks.
         */
        private final Collection<TestPartition> partitions = new ConcurrentLinkedQueue<>();

        private final TestExecutor testExecutor;
        private final Session sessionHandle;
        private final CompletableFuture<Boolean> openFuture;
        /**
         * Ensures partitions are requeued at most once, even if both an INCOMPLETE result and an
         * incomplete close occur.
         */
        private final AtomicBoolean rescheduled = new AtomicBoolean(false);
        private final Instant startTime;

        private PooledSession(TestExecutor testExecutor, Instant startTime) {
            this.testExecutor = testExecutor;
            this.startTime = startTime;

            // A reused session keeps its existing id and open future; otherwise a fresh id is
            // generated and a new session opened.
            Optional<TestExecutor.ReusedSession> reusedSession = testExecutor.getReusedSession();
            this.sessionHandle = createSessionHandle(testExecutor, reusedSession);
            this.openFuture = openSession(reusedSession);
        }

        private Session createSessionHandle(
                TestExecutor testExecutor,
                Optional<TestExecutor.ReusedSession> reusedSession
        ) {
            SessionId sessionId = reusedSession.map(TestExecutor.ReusedSession::getSessionId)
                    .orElseGet(sessionIdProvider::newSessionId);
            return Session.create(sessionId, testExecutor.getAgentIdentity());
        }

        private CompletableFuture<Boolean> openSession(Optional<TestExecutor.ReusedSession> reusedSession) {
            LOG.trace("Opening: {}", sessionHandle);
            listener.onSessionOpening(SessionUpdate.create(clock.instant(), sessionHandle));
            return reusedSession
                    .map(TestExecutor.ReusedSession::getOpenFuture)
                    .orElseGet(() -> {
                        JvmOutputListener outputListener = output -> listener.onJvmOutput(output, sessionHandle);
                        return testExecutor.openSession(sessionHandle.getSessionId(), outputListener);
                    });
        }

        void onOpened() {
            // Maps the open outcome: a failure becomes ERRORED, a cancellation after stop becomes
            // INCOMPLETE, false becomes INCOMPLETE, and true becomes OPEN.
            openFuture.handle((opened, throwable) -> {
                SessionState openState;
                if (throwable != null) {
                    openState = isFailure(throwable) ? SessionState.ERRORED : SessionState.INCOMPLETE;
                } else if (!opened) {
                    openState = SessionState.INCOMPLETE;
                } else {
                    openState = SessionState.OPEN;
                }
                // If closeSession already moved the state on, the CAS fails, and the session is
                // neither announced as opened nor offered.
                if (state.compareAndSet(SessionState.OPENING, openState)) {
                    if (openState == SessionState.OPEN) {
                        listener.onSessionOpened(SessionUpdate.create(clock.instant(), sessionHandle));
                    }
                    offer(this);
                }
                if (openState == SessionState.ERRORED) {
                    progressTracker.fail(throwable);
                }
                return null;
            });
        }

        @Override
        public CompletableFuture<?> executePartition(TestPartition partition, ExecutorEventListener listener) {
            progressTracker.partitionStarted(partition);
            partitions.add(partition);
            LOG.trace("Executing partition {} in {}", partition.getNumber(), sessionHandle);
            return testExecutor.execute(sessionHandle.getSessionId(), partition, listener)
                    .handle((result, throwable) -> {
                        if (throwable != null) {
                            state.compareAndSet(SessionState.OPEN, SessionState.ERRORED);
                            progressTracker.fail(throwable);
                        } else if (result == TestExecutor.Result.INCOMPLETE) {
                            state.compareAndSet(SessionState.OPEN, SessionState.INCOMPLETE);
                            reschedulePartitions();
                        } else if (result == TestExecutor.Result.CANCELLED) {
                            state.compareAndSet(SessionState.OPEN, SessionState.CANCELLED);
                        }
                        return null;
                    })
                    .whenComplete((result, throwable) -> {
                        if (throwable != null) {
                            progressTracker.fail(throwable);
                        }
                    });
        }

        /**
         * Only the first caller moves the state to CLOSING and keeps the prior state; later
         * callers return at once. Closing waits for the open future to complete, and a rejected
         * close still runs onClosed, as not closed.
         */
        void closeSession() {
            if (state.get() == SessionState.CLOSED) {
                return;
            }
            SessionState previousState = state.getAndUpdate(
                    current -> current == SessionState.CLOSED ? current : SessionState.CLOSING);
            if (previousState == SessionState.CLOSING || previousState == SessionState.CLOSED) {
                return;
            }

            openFuture.whenComplete((opened, ex) -> {
                try {
                    LOG.trace("Closing: {}", sessionHandle);
                    listener.onSessionClosing(SessionUpdate.create(clock.instant(), sessionHandle));
                    testExecutor.closeSession(outputHandler)
                            .whenComplete((closed, throwable) ->
                                    onClosed(previousState, closed, throwable));
                } catch (RejectedExecutionException ignore) {
                    // With closed false, computeCloseResult gives INCOMPLETE unless the prior
                    // state was CANCELLED or ERRORED.
                    onClosed(previousState, false, null);
                }
            });
        }

        /**
         * Unregisters the session, then acts on the status: ERROR fails the tracker, INCOMPLETE
         * requeues partitions, and COMPLETE marks partitions done and shuts down or returns the
         * executor.
         */
        private void onClosed(SessionState previousState, Boolean closed, Throwable throwable) {
            state.set(SessionState.CLOSED);
            unregisterSession(this);

            TestSessionClosed.Status status = computeCloseResult(previousState, closed, throwable);
            listener.onSessionClosed(ImmutableTestSessionClosed.of(clock.instant(), sessionHandle, status, partitions.size()));
            if (status == TestSessionClosed.Status.ERROR) {
                LOG.trace("Closed with failure: {}", sessionHandle, throwable);
                if (throwable != null) {
                    progressTracker.fail(throwable);
                }
            } else if (status == TestSessionClosed.Status.INCOMPLETE) {
                LOG.trace("Closed incomplete session: {}", sessionHandle);
                reschedulePartitions();
            } else if (status == TestSessionClosed.Status.CANCELLED) {
                LOG.trace("Closed cancelled session: {}", sessionHandle);
            } else {
                LOG.trace("Closed successfully: {}", sessionHandle);
                progressTracker.partitionsCompleted(partitions);
                if (testExecutor.shouldShutdown()) {
                    testExecutor.shutdown();
                } else {
                    executorQueue.returnExecutor(testExecutor);
                }
                // Re-applies the pool size limit, which is read fresh on each call.
                trimIdleSessions();
            }
        }

        /**
         * Checks in priority order, CANCELLED, then ERROR, then INCOMPLETE, else COMPLETE; for
         * example a prior state of OPEN with closed false and no throwable gives INCOMPLETE.
         */
        private TestSessionClosed.Status computeCloseResult(SessionState previousState, Boolean closed, Throwable throwable) {
            if (previousState == SessionState.CANCELLED) {
                return TestSessionClosed.Status.CANCELLED;
            }
            if (previousState == SessionState.ERRORED || isFailure(throwable)) {
                return TestSessionClosed.Status.ERROR;
            }
            if (previousState == SessionState.INCOMPLETE || !Objects.requireNonNull(closed)) {
                return TestSessionClosed.Status.INCOMPLETE;
            }
            return TestSessionClosed.Status.COMPLETE;
        }

        // A cancellation after the tracker has stopped does not count as a failure.
        private boolean isFailure(Throwable throwable) {
            // Any other throwable, and a cancellation while the tracker still runs, counts as a
            // failure; null never does.
            return throwable != null && (!Cancellations.isCancellation(throwable) || !progressTracker.isStopped());
        }

        private void reschedulePartitions() {
            if (rescheduled.compareAndSet(false, true)) {
                LOG.trace("Rescheduling incomplete partitions (count: {}): {}", partitions.size(), sessionHandle);
                publishRescheduledPartitions();
                progressTracker.partitionsRescheduled(partitions);
                // Each partition is requeued as its next attempt, and at least one executor is
                // requested even when no partition was recorded.
                partitionQueue.requeue(partitions.stream().map(TestPartition::nextAttempt).collect(Collectors.toList()));
                executorQueue.request(Math.max(partitions.size(), 1));
            }
        }

        boolean isUnusable() {
            return this.state.get() != SessionState.OPEN || this.testExecutor.shouldShutdown();
        }

        @Override
        public int countTests() {
            return partitions.stream().mapToInt(TestPartition::getTestCount).sum();
        }

        @Override
        public boolean isRemote() {
            return testExecutor.getAgentIdentity().getType() == AgentIdentity.Type.REMOTE;
        }

        @Override
        public long partitionCount() {
            return partitions.size();
        }

        @Override
        public Instant getStartTime() {
            return startTime;
        }

        private void publishRescheduledPartitions() {
            partitions.forEach(partition ->
                    listener.onPartitionsRescheduled(
                            PartitionsRescheduledEvent.create(
                                    clock.instant(),
                                    partition.getNumber(),
                                    partition.getTestPlan().getTestIds()
                            )));
        }

    }

    /**
     * ERRORED, INCOMPLETE and CANCELLED are reached only from OPENING or OPEN, and they set the
     * status reported on close.
     */
    enum SessionState {
        OPENING,
        OPEN,
        ERRORED,
        INCOMPLETE,
        CANCELLED,
        CLOSING,
        CLOSED
    }

}
