package com.torronix.scan.plugin.internal.resolution.store;

import com.torronix.scan.plugin.internal.events.EventCommitter;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * The result of one resolution in ids of the store, waiting for the store's final tables; its
 * finished event has its place in the events already, which {@code committer} fills.
 */
final class PendingResult {

    final long id;
    final EventCommitter committer;
    @Nullable
    final Throwable failure;
    /**
     * Empty when the resolution gave no result. Then rootComponentId is 0, the maps and the list
     * are empty, and failure may still be null.
     */
    final Optional<Long> rootIdentityId;
    final long rootComponentId;
    final Map<Long, Long> identityToComponent;
    final List<Long> attributeIds;
    /**
     * Keyed by dependency id, then by attempted selector id, mapping to the id of the recorded
     * failure.
     */
    final Map<Long, Map<Long, Long>> dependencyToFailures;

    PendingResult(long id, EventCommitter committer, @Nullable Throwable failure, Optional<Long> rootIdentityId, long rootComponentId,
                  Map<Long, Long> identityToComponent, List<Long> attributeIds, Map<Long, Map<Long, Long>> dependencyToFailures) {
        this.id = id;
        this.committer = committer;
        this.failure = failure;
        this.rootIdentityId = rootIdentityId;
        this.rootComponentId = rootComponentId;
        this.identityToComponent = identityToComponent;
        this.attributeIds = attributeIds;
        this.dependencyToFailures = dependencyToFailures;
    }
}
