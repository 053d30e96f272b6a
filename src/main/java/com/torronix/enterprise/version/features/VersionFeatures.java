package com.torronix.enterprise.version.features;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

/**
 * The first Gradle versions whose API has what the capture code reads; with an older Gradle it
 * reads less or reads it another way.
 */
public final class VersionFeatures {

    /**
     * {@code DeprecatedUsageProgressDetails.getDocumentationUrl()}.
     */
    public static final BuildAgentVersion DEPRECATION_DOCUMENTATION_URL = BuildAgentVersion.of("6.2");
    /**
     * {@code ResolvedComponentResult.getVariants()}: a component's identity names its selected variant.
     */
    public static final BuildAgentVersion VARIANT_ID_LOOKUP_SUPPORTED = BuildAgentVersion.of("5.6");
    /**
     * {@code ComponentSelector.getAttributes()} and {@code getRequestedCapabilities()}.
     */
    public static final BuildAgentVersion DEPENDENCY_CONVERTER_SUPPORTED = BuildAgentVersion.of("6.0");
    /**
     * Component identities keyed by what identifies them rather than by Gradle's identifier objects.
     */
    public static final BuildAgentVersion KEYED_COMPONENT_STORE_SUPPORTED = BuildAgentVersion.of("5.6");
    /**
     * {@code BuildIdentifier.getBuildPath()}.
     */
    public static final BuildAgentVersion BUILD_IDENTIFIER_BUILD_PATH = BuildAgentVersion.of("8.2");
    /**
     * The task id of {@code ExecuteTaskBuildOperationType.Details}, which imported tests are recorded under.
     */
    public static final BuildAgentVersion JUNIT_XML_IMPORT = BuildAgentVersion.of("6.0");
    /**
     * {@code TaskIdentity.getBuildPath()} and {@code getTaskPath()}.
     */
    public static final BuildAgentVersion TASK_IDENTITY_BUILD_PATH = BuildAgentVersion.of("8.1");
    /**
     * TaskIdentity.getTaskPath(), first in the same Gradle version as getBuildPath(); a check that
     * needs the task path reads this constant rather than the build path one.
     */
    public static final BuildAgentVersion TASK_IDENTITY_TASK_PATH = BuildAgentVersion.of("8.1");
    /**
     * {@code TestDescriptor.getDisplayName()}.
     */
    public static final BuildAgentVersion TEST_DESCRIPTOR_DISPLAY_NAME = BuildAgentVersion.of("4.10.3");

    /**
     * Holds constants only, so it is never instantiated.
     */
    private VersionFeatures() {
    }
}
