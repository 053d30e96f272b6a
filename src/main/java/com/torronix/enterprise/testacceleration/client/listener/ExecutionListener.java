/*
 * Combines the connector, execution event, executor and selection listener interfaces into one
 * listener type, which the forwarding and synchronizing listeners in this package implement and
 * take as their delegate.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.testacceleration.client.connector.Connector;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionEvents;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.selection.SelectionListener;

public interface ExecutionListener
        extends Connector, ExecutionEvents, ExecutorListener, SelectionListener {}
