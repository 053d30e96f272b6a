package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Historical execution times were received.
 */
public interface HistoricalExecutionTimesReceived extends ExecutionTimeRecord {
}
