package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a forked JVM to run the tests of a partition, as the discovery command describes them.
 */
public final class ExecuteTestsCommand implements LauncherMessage {

    private final DiscoverTestsCommand command;
    private final List<TestId> testIds;

    private ExecuteTestsCommand(DiscoverTestsCommand command, List<TestId> testIds) {
        this.command = command;
        this.testIds = new ArrayList<>(testIds);
    }

    public static ExecuteTestsCommand create(DiscoverTestsCommand command, List<TestId> testIds) {
        return new ExecuteTestsCommand(command, testIds);
    }

    public DiscoverTestsCommand getCommand() {
        return command;
    }

    public List<TestId> getTestIds() {
        return testIds;
    }
}
