package com.torronix.enterprise.testacceleration.client.execution;

/**
 * Historical execution times were requested.
 */
public interface HistoricalExecutionTimesRequested extends TotalTestCountRecord {
}
