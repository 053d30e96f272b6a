package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.execution.ExecutionListener;

/**
 * Receives the events of executors and of the execution they take part in.
 */
public interface ExecutorListener extends ExecutionListener {
}
