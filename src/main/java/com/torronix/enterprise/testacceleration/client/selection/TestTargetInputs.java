package com.torronix.enterprise.testacceleration.client.selection;

/**
 * The inputs of a task's tests, as a selection request carries them.
 */
public interface TestTargetInputs {

    com.torronix.enterprise.testselection.TestTargetInputs getSelectionRequest();
}
