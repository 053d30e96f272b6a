package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.build.model.BuildId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlans;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The tests that a selection kept and left out, and why.
 */
public interface TestSelection {

    /**
     * A selection; the estimated durations of the tests left out make its savings.
     */
    static TestSelection of(TestPlans selectedTests, Map<SelectedReason, Set<TestId>> selectedTestsByReason, Map<NotSelectedReason, Set<TestId>> notSelectedTestsByReason,
                            Map<TestId, Duration> estimatedDurations, @Nullable PredictiveTestSelectionService.SelectionProfile selectionProfile, @Nullable DebugData debugData,
                            List<List<BuildId>> buildIdsForCoverage) {
        return new ImmutableTestSelection(selectedTests, selectedTestsByReason, notSelectedTestsByReason, estimatedDurations, selectionProfile, debugData, buildIdsForCoverage);
    }

    /**
     * The plans with only the selected tests.
     */
    TestPlans getSelectedTests();

    int getSelectedCount();

    int getNotSelectedCount();

    Optional<PredictiveTestSelectionService.SelectionProfile> getSelectionProfile();

    /**
     * The estimated time of the tests left out, one after the other.
     */
    Duration getSavedSerialTime();

    Map<SelectedReason, Set<TestId>> getSelectedTestsByReason();

    Map<NotSelectedReason, Set<TestId>> getNotSelectedTestsByReason();

    Optional<DebugData> getDebugData();

    Map<TestId, Duration> getEstimatedDurations();

    /**
     * The selected tests by the kind of coverage that selected them.
     */
    default Map<? extends Coverage.CoverageKind, Set<TestId>> getCoverage() {
        return getSelectedTestsByReason();
    }

    /**
     * The builds whose partial code coverage completes the coverage of this selection's tests.
     */
    List<List<BuildId>> getBuildIdsForCoverage();

    /**
     * Why a test was kept or left out.
     */
    interface Reason {

        String getDescription();
    }

    /**
     * A reason as the server numbers it.
     */
    interface SelectionReason extends Reason {

        int getId();
    }

    /**
     * Why a test was kept; also the kind of coverage it gives.
     */
    interface SelectedReason extends SelectionReason, Coverage.CoverageKind {

        static SelectedReason of(int id, String description) {
            return com.torronix.enterprise.testacceleration.client.selection.SelectionReason.of(id, description);
        }

        @Override
        default int getCode() {
            return getId();
        }
    }

    /**
     * Why a test was left out.
     */
    interface NotSelectedReason extends SelectionReason {

        static NotSelectedReason of(int id, String description) {
            return NonSelectionReason.create(id, description);
        }
    }

    /**
     * What a selection in inspection mode tells about itself.
     */
    interface DebugData {

        static DebugData of(String requestId, String inferenceDataHash, Duration selectionDuration, Map<TestId, ModelScoreDetails> predictions, CapturedChanges changes,
                            HashResolution hashResolution) {
            return new ImmutableTestSelection.ImmutableDebugData(requestId, inferenceDataHash, selectionDuration, predictions, changes, hashResolution);
        }

        String getRequestId();

        /**
         * How long the server took to select.
         */
        Duration getSelectionDuration();

        String getInferenceDataHash();

        Map<TestId, ModelScoreDetails> getPredictions();

        CapturedChanges getChanges();

        HashResolution getHashResolution();
    }

    /**
     * The score of a test and the model features behind it.
     */
    interface ModelScoreDetails {

        /**
         * The features named by their names, in the order of the names.
         */
        static ModelScoreDetails of(float relevanceScore, float[] modelFeatures, List<String> modelFeatureNames) {
            Map<String, Float> features = new LinkedHashMap<>();
            for (int i = 0; i < modelFeatureNames.size() && i < modelFeatures.length; i++) {
                features.put(modelFeatureNames.get(i), modelFeatures[i]);
            }
            return SelectionDebugData.of(relevanceScore, features);
        }

        float getScore();

        Map<String, Float> getModelFeatures();
    }
}
