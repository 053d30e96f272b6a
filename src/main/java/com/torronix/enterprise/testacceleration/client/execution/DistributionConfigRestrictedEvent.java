/*
 * Records when and why a run's distribution settings were narrowed, together with a
 * DistributionConfig and a text description.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Instant;

/**
 * The distribution settings of a run were restricted, and why.
 */
public final class DistributionConfigRestrictedEvent {

    private final Instant instant;
    private final String description;
    private final DistributionConfig distributionConfig;

    private DistributionConfigRestrictedEvent(Instant instant, String description, DistributionConfig distributionConfig) {
        this.instant = instant;
        this.description = description;
        this.distributionConfig = distributionConfig;
    }

    public static DistributionConfigRestrictedEvent of(Instant instant, String description, DistributionConfig distributionConfig) {
        // The only way to build one; the description and config are stored as passed, with no
        // checks.
        return new DistributionConfigRestrictedEvent(instant, description, distributionConfig);
    }

    public String getDescription() {
        return description;
    }

    public DistributionConfig getDistributionConfig() {
        // DistributionConfig's fields are final and its with methods return copies, so this still
        // holds the values given to the factory.
        return distributionConfig;
    }
}
