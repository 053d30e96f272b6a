/*
 * Result of a test selection request, built by one of three factories matching
 * SelectionResultType. A SELECT_TESTS result maps each selection reason to the tests it selected
 * and each non-selection reason to the tests it left out, with separate maps giving each reason's
 * text, plus the chosen profile and lists of build ids for coverage. The other two kinds carry
 * only their type. Reason ids arrive as JSON object keys, so the nested key deserializers parse
 * them from strings.
 */
package com.torronix.enterprise.build.model;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationContext;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.KeyDeserializer;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.scan.plugin.internal.dep.com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableTestSelectionResult.class)
@JsonDeserialize(as = ImmutableTestSelectionResult.class)
@Value.Immutable
public interface TestSelectionResult {

    SelectionResultType getResultType();

    @JsonDeserialize(keyUsing = SelectedTestIdKeyDeserializer.class)
    Map<SelectedTestId, Set<TestDuration>> getSelectedTests();

    @JsonDeserialize(keyUsing = NotSelectedTestIdKeyDeserializer.class)
    Map<NotSelectedTestId, Set<TestDuration>> getNotSelectedTests();

    @JsonDeserialize(keyUsing = SelectedTestIdKeyDeserializer.class)
    Map<SelectedTestId, String> getSelectionReasonDescriptions();

    @JsonDeserialize(keyUsing = NotSelectedTestIdKeyDeserializer.class)
    Map<NotSelectedTestId, String> getNonSelectionReasonDescriptions();

    /**
     * Null for insufficient-data and processing-lagging results, whose factories never set it.
     */
    @Nullable
    SelectionProfile getSelectionProfile();

    List<List<BuildId>> getBuildIdsForCoverage();

    static TestSelectionResult selectTests(
            Map<SelectedTestId, Set<TestDuration>> selectedTests,
            Map<NotSelectedTestId, Set<TestDuration>> notSelectedTests,
            Map<SelectedTestId, String> selectionReasonDescriptions,
            Map<NotSelectedTestId, String> nonSelectionReasonDescriptions,
            SelectionProfile selectionProfile,
            List<List<BuildId>> buildIdsForCoverage
    ) {
        // Every selected reason needs a description, while extra descriptions are allowed: reason
        // keys 1 and 9 with a description only for 1 fail, and the message names reason 9, the
        // difference of the two key sets.
        Preconditions.checkArgument(selectionReasonDescriptions.keySet().containsAll(selectedTests.keySet()),
                () -> "All selection reasons must be present in the descriptions map, missing: "
                        + Sets.difference(selectedTests.keySet(), selectionReasonDescriptions.keySet()));
        // The same rule for non-selection reasons and their descriptions.
        Preconditions.checkArgument(nonSelectionReasonDescriptions.keySet().containsAll(notSelectedTests.keySet()),
                () -> "All non-selection reasons must be present in the descriptions map, missing: "
                        + Sets.difference(notSelectedTests.keySet(), nonSelectionReasonDescriptions.keySet()));
        return ImmutableTestSelectionResult.builder()
                .resultType(SelectionResultType.SELECT_TESTS)
                .selectedTests(selectedTests)
                .notSelectedTests(notSelectedTests)
                .selectionReasonDescriptions(selectionReasonDescriptions)
                .nonSelectionReasonDescriptions(nonSelectionReasonDescriptions)
                .selectionProfile(selectionProfile)
                .buildIdsForCoverage(buildIdsForCoverage)
                .build();
    }

    /**
     * Only the type is set; the maps and list stay empty and the profile stays null.
     */
    static TestSelectionResult withInsufficientData() {
        return ImmutableTestSelectionResult.builder()
                .resultType(SelectionResultType.INSUFFICIENT_DATA)
                .build();
    }

    static TestSelectionResult withProcessingLagging() {
        return ImmutableTestSelectionResult.builder()
                .resultType(SelectionResultType.PROCESSING_LAGGING)
                .build();
    }

    class SelectedTestIdKeyDeserializer extends KeyDeserializer {

        @Override
        public Object deserializeKey(String key, DeserializationContext ctxt) {
            // JSON object keys are strings, so "9" becomes SelectedTestId 9; a non-numeric key
            // throws NumberFormatException.
            return SelectedTestId.of(Integer.parseInt(key));
        }
    }

    class NotSelectedTestIdKeyDeserializer extends KeyDeserializer {

        @Override
        public Object deserializeKey(String key, DeserializationContext ctxt) {
            // Same parsing, for non-selection reason ids.
            return NotSelectedTestId.of(Integer.parseInt(key));
        }
    }
}
