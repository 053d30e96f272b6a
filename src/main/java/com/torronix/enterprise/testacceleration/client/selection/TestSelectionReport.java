package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@Value.Immutable(builder = true)
@KeepNameAndProperties
@JsonDeserialize(as = ImmutableTestSelectionReport.class)
@JsonPropertyOrder({
    "requestId",
    "inferenceDataHash",
    "selectionDuration",
    "savings",
    "predictionSummary",
    "inputChanges"
})
interface TestSelectionReport {

    String getRequestId();

    String getInferenceDataHash();

    Duration getSelectionDuration();

    Duration getSavings();

    PredictionSummary getPredictionSummary();

    InputChanges getInputChanges();

    PredictiveTestSelectionService.SelectionMode getSelectionMode();

    PredictiveTestSelectionService.SelectionProfile getSelectionProfile();

    static TestSelectionReport fromResult(
        TestSelectionResult result,
        PredictiveTestSelectionService.SelectionMode selectionMode
    ) {
        TestSelectionResult.DebugData debugData = result.getDebugData().orElseThrow(
            () -> new IllegalStateException("Debug data must be available in the debug mode")
        );

        return ImmutableTestSelectionReport.builder()
            .requestId(debugData.getRequestId())
            .inferenceDataHash(debugData.getInferenceDataHash())
            .selectionDuration(debugData.getSelectionDuration())
            .savings(result.getSavings())
            .predictionSummary(PredictionSummary.create(
                result.getSelectedTests(),
                result.getNonSelectedTests(),
                result.getTestDurations(),
                debugData.getSelectionDebugData()
            ))
            .inputChanges(debugData.getInputChanges())
            .selectionProfile(result.getSelectionProfile().orElse(null))
            .selectionMode(selectionMode)
            .build();
    }

    @Value.Immutable
    @JsonDeserialize(as = ImmutablePredictionSummary.class)
    interface PredictionSummary {

        static PredictionSummary create(
            Map<TestSelectionResult.CoverageKind, Set<TestId>> selectedTests,
            Map<TestSelectionResult.NonSelectedReason, Set<TestId>> nonSelectedTests,
            Map<TestId, Duration> perTestDurationMap,
            Map<TestId, TestSelectionResult.SelectionDebugData> perTestDebugData
        ) {
            return ImmutablePredictionSummary.of(
                selectedTests.entrySet().stream()
                    .map(e -> ReasonGroup.create(e.getKey(), e.getValue(), perTestDurationMap, perTestDebugData))
                    .collect(Collectors.toList()),
                nonSelectedTests.entrySet().stream()
                    .map(e -> ReasonGroup.create(e.getKey(), e.getValue(), perTestDurationMap, perTestDebugData))
                    .collect(Collectors.toList())
            );
        }
    }

    @Value.Immutable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonDeserialize(as = ImmutableReportDetails.class)
    public interface ReportDetails {

    }

    @Value.Immutable
    @JsonDeserialize(as = ImmutableReasonGroup.class)
    public interface ReasonGroup {

        static ReasonGroup create(
            TestSelectionResult.SelectionReason reason,
            Set<TestId> tests,
            Map<TestId, Duration> perTestDurationMap,
            Map<TestId, TestSelectionResult.SelectionDebugData> perTestDebugData
        ) {
            return ImmutableReasonGroup.of(
                reason.getDescription(),
                tests.stream()
                    .map(t -> {
                        TestSelectionResult.SelectionDebugData debugData = perTestDebugData.get(t);

                        return ImmutableReportDetails.of(
                            t.getLastSegment(),
                            perTestDurationMap.get(t),
                            debugData == null ? null : debugData.getScore(),
                            debugData == null ? null : debugData.getDetails()
                        );
                    })
                    .collect(Collectors.toList())
            );
        }
    }
}
