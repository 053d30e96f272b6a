/*
 * Verifies that the test selection request and result types come back equal after a round trip
 * through the Smile mapper from ObjectMappers. It also covers the checks these types make when
 * built: default selection options, disjoint candidate and must-run tests, and a description for
 * each selection reason id.
 */
package com.torronix.enterprise.testselection;

import com.torronix.enterprise.api.testselection.serialization.ObjectMappers;
import com.torronix.enterprise.build.model.BuildId;
import com.torronix.enterprise.build.model.ClassNameHash;
import com.torronix.enterprise.build.model.ContentHash;
import com.torronix.enterprise.build.model.DebugSelectionResult;
import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.build.model.ImmutableDebugSelectionResult;
import com.torronix.enterprise.build.model.ImmutableInputDebugData;
import com.torronix.enterprise.build.model.ImmutableSelectionDebugData;
import com.torronix.enterprise.build.model.ImmutableSelectionDebugInfo;
import com.torronix.enterprise.build.model.NotSelectedTestId;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.SelectedTestId;
import com.torronix.enterprise.build.model.SelectionInputs;
import com.torronix.enterprise.build.model.SelectionProfile;
import com.torronix.enterprise.build.model.SelectionResultType;
import com.torronix.enterprise.build.model.TestDuration;
import com.torronix.enterprise.build.model.TestSelectionResult;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SelectionProtocolSerializationTest {

    /**
     * Binary Smile mapper configured by ObjectMappers; each test writes values to bytes and reads
     * them back.
     */
    private final SmileMapper mapper = ObjectMappers.createSmileMapper();

    @Test
    void selectTestsRequestSurvivesSmileRoundTrip() throws Exception {
        // Covers both kinds of file input: a workspace source given by its content bytes and an
        // external dependency given by a content hash.
        TestTargetInputs inputs = ImmutableTestTargetInputs.builder()
            .inputFingerprint(Fingerprint.of(new byte[]{1, 2, 3}))
            .putFileInputs(PathHash.hashOf("src/test/java/FooTest.java"), FileInput.of(InputType.SOURCE, InputLocation.WORKSPACE, "class FooTest".getBytes()))
            .putFileInputs(PathHash.hashOf("libs/junit.jar"), FileInput.of(InputType.DEPENDENCY, InputLocation.EXTERNAL, ContentHash.of(42L)))
            .build();
        // The candidate tests are FooTest and BarTest and the must-run test is MustRunTest, so the
        // two sets do not overlap.
        SelectTestsRequest request = SelectTestsRequest.create("root", ":test",
            inputs,
            new HashSet<>(Arrays.asList(ClassNameHash.hashOf("com.example.FooTest"), ClassNameHash.hashOf("com.example.BarTest"))),
            Collections.singleton(ClassNameHash.hashOf("com.example.MustRunTest")),
            Duration.ofSeconds(7),
            SelectionOptions.create(false, SelectionOptions.Mode.REMAINING_TESTS, SelectionProfile.FAST, true));

        SelectTestsRequest read = mapper.readValue(mapper.writeValueAsBytes(request), SelectTestsRequest.class);

        assertEquals(request, read);
        // Also checks the mode that was read back, beyond equality of the whole request.
        assertEquals(SelectionOptions.Mode.REMAINING_TESTS, read.getSelectionOptions().getMode());
    }

    @Test
    void requestDefaultsOptionsAndRefusesOverlappingCandidateAndMustRunTests() throws Exception {
        TestTargetInputs inputs = ImmutableTestTargetInputs.builder().inputFingerprint(Fingerprint.of(new byte[]{9})).build();
        // Built without selection options, so the defaults apply.
        SelectTestsRequest request = ImmutableSelectTestsRequest.builder().projectCoordinates("root").targetPath(":test")
            .testTargetInputs(inputs).timeout(Duration.ofSeconds(1)).build();
        // The defaults are that flaky tests are always selected and the mode is RELEVANT_TESTS.
        assertTrue(request.getSelectionOptions().getAlwaysSelectFlakyTests());
        assertEquals(SelectionOptions.Mode.RELEVANT_TESTS, request.getSelectionOptions().getMode());

        Set<ClassNameHash> same = Collections.singleton(ClassNameHash.hashOf("com.example.FooTest"));
        // Putting the same class in both sets is refused when the request is created.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> SelectTestsRequest.create("root", ":test", inputs, same, same, Duration.ofSeconds(1), SelectionOptions.createDefault()));
        assertEquals("Candidate and must run tests must not overlap", e.getMessage());
    }

    @Test
    void selectionResultWithDebugDataSurvivesSmileRoundTrip() throws Exception {
        TestDuration foo = TestDuration.of(ClassNameHash.hashOf("com.example.FooTest"), Duration.ofMillis(1500));
        TestDuration bar = TestDuration.of(ClassNameHash.hashOf("com.example.BarTest"), Duration.ofMillis(20));
        // Selected id 9 maps to FooTest and not-selected id 3 maps to BarTest, each with a
        // description keyed by the same id, followed by a profile and a list of build id lists.
        TestSelectionResult result = TestSelectionResult.selectTests(
            Collections.singletonMap(SelectedTestId.of(9), Collections.singleton(foo)),
            Collections.singletonMap(NotSelectedTestId.of(3), Collections.singleton(bar)),
            Collections.singletonMap(SelectedTestId.of(9), "Met must-run criteria"),
            Collections.singletonMap(NotSelectedTestId.of(3), "Unaffected by changes"),
            SelectionProfile.STANDARD,
            Collections.singletonList(Collections.singletonList(BuildId.of("build-1"))));
        // Wraps the result with debug info: model feature names, debug data for FooTest, empty
        // file set diffs and one affected workspace input.
        DebugSelectionResult debug = ImmutableDebugSelectionResult.of(result, ImmutableSelectionDebugInfo.of("req-1", "hash", Duration.ofMillis(30),
            Arrays.asList("age", "churn"),
            Collections.singletonMap(foo.getClassNameHash(), ImmutableSelectionDebugData.builder().relevanceScore(0.5f).modelFeatures(1f, 2f).build()),
            ImmutableInputDebugData.builder().sourcesDiff(SelectionInputs.FileSetDiff.EMPTY).dependenciesDiff(SelectionInputs.FileSetDiff.EMPTY)
                .configsDiff(SelectionInputs.FileSetDiff.EMPTY).resourcesDiff(SelectionInputs.FileSetDiff.EMPTY)
                .addAffectedWorkspaceInputs(PathHash.hashOf("src")).build()));

        // The plain result is round-tripped on its own as well as inside the debug wrapper.
        assertEquals(result, mapper.readValue(mapper.writeValueAsBytes(result), TestSelectionResult.class));
        DebugSelectionResult read = mapper.readValue(mapper.writeValueAsBytes(debug), DebugSelectionResult.class);
        assertEquals(debug, read);
        Map<NotSelectedTestId, Set<TestDuration>> notSelected = read.getNotSelectedTests();
        // Looking up NotSelectedTestId 3 in the map that was read back shows its keys return as
        // that type, equal to the ones written.
        assertEquals(Collections.singleton(bar), notSelected.get(NotSelectedTestId.of(3)));
    }

    @Test
    void selectionResultNeedsADescriptionForEveryReason() {
        // Selected id 9 has no entry in the empty description map, so selectTests refuses it.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> TestSelectionResult.selectTests(
            Collections.singletonMap(SelectedTestId.of(9), Collections.emptySet()),
            Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(), SelectionProfile.FAST, Collections.emptyList()));
        // The message ends by listing the ids that lack a description.
        assertTrue(e.getMessage().endsWith("missing: [SelectionReasonId{id=9}]"));
        // withInsufficientData takes no arguments and yields the INSUFFICIENT_DATA result type.
        assertEquals(SelectionResultType.INSUFFICIENT_DATA, TestSelectionResult.withInsufficientData().getResultType());
    }
}
