/*
 * Base for session handlers that by default pass execution straight to the next step, which
 * subclasses can reach through next.
 */
package com.torronix.enterprise.testacceleration.client.execution;

abstract class DelegatingSessionHandler implements SessionHandler {

    protected final ExecutionStep next;

    DelegatingSessionHandler(ExecutionStep next) {
        this.next = next;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        next.execute(context);
    }
}
