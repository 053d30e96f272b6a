/*
 * Carries the request, and what steps learn about it, from one step to the next. Slot values come
 * from abstract accessors implemented by TestAccelerationContext. Each with method starts a
 * builder from this context, sets only the slots it names, and builds a new context instead of
 * changing this one. create seeds just the request and the broker source, and the with methods
 * fill later slots such as plans, partitions and executors. Most getters forward to one accessor,
 * some under a different name.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnection;
import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionSource;
import com.torronix.enterprise.testacceleration.client.executor.DiscoverySession;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorLimits;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.selection.coverage.PartialCodeCoverageRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResponse;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunTest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * What the steps of a request pass on to each other: the request, the discovered and selected test
 * plans, the partitions and the executors that run them. Each step passes a changed copy on.
 */
public abstract class AbstractTestAccelerationContext {

    /**
     * Without a broker connection, remote executors are not to be waited for.
     */
    public static AbstractTestAccelerationContext create(TestAccelerationRequest request, @Nullable BrokerConnectionSource brokerConnectionSource) {
        // A null source is passed on unchanged, and getBrokerConfig then returns null.
        return TestAccelerationContext.builder().setRequest(request).setBrokerConnectionSource(brokerConnectionSource).build();
    }

    public abstract TestAccelerationRequest request();

    abstract TestPlans testPlans();

    abstract Set<MustRunTest> mustRunTests();

    @Nullable
    abstract DiscoverySession discoverySession();

    abstract HistoricalExecutionTimes historicalExecutionTimeRecord();

    abstract List<TestPartition> testPartitions();

    abstract ExecutorSubscription executorSubscription();

    abstract ProgressTracker progressTracker();

    abstract TestExecutorQueue testExecutorQueue();

    @Nullable
    public abstract BrokerConnectionSource brokerConnectionSource();

    abstract PartitionIdProvider partitionIdProvider();

    abstract Optional<PartialCodeCoverageRequest> downloadPartialCodeCoverageRequest();

    public TestAccelerationRequest getRequest() {
        return request();
    }

    TestPlans getTestPlans() {
        return testPlans();
    }

    /**
     * The plans of the tests that are to run.
     */
    TestPlans getTestSelection() {
        // Reads the same slot as getTestPlans, and withTestSelection writes that slot, so once a
        // selection is stored the discovered plans are no longer kept apart from it.
        return testPlans();
    }

    ExecutorLimits getExecutorLimits() {
        // The request's test distribution config is used as the executor limits.
        return request().getTestDistributionConfig();
    }

    /**
     * The connection to the server's broker, or null without a server.
     */
    @Nullable
    BrokerConnectionSource getBrokerConfig() {
        return brokerConnectionSource();
    }

    BrokerConnection getBrokerConnection() {
        return brokerConnectionSource();
    }

    Optional<PartialCodeCoverageRequest> getCodeCoverage() {
        return downloadPartialCodeCoverageRequest();
    }

    List<TestPartition> getTestPartitions() {
        return testPartitions();
    }

    ExecutorSubscription getPartitionExecutor() {
        return executorSubscription();
    }

    TestExecutorQueue getExecutorQueue() {
        return testExecutorQueue();
    }

    ProgressTracker getProgressTracker() {
        return progressTracker();
    }

    /**
     * What the durations of the request's tests are recorded by.
     */
    public RemoteHistoricalExecutionTimeService.ContextKey getHistoryKey() {
        // Root project name, subscription id and test filters together make the key, so two runs
        // of one project with different filters get different keys.
        return RemoteHistoricalExecutionTimeContextKey.of(request().getRequestIdentifier().getRootProjectName(), request().getRequestIdentifier().getSubscriptionId(),
            request().getDiscoverTestsCommand().getTestFilters());
    }

    /**
     * A dry run's durations are not recorded.
     */
    public boolean isRecordingSuppressed() {
        // Either flag suppresses recording. The JUnit parameter counts only when it is exactly the
        // string true, so a missing entry or TRUE leaves recording on.
        return request().getForkOptions().isDryRun() || "true".equals(request().getDiscoverTestsCommand().getConfigurationParameters().get("junit.platform.execution.dryRun.enabled"));
    }

    AbstractTestAccelerationContext withRequest(TestAccelerationRequest request) {
        return builder().setRequest(request).build();
    }

    AbstractTestAccelerationContext withTestPlans(TestPlans testPlans) {
        return builder().setTestPlans(testPlans).build();
    }

    AbstractTestAccelerationContext withTestSelection(TestPlans selection) {
        return withTestPlans(selection);
    }

    AbstractTestAccelerationContext withDiscoveryResponse(DiscoveryResponse response) {
        // Only the response's test plans are kept; nothing else from the response is stored in the
        // context.
        return withTestPlans(TestPlans.create(response.getTestPlans()));
    }

    AbstractTestAccelerationContext withCodeCoverage(PartialCodeCoverageRequest request) {
        return builder().setDownloadPartialCodeCoverageRequest(Optional.of(request)).build();
    }

    /**
     * The tests that discovery found to meet the must-run criteria.
     */
    Set<MustRunTest> getMustRunTests() {
        // A null slot reads as an empty set, so callers need no null check.
        return mustRunTests() == null ? Collections.emptySet() : mustRunTests();
    }

    AbstractTestAccelerationContext withDiscoveryData(Set<MustRunTest> mustRunTests) {
        // Replaces the whole must-run set; an empty set reads back the same as a missing one.
        return builder().setMustRunTests(mustRunTests).build();
    }

    AbstractTestAccelerationContext withDiscoverySession(@Nullable DiscoverySession discoverySession) {
        // Null is accepted and leaves the context without a discovery session.
        return builder().setDiscoverySession(discoverySession).build();
    }

    AbstractTestAccelerationContext withTestPartitions(HistoricalExecutionTimes historicalExecutionTimes, List<TestPartition> testPartitions, PartitionIdProvider partitionIdProvider) {
        // Historical times, partitions and the partition id provider are replaced together in a
        // single copy.
        return builder().setHistoricalExecutionTimeRecord(historicalExecutionTimes).setTestPartitions(testPartitions).setPartitionIdProvider(partitionIdProvider).build();
    }

    AbstractTestAccelerationContext withExecutors(ExecutorSubscription executorSubscription, TestExecutorQueue testExecutorQueue, ProgressTracker progressTracker) {
        // Subscription, queue and progress tracker are likewise replaced together.
        return builder().setExecutorSubscription(executorSubscription).setTestExecutorQueue(testExecutorQueue).setProgressTracker(progressTracker).build();
    }

    private TestAccelerationContext.Builder builder() {
        // Every with method goes through this, so slots a method does not name carry over from
        // this context.
        return TestAccelerationContext.builder().from(this);
    }
}
