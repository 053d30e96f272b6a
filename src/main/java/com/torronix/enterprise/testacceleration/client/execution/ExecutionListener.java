/*
 * Joins the execution and executor event interfaces into one listener type.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorEvents;

public interface ExecutionListener extends ExecutionEvents, ExecutorEvents {
}
