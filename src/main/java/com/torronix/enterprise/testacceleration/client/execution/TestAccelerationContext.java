package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionSource;
import com.torronix.enterprise.testacceleration.client.executor.DiscoverySession;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.selection.coverage.PartialCodeCoverageRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunTest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@Generated(
        from = "TestAccelerationContext",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressFBWarnings
final class TestAccelerationContext extends AbstractTestAccelerationContext {
    private final TestAccelerationRequest request;
    private final TestPlans testPlans;
    private final Set<MustRunTest> mustRunTests;
    @Nullable
    private final DiscoverySession discoverySession;
    private final HistoricalExecutionTimes historicalExecutionTimeRecord;
    private final List<TestPartition> testPartitions;
    private final ExecutorSubscription executorSubscription;
    private final ProgressTracker progressTracker;
    private final TestExecutorQueue testExecutorQueue;
    private final BrokerConnectionSource brokerConnectionSource;
    private final PartitionIdProvider partitionIdProvider;
    @Nullable
    private final PartialCodeCoverageRequest downloadPartialCodeCoverageRequest;

    private TestAccelerationContext() {
        this.request = null;
        this.testPlans = null;
        this.mustRunTests = null;
        this.discoverySession = null;
        this.historicalExecutionTimeRecord = null;
        this.testPartitions = null;
        this.executorSubscription = null;
        this.progressTracker = null;
        this.testExecutorQueue = null;
        this.brokerConnectionSource = null;
        this.partitionIdProvider = null;
        this.downloadPartialCodeCoverageRequest = null;
    }

    private TestAccelerationContext(
            TestAccelerationRequest request,
            TestPlans testPlans,
            Iterable<? extends MustRunTest> mustRunTests,
            DiscoverySession discoverySession,
            HistoricalExecutionTimes historicalExecutionTimeRecord,
            Iterable<? extends TestPartition> testPartitions,
            ExecutorSubscription executorSubscription,
            ProgressTracker progressTracker,
            TestExecutorQueue testExecutorQueue,
            BrokerConnectionSource brokerConnectionSource,
            PartitionIdProvider partitionIdProvider,
            Optional<? extends PartialCodeCoverageRequest> downloadPartialCodeCoverageRequest) {
        this.request = Objects.requireNonNull(request, "request");
        this.testPlans = testPlans;
        this.mustRunTests = mustRunTests == null ? null : toUnmodifiableSet(copyOf(mustRunTests, true, false));
        this.discoverySession = discoverySession;
        this.historicalExecutionTimeRecord = historicalExecutionTimeRecord;
        this.testPartitions = testPartitions == null ? null : copyOfList(false, copyOf(testPartitions, true, false));
        this.executorSubscription = executorSubscription;
        this.progressTracker = progressTracker;
        this.testExecutorQueue = testExecutorQueue;
        this.brokerConnectionSource = brokerConnectionSource;
        this.partitionIdProvider = partitionIdProvider;
        this.downloadPartialCodeCoverageRequest = downloadPartialCodeCoverageRequest.orElse(null);
    }

    private TestAccelerationContext(Builder builder) {
        this.request = builder.request;
        this.testPlans = builder.testPlans;
        this.mustRunTests = builder.mustRunTests == null ? null : toUnmodifiableSet(builder.mustRunTests);
        this.discoverySession = builder.discoverySession;
        this.historicalExecutionTimeRecord = builder.historicalExecutionTimeRecord;
        this.testPartitions = builder.testPartitions == null ? null : copyOfList(true, builder.testPartitions);
        this.executorSubscription = builder.executorSubscription;
        this.progressTracker = builder.progressTracker;
        this.testExecutorQueue = builder.testExecutorQueue;
        this.brokerConnectionSource = builder.brokerConnectionSource;
        this.partitionIdProvider = builder.partitionIdProvider;
        this.downloadPartialCodeCoverageRequest = builder.downloadPartialCodeCoverageRequest;
    }

    /**
     * @return The value of the {@code request} attribute
     */
    @Override
    public TestAccelerationRequest request() {
        return request;
    }

    /**
     * @return The value of the {@code testPlans} attribute
     */
    @Override
    TestPlans testPlans() {
        return testPlans;
    }

    /**
     * @return The value of the {@code mustRunTests} attribute
     */
    @Override
    Set<MustRunTest> mustRunTests() {
        return mustRunTests;
    }

    /**
     * @return The value of the {@code discoverySession} attribute
     */
    @Nullable
    @Override
    DiscoverySession discoverySession() {
        return discoverySession;
    }

    /**
     * @return The value of the {@code historicalExecutionTimeRecord} attribute
     */
    @Override
    HistoricalExecutionTimes historicalExecutionTimeRecord() {
        return historicalExecutionTimeRecord;
    }

    /**
     * @return The value of the {@code testPartitions} attribute
     */
    @Override
    List<TestPartition> testPartitions() {
        return testPartitions;
    }

    /**
     * @return The value of the {@code executorSubscription} attribute
     */
    @Override
    ExecutorSubscription executorSubscription() {
        return executorSubscription;
    }

    /**
     * @return The value of the {@code progressTracker} attribute
     */
    @Override
    ProgressTracker progressTracker() {
        return progressTracker;
    }

    /**
     * @return The value of the {@code testExecutorQueue} attribute
     */
    @Override
    TestExecutorQueue testExecutorQueue() {
        return testExecutorQueue;
    }

    /**
     * @return The value of the {@code brokerConnectionSource} attribute
     */
    @Override
    public BrokerConnectionSource brokerConnectionSource() {
        return brokerConnectionSource;
    }

    /**
     * @return The value of the {@code partitionIdProvider} attribute
     */
    @Override
    PartitionIdProvider partitionIdProvider() {
        return partitionIdProvider;
    }

    /**
     * @return The value of the {@code downloadPartialCodeCoverageRequest} attribute
     */
    @Override
    Optional<PartialCodeCoverageRequest> downloadPartialCodeCoverageRequest() {
        return Optional.ofNullable(downloadPartialCodeCoverageRequest);
    }

    /**
     * This instance is equal to all instances of {@code TestAccelerationContext} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof TestAccelerationContext
                && equalTo(0, (TestAccelerationContext) another);
    }

    private boolean equalTo(int synthetic, TestAccelerationContext another) {
        return request.equals(another.request)
                && Objects.equals(testPlans, another.testPlans)
                && Objects.equals(mustRunTests, another.mustRunTests)
                && Objects.equals(discoverySession, another.discoverySession)
                && Objects.equals(historicalExecutionTimeRecord, another.historicalExecutionTimeRecord)
                && Objects.equals(testPartitions, another.testPartitions)
                && Objects.equals(executorSubscription, another.executorSubscription)
                && Objects.equals(progressTracker, another.progressTracker)
                && Objects.equals(testExecutorQueue, another.testExecutorQueue)
                && Objects.equals(brokerConnectionSource, another.brokerConnectionSource)
                && Objects.equals(partitionIdProvider, another.partitionIdProvider)
                && Objects.equals(downloadPartialCodeCoverageRequest, another.downloadPartialCodeCoverageRequest);
    }

    /**
     * Computes a hash code from attributes: {@code request}, {@code testPlans}, {@code mustRunTests}, {@code discoverySession}, {@code historicalExecutionTimeRecord}, {@code testPartitions}, {@code executorSubscription}, {@code progressTracker}, {@code testExecutorQueue}, {@code brokerConnectionSource}, {@code partitionIdProvider}, {@code downloadPartialCodeCoverageRequest}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + request.hashCode();
        h += (h << 5) + Objects.hashCode(testPlans);
        h += (h << 5) + Objects.hashCode(mustRunTests);
        h += (h << 5) + Objects.hashCode(discoverySession);
        h += (h << 5) + Objects.hashCode(historicalExecutionTimeRecord);
        h += (h << 5) + Objects.hashCode(testPartitions);
        h += (h << 5) + Objects.hashCode(executorSubscription);
        h += (h << 5) + Objects.hashCode(progressTracker);
        h += (h << 5) + Objects.hashCode(testExecutorQueue);
        h += (h << 5) + Objects.hashCode(brokerConnectionSource);
        h += (h << 5) + Objects.hashCode(partitionIdProvider);
        h += (h << 5) + Objects.hashCode(downloadPartialCodeCoverageRequest);
        return h;
    }

    /**
     * Prints the immutable value {@code TestAccelerationContext} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TestAccelerationContext{");
        builder.append("request=").append(request);
        if (testPlans != null) {
            builder.append(", ");
            builder.append("testPlans=").append(testPlans);
        }
        if (mustRunTests != null) {
            builder.append(", ");
            builder.append("mustRunTests=").append(mustRunTests);
        }
        if (discoverySession != null) {
            builder.append(", ");
            builder.append("discoverySession=").append(discoverySession);
        }
        if (historicalExecutionTimeRecord != null) {
            builder.append(", ");
            builder.append("historicalExecutionTimeRecord=").append(historicalExecutionTimeRecord);
        }
        if (testPartitions != null) {
            builder.append(", ");
            builder.append("testPartitions=").append(testPartitions);
        }
        if (executorSubscription != null) {
            builder.append(", ");
            builder.append("executorSubscription=").append(executorSubscription);
        }
        if (progressTracker != null) {
            builder.append(", ");
            builder.append("progressTracker=").append(progressTracker);
        }
        if (testExecutorQueue != null) {
            builder.append(", ");
            builder.append("testExecutorQueue=").append(testExecutorQueue);
        }
        if (brokerConnectionSource != null) {
            builder.append(", ");
            builder.append("brokerConnectionSource=").append(brokerConnectionSource);
        }
        if (partitionIdProvider != null) {
            builder.append(", ");
            builder.append("partitionIdProvider=").append(partitionIdProvider);
        }
        if (downloadPartialCodeCoverageRequest != null) {
            builder.append(", ");
            builder.append("downloadPartialCodeCoverageRequest=").append(downloadPartialCodeCoverageRequest);
        }
        return builder.append("}").toString();
    }

    /**
     * Construct a new immutable {@code TestAccelerationContext} instance.
     * @param request The value for the {@code request} attribute
     * @param testPlans The value for the {@code testPlans} attribute
     * @param mustRunTests The value for the {@code mustRunTests} attribute
     * @param discoverySession The value for the {@code discoverySession} attribute
     * @param historicalExecutionTimeRecord The value for the {@code historicalExecutionTimeRecord} attribute
     * @param testPartitions The value for the {@code testPartitions} attribute
     * @param executorSubscription The value for the {@code executorSubscription} attribute
     * @param progressTracker The value for the {@code progressTracker} attribute
     * @param testExecutorQueue The value for the {@code testExecutorQueue} attribute
     * @param brokerConnectionSource The value for the {@code brokerConnectionSource} attribute
     * @param partitionIdProvider The value for the {@code partitionIdProvider} attribute
     * @param downloadPartialCodeCoverageRequest The value for the {@code downloadPartialCodeCoverageRequest} attribute
     * @return An immutable TestAccelerationContext instance
     */
    public static AbstractTestAccelerationContext of(TestAccelerationRequest request, TestPlans testPlans, Set<MustRunTest> mustRunTests, DiscoverySession discoverySession, HistoricalExecutionTimes historicalExecutionTimeRecord, List<TestPartition> testPartitions, ExecutorSubscription executorSubscription, ProgressTracker progressTracker, TestExecutorQueue testExecutorQueue, BrokerConnectionSource brokerConnectionSource, PartitionIdProvider partitionIdProvider, Optional<PartialCodeCoverageRequest> downloadPartialCodeCoverageRequest) {
        return of(request, testPlans, (Iterable<? extends MustRunTest>) mustRunTests, discoverySession, historicalExecutionTimeRecord, (Iterable<? extends TestPartition>) testPartitions, executorSubscription, progressTracker, testExecutorQueue, brokerConnectionSource, partitionIdProvider, downloadPartialCodeCoverageRequest);
    }

    /**
     * Construct a new immutable {@code TestAccelerationContext} instance.
     * @param request The value for the {@code request} attribute
     * @param testPlans The value for the {@code testPlans} attribute
     * @param mustRunTests The value for the {@code mustRunTests} attribute
     * @param discoverySession The value for the {@code discoverySession} attribute
     * @param historicalExecutionTimeRecord The value for the {@code historicalExecutionTimeRecord} attribute
     * @param testPartitions The value for the {@code testPartitions} attribute
     * @param executorSubscription The value for the {@code executorSubscription} attribute
     * @param progressTracker The value for the {@code progressTracker} attribute
     * @param testExecutorQueue The value for the {@code testExecutorQueue} attribute
     * @param brokerConnectionSource The value for the {@code brokerConnectionSource} attribute
     * @param partitionIdProvider The value for the {@code partitionIdProvider} attribute
     * @param downloadPartialCodeCoverageRequest The value for the {@code downloadPartialCodeCoverageRequest} attribute
     * @return An immutable TestAccelerationContext instance
     */
    public static AbstractTestAccelerationContext of(TestAccelerationRequest request, TestPlans testPlans, Iterable<? extends MustRunTest> mustRunTests, DiscoverySession discoverySession, HistoricalExecutionTimes historicalExecutionTimeRecord, Iterable<? extends TestPartition> testPartitions, ExecutorSubscription executorSubscription, ProgressTracker progressTracker, TestExecutorQueue testExecutorQueue, BrokerConnectionSource brokerConnectionSource, PartitionIdProvider partitionIdProvider, Optional<? extends PartialCodeCoverageRequest> downloadPartialCodeCoverageRequest) {
        return new TestAccelerationContext(request, testPlans, mustRunTests, discoverySession, historicalExecutionTimeRecord, testPartitions, executorSubscription, progressTracker, testExecutorQueue, brokerConnectionSource, partitionIdProvider, downloadPartialCodeCoverageRequest);
    }

    /**
     * Creates a builder for {@link AbstractTestAccelerationContext AbstractTestAccelerationContext}.
     * <pre>
     * TestAccelerationContext.builder()
     *    .setRequest(com.torronix.enterprise.testacceleration.client.execution.TestAccelerationRequest) // required {@link AbstractTestAccelerationContext#request() request}
     *    .setTestPlans(com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans | null) // nullable {@link AbstractTestAccelerationContext#testPlans() testPlans}
     *    .addMustRunTests(com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunTest) // {@link AbstractTestAccelerationContext#mustRunTests() mustRunTests} elements
     *    .setDiscoverySession(com.torronix.enterprise.testacceleration.client.executor.DiscoverySession) // optional {@link AbstractTestAccelerationContext#discoverySession() discoverySession}
     *    .setHistoricalExecutionTimeRecord(com.torronix.enterprise.testacceleration.client.execution.HistoricalExecutionTimes | null) // nullable {@link AbstractTestAccelerationContext#historicalExecutionTimeRecord() historicalExecutionTimeRecord}
     *    .addTestPartitions|setTestPartitions(com.torronix.enterprise.testacceleration.client.executor.TestPartition) // {@link AbstractTestAccelerationContext#testPartitions() testPartitions} elements
     *    .setExecutorSubscription(com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription | null) // nullable {@link AbstractTestAccelerationContext#executorSubscription() executorSubscription}
     *    .setProgressTracker(com.torronix.enterprise.testacceleration.client.execution.ProgressTracker | null) // nullable {@link AbstractTestAccelerationContext#progressTracker() progressTracker}
     *    .setTestExecutorQueue(TestExecutorQueue | null) // nullable {@link AbstractTestAccelerationContext#testExecutorQueue() testExecutorQueue}
     *    .setBrokerConnectionSource(com.torronix.enterprise.testacceleration.client.connector.BrokerConnectionSource | null) // nullable {@link AbstractTestAccelerationContext#brokerConnectionSource() brokerConnectionSource}
     *    .setPartitionIdProvider(com.torronix.enterprise.testacceleration.client.execution.PartitionIdProvider | null) // nullable {@link AbstractTestAccelerationContext#partitionIdProvider() partitionIdProvider}
     *    .setDownloadPartialCodeCoverageRequest(java.util.Optional&lt;com.torronix.enterprise.testacceleration.client.selection.coverage.PartialCodeCoverageRequest&gt;) // optional {@link AbstractTestAccelerationContext#downloadPartialCodeCoverageRequest() downloadPartialCodeCoverageRequest}
     *    .build();
     * </pre>
     * @return A new TestAccelerationContext builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link AbstractTestAccelerationContext AbstractTestAccelerationContext}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(
            from = "TestAccelerationContext",
            generator = "Immutables"
    )
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_REQUEST = 0x1L;
        private long initBits = 0x1L;

        private @Nullable TestAccelerationRequest request;
        private @Nullable TestPlans testPlans;
        private List<MustRunTest> mustRunTests = null;
        private @Nullable DiscoverySession discoverySession;
        private @Nullable HistoricalExecutionTimes historicalExecutionTimeRecord;
        private List<TestPartition> testPartitions = null;
        private @Nullable ExecutorSubscription executorSubscription;
        private @Nullable ProgressTracker progressTracker;
        private @Nullable TestExecutorQueue testExecutorQueue;
        private @Nullable BrokerConnectionSource brokerConnectionSource;
        private @Nullable PartitionIdProvider partitionIdProvider;
        private @Nullable PartialCodeCoverageRequest downloadPartialCodeCoverageRequest;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code AbstractTestAccelerationContext} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(AbstractTestAccelerationContext instance) {
            Objects.requireNonNull(instance, "instance");
            setRequest(instance.request());
            TestPlans testPlansValue = instance.testPlans();
            if (testPlansValue != null) {
                setTestPlans(testPlansValue);
            }
            Set<MustRunTest> mustRunTestsValue = instance.mustRunTests();
            if (mustRunTestsValue != null) {
                addMustRunTests(mustRunTestsValue);
            }
            setDiscoverySession(instance.discoverySession());
            HistoricalExecutionTimes historicalExecutionTimeRecordValue = instance.historicalExecutionTimeRecord();
            if (historicalExecutionTimeRecordValue != null) {
                setHistoricalExecutionTimeRecord(historicalExecutionTimeRecordValue);
            }
            List<TestPartition> testPartitionsValue = instance.testPartitions();
            if (testPartitionsValue != null) {
                addTestPartitions(testPartitionsValue);
            }
            ExecutorSubscription executorSubscriptionValue = instance.executorSubscription();
            if (executorSubscriptionValue != null) {
                setExecutorSubscription(executorSubscriptionValue);
            }
            ProgressTracker progressTrackerValue = instance.progressTracker();
            if (progressTrackerValue != null) {
                setProgressTracker(progressTrackerValue);
            }
            TestExecutorQueue testExecutorQueueValue = instance.testExecutorQueue();
            if (testExecutorQueueValue != null) {
                setTestExecutorQueue(testExecutorQueueValue);
            }
            BrokerConnectionSource brokerConnectionSourceValue = instance.brokerConnectionSource();
            if (brokerConnectionSourceValue != null) {
                setBrokerConnectionSource(brokerConnectionSourceValue);
            }
            PartitionIdProvider partitionIdProviderValue = instance.partitionIdProvider();
            if (partitionIdProviderValue != null) {
                setPartitionIdProvider(partitionIdProviderValue);
            }
            Optional<PartialCodeCoverageRequest> downloadPartialCodeCoverageRequestValue = instance.downloadPartialCodeCoverageRequest();
            if (downloadPartialCodeCoverageRequestValue.isPresent()) {
                setDownloadPartialCodeCoverageRequest(downloadPartialCodeCoverageRequestValue);
            }
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#request() request} attribute.
         * @param request The value for request
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setRequest(TestAccelerationRequest request) {
            this.request = Objects.requireNonNull(request, "request");
            initBits &= ~INIT_BIT_REQUEST;
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#testPlans() testPlans} attribute.
         * @param testPlans The value for testPlans (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setTestPlans(TestPlans testPlans) {
            this.testPlans = testPlans;
            return this;
        }

        /**
         * Initializes or replaces the value for the {@link AbstractTestAccelerationContext#mustRunTests() mustRunTests} set.
         * @param elements The elements to set
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setMustRunTests(Iterable<? extends MustRunTest> elements) {
            if (elements == null) {
                this.mustRunTests = null;
                return this;
            }
            this.mustRunTests = new ArrayList<MustRunTest>();
            return addMustRunTests(elements);
        }

        /**
         * Adds elements to the {@link AbstractTestAccelerationContext#mustRunTests() mustRunTests} set.
         * @param elements The elements to add
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addMustRunTests(Iterable<? extends MustRunTest> elements) {
            Objects.requireNonNull(elements, "mustRunTests element");
            if (this.mustRunTests == null) {
                this.mustRunTests = new ArrayList<MustRunTest>();
            }
            for (MustRunTest element : elements) {
                this.mustRunTests.add(Objects.requireNonNull(element, "mustRunTests element"));
            }
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#discoverySession() discoverySession} attribute.
         * @param discoverySession The value for discoverySession
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setDiscoverySession(@Nullable DiscoverySession discoverySession) {
            this.discoverySession = discoverySession;
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#historicalExecutionTimeRecord() historicalExecutionTimeRecord} attribute.
         * @param historicalExecutionTimeRecord The value for historicalExecutionTimeRecord (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setHistoricalExecutionTimeRecord(HistoricalExecutionTimes historicalExecutionTimeRecord) {
            this.historicalExecutionTimeRecord = historicalExecutionTimeRecord;
            return this;
        }

        /**
         * Initializes or replaces the value for the {@link AbstractTestAccelerationContext#testPartitions() testPartitions} list.
         * @param elements The elements to set
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setTestPartitions(Iterable<? extends TestPartition> elements) {
            if (elements == null) {
                this.testPartitions = null;
                return this;
            }
            this.testPartitions = new ArrayList<TestPartition>();
            return addTestPartitions(elements);
        }

        /**
         * Adds elements to the {@link AbstractTestAccelerationContext#testPartitions() testPartitions} list.
         * @param elements The elements to add
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder addTestPartitions(Iterable<? extends TestPartition> elements) {
            Objects.requireNonNull(elements, "testPartitions element");
            if (this.testPartitions == null) {
                this.testPartitions = new ArrayList<TestPartition>();
            }
            for (TestPartition element : elements) {
                this.testPartitions.add(Objects.requireNonNull(element, "testPartitions element"));
            }
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#executorSubscription() executorSubscription} attribute.
         * @param executorSubscription The value for executorSubscription (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setExecutorSubscription(ExecutorSubscription executorSubscription) {
            this.executorSubscription = executorSubscription;
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#progressTracker() progressTracker} attribute.
         * @param progressTracker The value for progressTracker (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setProgressTracker(ProgressTracker progressTracker) {
            this.progressTracker = progressTracker;
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#testExecutorQueue() testExecutorQueue} attribute.
         * @param testExecutorQueue The value for testExecutorQueue (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setTestExecutorQueue(TestExecutorQueue testExecutorQueue) {
            this.testExecutorQueue = testExecutorQueue;
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#brokerConnectionSource() brokerConnectionSource} attribute.
         * @param brokerConnectionSource The value for brokerConnectionSource (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setBrokerConnectionSource(BrokerConnectionSource brokerConnectionSource) {
            this.brokerConnectionSource = brokerConnectionSource;
            return this;
        }

        /**
         * Initializes the value for the {@link AbstractTestAccelerationContext#partitionIdProvider() partitionIdProvider} attribute.
         * @param partitionIdProvider The value for partitionIdProvider (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setPartitionIdProvider(PartitionIdProvider partitionIdProvider) {
            this.partitionIdProvider = partitionIdProvider;
            return this;
        }

        /**
         * Initializes the optional value {@link AbstractTestAccelerationContext#downloadPartialCodeCoverageRequest() downloadPartialCodeCoverageRequest} to downloadPartialCodeCoverageRequest.
         * @param downloadPartialCodeCoverageRequest The value for downloadPartialCodeCoverageRequest
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder setDownloadPartialCodeCoverageRequest(Optional<? extends PartialCodeCoverageRequest> downloadPartialCodeCoverageRequest) {
            this.downloadPartialCodeCoverageRequest = downloadPartialCodeCoverageRequest.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link AbstractTestAccelerationContext AbstractTestAccelerationContext}.
         * @return An immutable instance of TestAccelerationContext
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public AbstractTestAccelerationContext build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new TestAccelerationContext(this);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_REQUEST) != 0) attributes.add("request");
            return "Cannot build TestAccelerationContext, some of required attributes are not set " + attributes;
        }
    }

    private static <T> List<T> copyOf(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
        ArrayList<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            if (size == 0) return Collections.emptyList();
            list = new ArrayList<T>();
        } else {
            list = new ArrayList<T>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) continue;
            if (checkNulls) Objects.requireNonNull(element, "element");
            list.add(element);
        }
        return list;
    }

    private static <T> List<T> copyOfList(boolean clone, List<T> list) {
        switch (list.size()) {
            case 0: return Collections.emptyList();
            case 1: return Collections.singletonList(list.get(0));
            default:
                if (clone) return Collections.unmodifiableList(new ArrayList<>(list));
                if (list instanceof ArrayList<?>) ((ArrayList<?>) list).trimToSize();
                return Collections.unmodifiableList(list);
        }
    }

    private static <T> Set<T> toUnmodifiableSet(List<T> list) {
        switch (list.size()) {
            case 0: return Collections.emptySet();
            case 1: return Collections.singleton(list.get(0));
            default: {
                Set<T> set = new LinkedHashSet<>(list.size());
                set.addAll(list);
                return Collections.unmodifiableSet(set);
            }
        }
    }
}
