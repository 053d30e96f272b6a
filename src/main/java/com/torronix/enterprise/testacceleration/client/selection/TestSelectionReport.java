/*
 * Defines the report of one predictive test selection as an Immutables value type that Jackson
 * serialises in a fixed property order, and builds it from a TestSelection result. fromResult
 * copies identifiers and timings from the result's debug data, which must be present, and turns
 * the selected and not-selected reason maps into summaries. The nested interfaces' static create
 * methods build those summaries by delegating to top-level types of the same names in this
 * package. Each reason becomes one entry that lists its tests sorted by id, with their estimated
 * durations and, where the model produced them, scores and feature values.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * The report of a selection in inspection mode: what the server was asked and answered, the
 * tests by reason with their scores, and the input changes it saw.
 */
@Value.Immutable(builder = true)
@JsonDeserialize(as = ImmutableTestSelectionReport.class)
@JsonPropertyOrder({
    "requestId",
    "inferenceDataHash",
    "selectionDuration",
    "savings",
    "predictionSummary",
    "inputChanges",
    "selectionMode",
    "selectionProfile"
})
interface TestSelectionReport {

    String getRequestId();

    String getInferenceDataHash();

    Duration getSelectionDuration();

    // Filled from the result's saved serial time.
    Duration getSavings();

    PredictionSummary getPredictionSummary();

    CapturedChanges getInputChanges();

    PredictiveTestSelectionService.SelectionMode getSelectionMode();

    // Null when the result carries no selection profile.
    @Nullable
    PredictiveTestSelectionService.SelectionProfile getSelectionProfile();

    static TestSelectionReport fromResult(
        TestSelection result,
        PredictiveTestSelectionService.SelectionMode selectionMode
    ) {
        // Fails with IllegalStateException when the result has no debug data, so a report can only
        // be built from a selection that recorded it.
        TestSelection.DebugData debugData = result.getDebugData().orElseThrow(
            () -> new IllegalStateException("Debug data must be available in the debug mode")
        );

        return ImmutableTestSelectionReport.builder()
            .requestId(debugData.getRequestId())
            .inferenceDataHash(debugData.getInferenceDataHash())
            .selectionDuration(debugData.getSelectionDuration())
            .savings(result.getSavedSerialTime())
            .predictionSummary(PredictionSummary.create(
                result.getSelectedTestsByReason(),
                result.getNotSelectedTestsByReason(),
                result.getEstimatedDurations(),
                debugData.getPredictions()
            ))
            .inputChanges(debugData.getChanges())
            .selectionProfile(result.getSelectionProfile().orElse(null))
            .selectionMode(selectionMode)
            .build();
    }

    /**
     * The selected and the left out tests, grouped by reason.
     */
    interface PredictionSummary {

        static PredictionSummary create(
            Map<? extends TestSelection.Reason, Set<TestId>> selectedTests,
            Map<? extends TestSelection.Reason, Set<TestId>> nonSelectedTests,
            Map<TestId, Duration> perTestDurationMap,
            Map<TestId, TestSelection.ModelScoreDetails> perTestDebugData
        ) {
            // Fully qualified because, inside this body, the nested PredictionSummary interface
            // hides the package-level type of the same name. The selected and not-selected maps
            // share the same duration and score lookups.
            return com.torronix.enterprise.testacceleration.client.selection.PredictionSummary.create(
                SelectionSummary.create(selectedTests, perTestDurationMap, perTestDebugData),
                SelectionSummary.create(nonSelectedTests, perTestDurationMap, perTestDebugData)
            );
        }

        List<SelectionSummary> getSelectedTests();

        List<SelectionSummary> getNonSelectedTests();
    }

    /**
     * The test classes of one reason.
     */
    interface SelectionSummary {

        /**
         * Produces one summary per map entry, in the map's iteration order, labelled with the
         * reason's description.
         */
        static List<SelectionSummary> create(
            Map<? extends TestSelection.Reason, Set<TestId>> testsByReason,
            Map<TestId, Duration> perTestDurationMap,
            Map<TestId, TestSelection.ModelScoreDetails> perTestDebugData
        ) {
            // Tests are ordered by their id string, so a.A comes before a.B, and the order within
            // a reason does not depend on the set's iteration order.
            return testsByReason.entrySet().stream()
                .map(e -> com.torronix.enterprise.testacceleration.client.selection.SelectionSummary.of(
                    e.getKey().getDescription(),
                    e.getValue().stream()
                        .sorted(Comparator.comparing(TestId::getValue))
                        .map(t -> {
                            // A test with no score entry gets a null score and null features; a
                            // test missing from the duration map gets a null duration.
                            TestSelection.ModelScoreDetails debugData = perTestDebugData.get(t);
                            return com.torronix.enterprise.testacceleration.client.selection.TestClassSummary.of(
                                t.getLastSegment(),
                                perTestDurationMap.get(t),
                                debugData == null ? null : debugData.getScore(),
                                debugData == null ? null : debugData.getModelFeatures()
                            );
                        })
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
        }

        String getReason();

        List<TestClassSummary> getTestClasses();
    }

    /**
     * One test class: its estimated duration and, in inspection mode, its score.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    interface TestClassSummary {

        String getClassName();

        /**
         * Because of the NON_NULL inclusion, null fields are left out of the JSON entirely.
         */
        @Nullable
        Duration getEstimatedDuration();

        @Nullable
        Float getRelevanceScore();

        @Nullable
        Map<String, Float> getModelFeatures();
    }
}
