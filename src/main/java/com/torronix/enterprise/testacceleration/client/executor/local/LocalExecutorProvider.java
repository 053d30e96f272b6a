/*
 * Creates local executors synchronously, all at once. Before getExecutors returns, each executor
 * is announced as assigned to the executor listener and then handed to the queue as ready. The
 * returned group shuts every executor down and reports each one as released. The provider holds
 * nothing of its own, so closing it does nothing.
 */
package com.torronix.enterprise.testacceleration.client.executor.local;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorGroup;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorsRequest;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorAllocationEvent;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo.FailureFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Hands out local executors, which run sessions as test JVMs forked on this machine: as many as
 * asked for, up to the build's worker count.
 */
public final class LocalExecutorProvider implements ExecutorProvider {

    private final Launcher launcher;
    private final Clock clock;
    private final FailureFactory throwableFactory;
    @Nullable
    private final Integer maxWorkerCount;

    public LocalExecutorProvider(Launcher launcher, Clock clock, FailureFactory throwableFactory, @Nullable Integer maxWorkerCount) {
        this.launcher = launcher;
        this.clock = clock;
        this.throwableFactory = throwableFactory;
        this.maxWorkerCount = maxWorkerCount;
    }

    @Override
    public ExecutorGroup getExecutors(ExecutorsRequest request, ExecutorListener executorListener, Listener listener) {
        // The worker cap applies on top of the requested count. For example, 6 requested with a
        // cap of 4 gives 4, and a null cap gives all 6. A count of zero or less creates none, and
        // the group's release then does nothing.
        int count = maxWorkerCount == null ? request.getExecutorCount() : Math.min(request.getExecutorCount(), maxWorkerCount);
        List<LocalTestExecutor> executors = new ArrayList<>();
        // Looked up once per request and shared by every executor created for it.
        String hostname = hostname();
        // Numbers run from 1 to count, so each executor of one request gets its own number.
        for (int number = 1; number <= count; number++) {
            LocalTestExecutor executor = new LocalTestExecutor(number, hostname, launcher, request.getRequest(), clock, throwableFactory);
            executors.add(executor);
            // Assigned is reported before ready, so listeners see the allocation before the queue
            // receives the executor.
            executorListener.onExecutorAssigned(ExecutorAllocationEvent.create(clock.instant(), executor.getAgentIdentity()));
            listener.onExecutorReady(executor);
        }
        // Release shuts down and reports each executor in creation order, using a fresh clock
        // reading for each release event.
        return () -> executors.forEach(executor -> {
            executor.shutdown();
            executorListener.onExecutorReleased(ExecutorAllocationEvent.create(clock.instant(), executor.getAgentIdentity()));
        });
    }

    private static String hostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // When the local name cannot be resolved, a fixed name is used instead of failing the
            // request.
            return "localhost";
        }
    }

    @Override
    public void close() {
    }
}
