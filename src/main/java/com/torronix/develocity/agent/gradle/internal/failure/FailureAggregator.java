package com.torronix.develocity.agent.gradle.internal.failure;

import java.util.List;
import java.util.Optional;

/**
 * Turns a build's failures into the single failure of the legacy API.
 */
public final class FailureAggregator {

    private FailureAggregator() {
    }

    /**
     * None gives empty, one gives itself, several give a failure that names their count and holds
     * them all as suppressed exceptions.
     */
    public static Optional<Throwable> aggregate(List<Throwable> failures) {
        if (failures.isEmpty()) {
            return Optional.empty();
        }
        if (failures.size() == 1) {
            // The single failure is returned as it is, not wrapped, so its type and message reach
            // the caller unchanged.
            return Optional.of(failures.get(0));
        }
        // For example, three failures give "The build failed with 3 failures." They are attached
        // as suppressed exceptions in list order.
        RuntimeException aggregate = new RuntimeException("The build failed with " + failures.size() + " failures.");
        failures.forEach(aggregate::addSuppressed);
        return Optional.of(aggregate);
    }
}
