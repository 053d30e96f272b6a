/*
 * Gathers failures from concurrent work and merges them into one exception. Each added throwable
 * is first unwrapped with FutureFailures.unwrap and then kept in insertion order. All methods lock
 * on the instance.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.concurrent.FutureFailures;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
class FailureCollector {

    @GuardedBy("this")
    private final Set<Throwable> failures = new LinkedHashSet<>();

    synchronized void add(Throwable throwable) {
        // The set holds the unwrapped throwable rather than its wrapper; since Throwable keeps
        // identity equality, adding the same instance twice keeps one entry.
        throwable = FutureFailures.unwrap(throwable);
        failures.add(throwable);
    }

    /**
     * Returns all failures as a single {@link TestAccelerationException}.
     */
    synchronized Optional<TestAccelerationException> toException() {
        if (failures.isEmpty()) {
            return Optional.empty();
        }
        Iterator<Throwable> iterator = failures.iterator();
        // The earliest failure becomes the primary one and the rest are attached as suppressed;
        // for failures A, B and C this gives wrap(A) with B and C suppressed.
        TestAccelerationException exception = TestAccelerationException.wrap(iterator.next());
        iterator.forEachRemaining(exception::addSuppressed);
        return Optional.of(exception);
    }

    synchronized boolean isEmpty() {
        return failures.isEmpty();
    }

}
