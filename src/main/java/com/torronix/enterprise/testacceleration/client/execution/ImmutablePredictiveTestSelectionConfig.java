package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.selection.ConfigurationFailure;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionMode;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile;
import com.torronix.enterprise.version.buildagent.BuildToolType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(
        from = "PredictiveTestSelectionConfig",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressFBWarnings
final class ImmutablePredictiveTestSelectionConfig implements PredictiveTestSelectionConfig {
    private final boolean enabled;
    private final BuildToolType buildToolType;
    @Nullable
    private final Duration requestTimeout;
    private final Supplier<Optional<TestTargetInputs>> testTargetInputsSupplier;
    @Nullable
    private final ConfigurationFailure configurationFailure;
    private final BooleanSupplier buildScanPublicationEnabled;
    private final BooleanSupplier captureTargetInputFiles;
    private final boolean mustRunAllTests;
    private final boolean debugMode;
    private final boolean alwaysSelectFlakyTests;
    private final SelectionMode selectionMode;
    @Nullable
    private final SelectionProfile selectionProfile;
    @Nullable
    private final Path discoveryResultsCacheDirectory;
    @Nullable
    private final Integer discoveryResultsCacheMaxEntriesCount;
    private final boolean mergeCodeCoverage;

    private ImmutablePredictiveTestSelectionConfig() {
        this.enabled = false;
        this.buildToolType = null;
        this.requestTimeout = null;
        this.testTargetInputsSupplier = null;
        this.configurationFailure = null;
        this.buildScanPublicationEnabled = null;
        this.captureTargetInputFiles = null;
        this.mustRunAllTests = false;
        this.debugMode = false;
        this.alwaysSelectFlakyTests = false;
        this.selectionMode = null;
        this.selectionProfile = null;
        this.discoveryResultsCacheDirectory = null;
        this.discoveryResultsCacheMaxEntriesCount = null;
        this.mergeCodeCoverage = false;
    }

    private ImmutablePredictiveTestSelectionConfig(boolean isEnabled, BuildToolType buildToolType, Optional<? extends Duration> requestTimeout, Supplier<Optional<TestTargetInputs>> testTargetInputsSupplier, Optional<? extends ConfigurationFailure> configurationFailure, BooleanSupplier isBuildScanPublicationEnabled, BooleanSupplier isCaptureTargetInputFiles, boolean isMustRunAllTests, boolean isDebugMode, boolean alwaysSelectFlakyTests, SelectionMode selectionMode, Optional<? extends SelectionProfile> selectionProfile, Optional<? extends Path> discoveryResultsCacheDirectory, Optional<Integer> discoveryResultsCacheMaxEntriesCount, boolean mergeCodeCoverage) {
        this.enabled = isEnabled;
        this.buildToolType = Objects.requireNonNull(buildToolType, "buildToolType");
        this.requestTimeout = requestTimeout.orElse(null);
        this.testTargetInputsSupplier = Objects.requireNonNull(testTargetInputsSupplier, "testTargetInputsSupplier");
        this.configurationFailure = configurationFailure.orElse(null);
        this.buildScanPublicationEnabled = Objects.requireNonNull(isBuildScanPublicationEnabled, "isBuildScanPublicationEnabled");
        this.captureTargetInputFiles = Objects.requireNonNull(isCaptureTargetInputFiles, "isCaptureTargetInputFiles");
        this.mustRunAllTests = isMustRunAllTests;
        this.debugMode = isDebugMode;
        this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
        this.selectionMode = Objects.requireNonNull(selectionMode, "selectionMode");
        this.selectionProfile = selectionProfile.orElse(null);
        this.discoveryResultsCacheDirectory = discoveryResultsCacheDirectory.orElse(null);
        this.discoveryResultsCacheMaxEntriesCount = discoveryResultsCacheMaxEntriesCount.orElse(null);
        this.mergeCodeCoverage = mergeCodeCoverage;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public BuildToolType getBuildToolType() {
        return this.buildToolType;
    }

    @Override
    public Optional<Duration> getRequestTimeout() {
        return Optional.ofNullable(this.requestTimeout);
    }

    @Override
    public Supplier<Optional<TestTargetInputs>> getTestTargetInputsSupplier() {
        return this.testTargetInputsSupplier;
    }

    @Override
    public Optional<ConfigurationFailure> getConfigurationFailure() {
        return Optional.ofNullable(this.configurationFailure);
    }

    @Override
    public BooleanSupplier getBuildScanPublicationEnabled() {
        return this.buildScanPublicationEnabled;
    }

    @Override
    public BooleanSupplier getCaptureTargetInputFiles() {
        return this.captureTargetInputFiles;
    }

    @Override
    public boolean isMustRunAllTests() {
        return this.mustRunAllTests;
    }

    @Override
    public boolean isDebugMode() {
        return this.debugMode;
    }

    @Override
    public boolean isAlwaysSelectFlakyTests() {
        return this.alwaysSelectFlakyTests;
    }

    @Override
    public SelectionMode getSelectionMode() {
        return this.selectionMode;
    }

    @Override
    public Optional<SelectionProfile> getSelectionProfile() {
        return Optional.ofNullable(this.selectionProfile);
    }

    @Override
    public Optional<Path> getDiscoveryResultsCacheDirectory() {
        return Optional.ofNullable(this.discoveryResultsCacheDirectory);
    }

    @Override
    public Optional<Integer> getDiscoveryResultsCacheMaxEntriesCount() {
        return Optional.ofNullable(this.discoveryResultsCacheMaxEntriesCount);
    }

    @Override
    public boolean isMergeCodeCoverage() {
        return this.mergeCodeCoverage;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        } else {
            return another instanceof ImmutablePredictiveTestSelectionConfig && this.isEqualTo(0, (ImmutablePredictiveTestSelectionConfig)another);
        }
    }

    private boolean isEqualTo(int __excludeHashCode, ImmutablePredictiveTestSelectionConfig another) {
        return this.enabled == another.enabled && this.buildToolType.equals(another.buildToolType) && Objects.equals(this.requestTimeout, another.requestTimeout) && this.testTargetInputsSupplier.equals(another.testTargetInputsSupplier) && Objects.equals(this.configurationFailure, another.configurationFailure) && this.buildScanPublicationEnabled.equals(another.buildScanPublicationEnabled) && this.captureTargetInputFiles.equals(another.captureTargetInputFiles) && this.mustRunAllTests == another.mustRunAllTests && this.debugMode == another.debugMode && this.alwaysSelectFlakyTests == another.alwaysSelectFlakyTests && this.selectionMode.equals(another.selectionMode) && Objects.equals(this.selectionProfile, another.selectionProfile) && Objects.equals(this.discoveryResultsCacheDirectory, another.discoveryResultsCacheDirectory) && Objects.equals(this.discoveryResultsCacheMaxEntriesCount, another.discoveryResultsCacheMaxEntriesCount) && this.mergeCodeCoverage == another.mergeCodeCoverage;
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Boolean.hashCode(this.enabled);
        h += (h << 5) + this.buildToolType.hashCode();
        h += (h << 5) + Objects.hashCode(this.requestTimeout);
        h += (h << 5) + this.testTargetInputsSupplier.hashCode();
        h += (h << 5) + Objects.hashCode(this.configurationFailure);
        h += (h << 5) + this.buildScanPublicationEnabled.hashCode();
        h += (h << 5) + this.captureTargetInputFiles.hashCode();
        h += (h << 5) + Boolean.hashCode(this.mustRunAllTests);
        h += (h << 5) + Boolean.hashCode(this.debugMode);
        h += (h << 5) + Boolean.hashCode(this.alwaysSelectFlakyTests);
        h += (h << 5) + this.selectionMode.hashCode();
        h += (h << 5) + Objects.hashCode(this.selectionProfile);
        h += (h << 5) + Objects.hashCode(this.discoveryResultsCacheDirectory);
        h += (h << 5) + Objects.hashCode(this.discoveryResultsCacheMaxEntriesCount);
        h += (h << 5) + Boolean.hashCode(this.mergeCodeCoverage);
        return h;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PredictiveTestSelectionConfig");
        builder.append("{");
        builder.append("isEnabled=").append(this.enabled);
        builder.append(", ");
        builder.append("buildToolType=").append(this.buildToolType);
        if (this.requestTimeout != null) {
            builder.append(", ");
            builder.append("requestTimeout=").append(this.requestTimeout);
        }

        builder.append(", ");
        builder.append("testTargetInputsSupplier=").append(this.testTargetInputsSupplier);
        if (this.configurationFailure != null) {
            builder.append(", ");
            builder.append("configurationFailure=").append(this.configurationFailure);
        }

        builder.append(", ");
        builder.append("isBuildScanPublicationEnabled=").append(this.buildScanPublicationEnabled);
        builder.append(", ");
        builder.append("isCaptureTargetInputFiles=").append(this.captureTargetInputFiles);
        builder.append(", ");
        builder.append("isMustRunAllTests=").append(this.mustRunAllTests);
        builder.append(", ");
        builder.append("isDebugMode=").append(this.debugMode);
        builder.append(", ");
        builder.append("alwaysSelectFlakyTests=").append(this.alwaysSelectFlakyTests);
        builder.append(", ");
        builder.append("selectionMode=").append(this.selectionMode);
        if (this.selectionProfile != null) {
            builder.append(", ");
            builder.append("selectionProfile=").append(this.selectionProfile);
        }

        if (this.discoveryResultsCacheDirectory != null) {
            builder.append(", ");
            builder.append("discoveryResultsCacheDirectory=").append(this.discoveryResultsCacheDirectory);
        }

        if (this.discoveryResultsCacheMaxEntriesCount != null) {
            builder.append(", ");
            builder.append("discoveryResultsCacheMaxEntriesCount=").append(this.discoveryResultsCacheMaxEntriesCount);
        }

        builder.append(", ");
        builder.append("mergeCodeCoverage=").append(this.mergeCodeCoverage);
        return builder.append("}").toString();
    }

    public static PredictiveTestSelectionConfig of(boolean isEnabled, BuildToolType buildToolType, Optional<? extends Duration> requestTimeout, Supplier<Optional<TestTargetInputs>> testTargetInputsSupplier, Optional<? extends ConfigurationFailure> configurationFailure, BooleanSupplier isBuildScanPublicationEnabled, BooleanSupplier isCaptureTargetInputFiles, boolean isMustRunAllTests, boolean isDebugMode, boolean alwaysSelectFlakyTests, SelectionMode selectionMode, Optional<? extends SelectionProfile> selectionProfile, Optional<? extends Path> discoveryResultsCacheDirectory, Optional<Integer> discoveryResultsCacheMaxEntriesCount, boolean mergeCodeCoverage) {
        return new ImmutablePredictiveTestSelectionConfig(isEnabled, buildToolType, requestTimeout, testTargetInputsSupplier, configurationFailure, isBuildScanPublicationEnabled, isCaptureTargetInputFiles, isMustRunAllTests, isDebugMode, alwaysSelectFlakyTests, selectionMode, selectionProfile, discoveryResultsCacheDirectory, discoveryResultsCacheMaxEntriesCount, mergeCodeCoverage);
    }
}
