package com.torronix.enterprise.testacceleration.client.selection;

import java.time.Duration;

/**
 * How long and how often a selection request is retried.
 */
interface SelectionServerRetryConfigView {

    /**
     * The wait between one attempt and the next.
     */
    Duration getDelayBetweenRetries();

    /**
     * The total time that retries may take.
     */
    Duration getMaxRetriesDuration();
}
