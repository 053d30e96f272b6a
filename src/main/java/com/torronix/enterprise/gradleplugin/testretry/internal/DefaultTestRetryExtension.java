/*
 * Exposes the retry settings of develocity.testRetry under the Test task's retry extension by
 * handing back what the delegate returns, so a value set through either name is seen through the
 * other.
 */
package com.torronix.enterprise.gradleplugin.testretry.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.test.TestRetryConfiguration;
import com.torronix.enterprise.gradleplugin.testretry.TestRetryExtension;

import javax.inject.Inject;

import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;

/**
 * The {@code retry} extension, whose settings are those of {@code develocity.testRetry}.
 */
public class DefaultTestRetryExtension implements TestRetryExtension {

    /**
     * The shared retry configuration; every getter returns what this configuration returns, with
     * nothing reported or changed in between.
     */
    private final TestRetryConfiguration delegate;

    @Inject
    public DefaultTestRetryExtension(ProviderApi providerApi, TestRetryConfiguration delegate, Provider<DeprecationCollector> deprecationCollector) {
        this.delegate = delegate;
    }

    /**
     * The retry and failure limits read and written here are those of develocity.testRetry.
     */
    @Override
    public Property<Integer> getMaxRetries() {
        return delegate.getMaxRetries();
    }

    @Override
    public Property<Integer> getMaxFailures() {
        return delegate.getMaxFailures();
    }

    @Override
    public Property<Boolean> getFailOnSkippedAfterRetry() {
        return delegate.getFailOnSkippedAfterRetry();
    }

    @Override
    public Filter getFilter() {
        return delegate.getFilter();
    }

    @Override
    public ClassRetryCriteria getClassRetry() {
        return delegate.getClassRetry();
    }
}
