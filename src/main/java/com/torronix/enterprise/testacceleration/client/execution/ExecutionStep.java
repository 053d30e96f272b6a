package com.torronix.enterprise.testacceleration.client.execution;

/**
 * One step of running a test acceleration request; each step calls the next.
 */
public interface ExecutionStep {

    /**
     * InterruptedException passes through, so a step that is blocked ends the whole chain.
     */
    void execute(AbstractTestAccelerationContext context) throws InterruptedException;
}
