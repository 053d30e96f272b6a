package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.shared.execution.options.RemoteOptions;

import java.util.Map;

/**
 * Resolves the options once, since hashing the input files is costly, and answers from then on
 * with the same.
 */
final class CachingRemoteOptionsSource implements RemoteOptionsSource {

    private final RemoteOptionsSource delegate;
    /**
     * Null until the first call. A null answer from the delegate is asked for again.
     */
    private RemoteOptions remoteOptions;

    CachingRemoteOptionsSource(RemoteOptionsSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public Map<String, String> sessionEnvironment() {
        // Not cached: the delegate is asked each time.
        return delegate.sessionEnvironment();
    }

    @Override
    public synchronized RemoteOptions remoteOptions() {
        if (remoteOptions == null) {
            remoteOptions = delegate.remoteOptions();
        }
        return remoteOptions;
    }
}
