package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.DiscoveryResult;

import java.util.Optional;

/**
 * Finds and stores discovery results by DiscoveryCacheKey. NO_OP finds nothing and drops every
 * store; DiscoveryHandler uses it when the predictive test selection config reports a failure.
 */
public interface DiscoveryResultsCache {

    DiscoveryResultsCache NO_OP = new DiscoveryResultsCache() {
        @Override
        public Optional<DiscoveryResult> find(DiscoveryCacheKey cacheKey) {
            return Optional.empty();
        }

        @Override
        public void store(DiscoveryCacheKey cacheKey, DiscoveryResult discoveryResult) {
        }
    };

    Optional<DiscoveryResult> find(DiscoveryCacheKey cacheKey);

    void store(DiscoveryCacheKey cacheKey, DiscoveryResult discoveryResult);
}
