/*
 * Holds one finished test selection as a read-only value: the selected test plans, the selected
 * and not-selected tests grouped by reason, estimated test durations, an optional profile and
 * debug data, and the build id groups used for coverage. Counts and saved time are not stored;
 * they are computed from the stored maps on each call. The nested debug data class keeps the
 * request id, data hash, duration, per-test predictions, captured changes and hash resolution of
 * the same answer.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.build.model.BuildId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The value of {@link TestSelection}.
 */
final class ImmutableTestSelection implements TestSelection {

    private final TestPlans selectedTests;
    private final Map<SelectedReason, Set<TestId>> selectedTestsByReason;
    private final Map<NotSelectedReason, Set<TestId>> notSelectedTestsByReason;
    private final Map<TestId, Duration> estimatedDurations;
    @Nullable
    private final PredictiveTestSelectionService.SelectionProfile selectionProfile;
    @Nullable
    private final DebugData debugData;
    private final List<List<BuildId>> buildIdsForCoverage;

    ImmutableTestSelection(TestPlans selectedTests, Map<SelectedReason, Set<TestId>> selectedTestsByReason, Map<NotSelectedReason, Set<TestId>> notSelectedTestsByReason,
                           Map<TestId, Duration> estimatedDurations, @Nullable PredictiveTestSelectionService.SelectionProfile selectionProfile, @Nullable DebugData debugData,
                           List<List<BuildId>> buildIdsForCoverage) {
        this.selectedTests = selectedTests;
        // Copying into a LinkedHashMap keeps the caller's iteration order and detaches this object
        // from later changes to the caller's map. Only the map itself is copied, so the Set values
        // are the caller's own objects.
        this.selectedTestsByReason = Collections.unmodifiableMap(new LinkedHashMap<>(selectedTestsByReason));
        this.notSelectedTestsByReason = Collections.unmodifiableMap(new LinkedHashMap<>(notSelectedTestsByReason));
        this.estimatedDurations = Collections.unmodifiableMap(new LinkedHashMap<>(estimatedDurations));
        this.selectionProfile = selectionProfile;
        this.debugData = debugData;
        // The outer list is copied; each inner group is the same List object the caller passed.
        this.buildIdsForCoverage = Collections.unmodifiableList(new ArrayList<>(buildIdsForCoverage));
    }

    @Override
    public TestPlans getSelectedTests() {
        return selectedTests;
    }

    @Override
    public int getSelectedCount() {
        // Counted from the plans' merged test ids, not summed over selectedTestsByReason.
        return selectedTests.getMergedTestIds().size();
    }

    @Override
    public int getNotSelectedCount() {
        // Sums the size of each reason's set, so a test listed under two reasons counts twice; for
        // example, sets of sizes 2 and 1 give 3.
        return notSelectedTestsByReason.values().stream().mapToInt(Set::size).sum();
    }

    @Override
    public Optional<PredictiveTestSelectionService.SelectionProfile> getSelectionProfile() {
        // A null profile becomes an empty Optional; getDebugData below does the same for debug
        // data.
        return Optional.ofNullable(selectionProfile);
    }

    @Override
    public Duration getSavedSerialTime() {
        // Adds the estimated duration of every not-selected test, taking zero for a test with no
        // estimate; for example, 2s, no estimate and 500ms give 2.5s.
        return notSelectedTestsByReason.values().stream().flatMap(Set::stream)
            .map(id -> estimatedDurations.getOrDefault(id, Duration.ZERO))
            .reduce(Duration.ZERO, Duration::plus);
    }

    @Override
    public Map<SelectedReason, Set<TestId>> getSelectedTestsByReason() {
        return selectedTestsByReason;
    }

    @Override
    public Map<NotSelectedReason, Set<TestId>> getNotSelectedTestsByReason() {
        return notSelectedTestsByReason;
    }

    @Override
    public Optional<DebugData> getDebugData() {
        return Optional.ofNullable(debugData);
    }

    @Override
    public Map<TestId, Duration> getEstimatedDurations() {
        return estimatedDurations;
    }

    @Override
    public List<List<BuildId>> getBuildIdsForCoverage() {
        return buildIdsForCoverage;
    }

    @Override
    public String toString() {
        // Leaves out the estimated durations and the debug data.
        return "TestSelection{selected=" + selectedTestsByReason + ", notSelected=" + notSelectedTestsByReason + ", selectionProfile=" + selectionProfile
            + ", buildIdsForCoverage=" + buildIdsForCoverage + "}";
    }

    /**
     * The value of {@link TestSelection.DebugData}.
     */
    static final class ImmutableDebugData implements DebugData {

        private final String requestId;
        private final String inferenceDataHash;
        private final Duration selectionDuration;
        private final Map<TestId, ModelScoreDetails> predictions;
        private final CapturedChanges changes;
        private final HashResolution hashResolution;

        ImmutableDebugData(String requestId, String inferenceDataHash, Duration selectionDuration, Map<TestId, ModelScoreDetails> predictions, CapturedChanges changes,
                           HashResolution hashResolution) {
            this.requestId = requestId;
            this.inferenceDataHash = inferenceDataHash;
            this.selectionDuration = selectionDuration;
            // Only the predictions map is copied; changes and hash resolution are kept as given.
            this.predictions = Collections.unmodifiableMap(new LinkedHashMap<>(predictions));
            this.changes = changes;
            this.hashResolution = hashResolution;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public Duration getSelectionDuration() {
            return selectionDuration;
        }

        @Override
        public String getInferenceDataHash() {
            return inferenceDataHash;
        }

        @Override
        public Map<TestId, ModelScoreDetails> getPredictions() {
            return predictions;
        }

        @Override
        public CapturedChanges getChanges() {
            return changes;
        }

        @Override
        public HashResolution getHashResolution() {
            return hashResolution;
        }
    }
}
