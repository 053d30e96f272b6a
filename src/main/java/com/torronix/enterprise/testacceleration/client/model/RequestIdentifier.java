/*
 * Value key pairing a root project name with a subscription id. Equality and hash code both use
 * the two fields, so two instances built from equal values match as map or set keys. equals
 * dereferences both fields, so create expects non-null values.
 */
package com.torronix.enterprise.testacceleration.client.model;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;

import java.util.Objects;

/**
 * Identifies the test acceleration request of a task: the root project name and a subscription id
 * made of the task path.
 */
public final class RequestIdentifier {

    private final String rootProjectName;
    private final SubscriptionId subscriptionId;

    private RequestIdentifier(String rootProjectName, SubscriptionId subscriptionId) {
        this.rootProjectName = rootProjectName;
        this.subscriptionId = subscriptionId;
    }

    /**
     * The only way to build an instance; both values are stored as given.
     */
    public static RequestIdentifier create(String rootProjectName, SubscriptionId subscriptionId) {
        return new RequestIdentifier(rootProjectName, subscriptionId);
    }

    public String getRootProjectName() {
        return rootProjectName;
    }

    public SubscriptionId getSubscriptionId() {
        return subscriptionId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestIdentifier && ((RequestIdentifier) o).rootProjectName.equals(rootProjectName) && ((RequestIdentifier) o).subscriptionId.equals(subscriptionId);
    }

    @Override
    public int hashCode() {
        // Objects.hash uses the same two fields as equals, so equal identifiers get equal hash
        // codes.
        return Objects.hash(rootProjectName, subscriptionId);
    }
}
