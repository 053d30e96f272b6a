package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The tests that a selection kept and left out, and why.
 */
public interface TestSelection {

    int getSelectedCount();

    int getNotSelectedCount();

    Optional<PredictiveTestSelectionService.SelectionProfile> getSelectionProfile();

    Duration getSavedSerialTime();

    Map<? extends Reason, Set<TestId>> getSelectedTestsByReason();

    Map<? extends Reason, Set<TestId>> getNotSelectedTestsByReason();

    Optional<DebugData> getDebugData();

    Map<TestId, Duration> getEstimatedDurations();

    Map<? extends Coverage.CoverageKind, ?> getCoverage();

    /**
     * Why a test was kept or left out.
     */
    interface Reason {

        String getDescription();
    }

    /**
     * What a selection in inspection mode tells about itself.
     */
    interface DebugData {

        String getRequestId();

        Duration getRequestDuration();

        String getInferenceDataHash();

        Map<TestId, Prediction> getPredictions();

        CapturedChanges getChanges();
    }

    /**
     * The score of a test and the model features behind it.
     */
    interface Prediction {

        float getScore();

        Map<String, Float> getModelFeatures();
    }
}
