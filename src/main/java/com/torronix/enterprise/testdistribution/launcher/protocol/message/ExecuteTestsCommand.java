package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a session to run the tests of a partition, as the discovery command describes them, and
 * their failed tests again as the retry settings say.
 */
public final class ExecuteTestsCommand implements LauncherMessage {

    private final DiscoverTestsCommand command;
    private final List<TestId> testIds;
    private final RetryConfig retryConfig;

    private ExecuteTestsCommand(DiscoverTestsCommand command, List<TestId> testIds, RetryConfig retryConfig) {
        // The discovery command is shared, not copied; the test ids are copied in order.
        this.command = command;
        this.testIds = new ArrayList<>(testIds);
        this.retryConfig = retryConfig;
    }

    public static ExecuteTestsCommand create(DiscoverTestsCommand command, List<TestId> testIds, RetryConfig retryConfig) {
        return new ExecuteTestsCommand(command, testIds, retryConfig);
    }

    public DiscoverTestsCommand getCommand() {
        return command;
    }

    public List<TestId> getTestIds() {
        return testIds;
    }

    public RetryConfig getRetryConfig() {
        return retryConfig;
    }
}
