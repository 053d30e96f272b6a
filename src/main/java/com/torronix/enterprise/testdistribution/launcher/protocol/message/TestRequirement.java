package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * Where the tests of a plan must run.
 */
public enum TestRequirement {
    /**
     * A plan can hold both, one or neither of these.
     */
    LOCAL_EXECUTION, REMOTE_EXECUTION
}
