/*
 * Carries a partition number and the command that runs that partition's tests as one launcher
 * message, built only through the static factory because the constructor is private.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * Asks the agent to run the tests of a partition in the open session.
 */
public final class StartTestExecutionMessage implements LauncherMessage {

    private final int partitionNumber;
    private final ExecuteTestsCommand command;

    private StartTestExecutionMessage(int partitionNumber, ExecuteTestsCommand command) {
        this.partitionNumber = partitionNumber;
        this.command = command;
    }

    /**
     * Stores both arguments as given, with no check for null or for the partition number's range.
     */
    public static StartTestExecutionMessage create(int partitionNumber, ExecuteTestsCommand command) {
        return new StartTestExecutionMessage(partitionNumber, command);
    }

    public int getPartitionNumber() {
        return partitionNumber;
    }

    public ExecuteTestsCommand getCommand() {
        return command;
    }
}
