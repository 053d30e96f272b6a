package com.torronix.scan.plugin.internal.resolution;

import com.torronix.scan.plugin.internal.interning.OperationScope;

import java.util.Map;

/**
 * One resolution from its start to its finish, attached to its operation: what is resolved, and
 * its repositories as ids of the recorded repositories by Gradle's repository ids.
 */
final class RequestState {

    final ResolutionInfo info;
    final Map<String, Long> repositories;
    private final OperationScope<RequestState> scope;

    RequestState(ResolutionInfo info, Map<String, Long> repositories, OperationScope<RequestState> scope) {
        this.info = info;
        this.repositories = repositories;
        this.scope = scope;
    }

    /**
     * The id of the resolution's events.
     */
    long id() {
        // The id is not stored here; the scope gives it for this state on each call.
        return scope.idOf(this);
    }
}
