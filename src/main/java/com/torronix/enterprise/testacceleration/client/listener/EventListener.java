package com.torronix.enterprise.testacceleration.client.listener;

/**
 * Every callback of a test acceleration request; {@link EventListenerAdapter} implements each
 * with nothing.
 */
public interface EventListener extends ExecutionListener {
}
