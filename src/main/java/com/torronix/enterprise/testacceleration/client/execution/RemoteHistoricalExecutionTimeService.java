package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;

/**
 * Historical test execution times kept by a server.
 */
public interface RemoteHistoricalExecutionTimeService {

    /**
     * What past times are kept by: the root project, the task and its test filters.
     */
    interface ContextKey {

        /**
         * These keys index the in-memory provider's map, so requests of the same task must give
         * equal keys.
         */
        String getRootProjectName();

        SubscriptionId getSubscriptionId();

        TestFilters getTestFilters();
    }
}
