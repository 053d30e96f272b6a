/*
 * Holds the per-request switches for predictive test selection, from whether it runs at all to how
 * the server is asked and whether coverage of skipped tests is merged. TestSelectionStep reads
 * them to build the server call and its finished event. Suppliers put off reading the test inputs
 * and two boolean settings until a caller asks.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionMode;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The predictive test selection settings of a request, with the discovery results cache.
 */
public interface PredictiveTestSelectionConfig {

    static PredictiveTestSelectionConfig create(boolean isEnabled, BuildToolType buildToolType, Optional<Duration> requestTimeout, Supplier<Optional<TestTargetInputs>> testTargetInputsSupplier,
                                                Optional<ConfigurationFailure> configurationFailure, BooleanSupplier isBuildScanPublicationEnabled, BooleanSupplier isCaptureTargetInputFiles,
                                                boolean isMustRunAllTests, boolean isDebugMode, boolean alwaysSelectFlakyTests, SelectionMode selectionMode,
                                                Optional<SelectionProfile> selectionProfile, Optional<Path> discoveryResultsCacheDirectory,
                                                Optional<Integer> discoveryResultsCacheMaxEntriesCount, boolean mergeCodeCoverage) {
        // All fifteen values pass straight through in declaration order, so the parameter order
        // here must match the factory's.
        return ImmutablePredictiveTestSelectionConfig.of(isEnabled, buildToolType, requestTimeout, testTargetInputsSupplier, configurationFailure, isBuildScanPublicationEnabled,
            isCaptureTargetInputFiles, isMustRunAllTests, isDebugMode, alwaysSelectFlakyTests, selectionMode, selectionProfile, discoveryResultsCacheDirectory,
            discoveryResultsCacheMaxEntriesCount, mergeCodeCoverage);
    }

    /**
     * Selection off; no discovery results are cached.
     */
    static PredictiveTestSelectionConfig disabled(BuildToolType buildToolType) {
        // Every other value is a neutral default: no timeout, no inputs, no configuration failure,
        // both suppliers false and RELEVANT_TESTS mode.
        return create(false, buildToolType, Optional.empty(), Optional::empty, Optional.empty(), () -> false, () -> false, false, false, false, SelectionMode.RELEVANT_TESTS,
            Optional.empty(), Optional.empty(), Optional.empty(), false);
    }

    boolean isEnabled();

    BuildToolType getBuildToolType();

    /**
     * Passed unchanged to the selection call.
     */
    Optional<Duration> getRequestTimeout();

    /**
     * An empty result makes TestSelectionStep record a failure instead of a selection, so all
     * tests run.
     */
    Supplier<Optional<TestTargetInputs>> getTestTargetInputsSupplier();

    /**
     * Why selection cannot run for the task; all tests run then.
     */
    Optional<ConfigurationFailure> getConfigurationFailure();

    BooleanSupplier getBuildScanPublicationEnabled();

    BooleanSupplier getCaptureTargetInputFiles();

    boolean isMustRunAllTests();

    /**
     * Passed both to the server call and to the selection finished event.
     */
    boolean isDebugMode();

    boolean isAlwaysSelectFlakyTests();

    /**
     * Also reported in the selection finished event.
     */
    SelectionMode getSelectionMode();

    Optional<SelectionProfile> getSelectionProfile();

    Optional<Path> getDiscoveryResultsCacheDirectory();

    Optional<Integer> getDiscoveryResultsCacheMaxEntriesCount();

    /**
     * Has effect only if the request also names a JaCoCo destination file.
     */
    boolean isMergeCodeCoverage();
}
