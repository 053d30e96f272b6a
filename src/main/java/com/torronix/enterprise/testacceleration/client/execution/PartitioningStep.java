/*
 * Fetches historical execution times for every test of the merged plans, reporting both the
 * request and the answer. It then cuts each plan, in order, into partitions and hands them to the
 * next step with the times and the numbering. A partition never spans two plans. Numbering
 * continues across plans, so the partitions of one request get distinct, increasing numbers.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Splits the tests of each plan into partitions. Without a preferred maximum duration, a partition
 * holds as many test classes as the unknown history partition size (one when unset); with one, test
 * classes are added until their historical durations, or the median for a class without history,
 * reach it.
 */
public final class PartitioningStep extends AbstractExecutionStep {

    private final HistoricalExecutionTimeProvider historicalExecutionTimeProvider;
    private final ExecutionListener listener;
    private final Clock clock;

    public PartitioningStep(HistoricalExecutionTimeProvider historicalExecutionTimeProvider, ExecutionListener listener, Clock clock, ExecutionStep next) {
        super(next);
        this.historicalExecutionTimeProvider = historicalExecutionTimeProvider;
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    protected void doExecute(AbstractTestAccelerationContext context) throws InterruptedException {
        Set<TestId> testIds = context.getTestPlans().getMergedTestIds();
        listener.onHistoricalExecutionTimesRequested(TotalTestCountRecord.of(clock.instant(), testIds.size()));
        HistoricalExecutionTimes times = historicalExecutionTimeProvider.getHistoricalExecutionTimes(context, testIds);
        listener.onHistoricalExecutionTimesReceived(ExecutionTimeRecord.of(clock.instant(), times));

        DistributionConfig config = context.getRequest().getTestDistributionConfig();
        Integer unknownHistoryPartitionSize = config.getUnknownHistoryPartitionSize();
        listener.onPartitioningStarted(ImmutableTestPartitioningStarted.of(clock.instant(), testIds.size(), unknownHistoryPartitionSize, null));
        PartitionIdProvider partitionIds = new PartitionIdProvider();
        List<TestPartition> partitions = new ArrayList<>();
        // Tests without a recorded time count as the median. When times.median() is empty, such
        // tests add zero, so under a positive preferred maximum a plan with no recorded times
        // stays one partition.
        Duration median = times.median().orElse(Duration.ZERO);
        for (TestPlan plan : context.getTestPlans().getTestPlans()) {
            List<TestId> partition = new ArrayList<>();
            Duration duration = Duration.ZERO;
            for (TestId testId : plan.getTestIds()) {
                partition.add(testId);
                duration = duration.plus(times.getDuration(testId).orElse(median));
                // Example with a 30s maximum and tests a, b, c of 10s, 25s and 5s: the sum reaches
                // 35s at b, which closes [a, b], and c is left for the flush below. Without a
                // maximum and with an unknown-history size of 2, the same tests give [a, b] and
                // [c].
                if (config.getPreferredMaxDuration() == null ? partition.size() >= (unknownHistoryPartitionSize == null ? 1 : unknownHistoryPartitionSize)
                    : duration.compareTo(config.getPreferredMaxDuration()) >= 0) {
                    partitions.add(TestPartition.create(partitionIds.nextPartitionNumber(), TestPlan.create(plan.getTestRequirements(), partition), context.getRequest().getRetryConfig()));
                    partition = new ArrayList<>();
                    duration = Duration.ZERO;
                }
            }
            // Flushes the last tests of the plan that stayed under the threshold; a plan with no
            // tests adds no partition.
            if (!partition.isEmpty()) {
                partitions.add(TestPartition.create(partitionIds.nextPartitionNumber(), TestPlan.create(plan.getTestRequirements(), partition), context.getRequest().getRetryConfig()));
            }
        }
        listener.onPartitioningFinished(ImmutableTestPartitioningFinished.of(clock.instant(), partitions.size(), times));
        // The id provider goes into the context holding the last number it handed out.
        next.execute(context.withTestPartitions(times, partitions, partitionIds));
    }
}
