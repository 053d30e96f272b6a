/*
 * Base of a chain of execution steps: a subclass receives the step after it at construction and
 * does its work in doExecute.
 */
package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A step that does its part around the next step.
 */
public abstract class AbstractExecutionStep implements ExecutionHandler {

    protected final ExecutionStep next;

    protected AbstractExecutionStep(ExecutionStep next) {
        this.next = next;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        // execute adds nothing around doExecute.
        doExecute(context);
    }

    protected abstract void doExecute(AbstractTestAccelerationContext context) throws InterruptedException;
}
