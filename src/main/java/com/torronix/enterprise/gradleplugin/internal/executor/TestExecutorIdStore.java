package com.torronix.enterprise.gradleplugin.internal.executor;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each executor an id for the build scan's events, from its assignment to a test task until
 * its release; an executor assigned again gets a new id.
 */
public final class TestExecutorIdStore {

    private final Map<TestExecutorDescriptor, Long> ids = new HashMap<>();
    private long nextId;

    public synchronized long assignId(TestExecutorDescriptor executor) {
        // Ids start at 0 and are never reused; assigning an equal executor again replaces its
        // earlier id.
        long id = nextId++;
        ids.put(executor, id);
        return id;
    }

    public synchronized long releaseId(TestExecutorDescriptor executor) {
        // The executor must hold an id; otherwise unboxing the missing value throws
        // NullPointerException.
        return ids.remove(executor);
    }

    public synchronized long idOf(TestExecutorDescriptor executor) {
        // Same precondition as releaseId.
        return ids.get(executor);
    }
}
