/*
 * Holds the five Boolean switches for what a build scan captures, each as a separate property
 * created through ProviderApi. The constructor gives none of them a value or convention, so any
 * value comes from code that sets these properties later, and each getter returns the same
 * property instance on every call, so changes made through it are kept.
 */
package com.torronix.develocity.agent.gradle.internal.scan;

import org.gradle.api.provider.Property;

class CaptureConfigurationImpl implements BuildScanCaptureConfigurationInternal {

    private final Property<Boolean> fileFingerprints;
    private final Property<Boolean> buildLogging;
    private final Property<Boolean> testLogging;
    private final Property<Boolean> artifactTransforms;
    private final Property<Boolean> resourceUsage;

    CaptureConfigurationImpl(com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi) {
        fileFingerprints = providerApi.property(Boolean.class);
        buildLogging = providerApi.property(Boolean.class);
        testLogging = providerApi.property(Boolean.class);
        artifactTransforms = providerApi.property(Boolean.class);
        resourceUsage = providerApi.property(Boolean.class);
    }

    @Override
    public Property<Boolean> getFileFingerprints() {
        return fileFingerprints;
    }

    @Override
    public Property<Boolean> getBuildLogging() {
        return buildLogging;
    }

    @Override
    public Property<Boolean> getTestLogging() {
        return testLogging;
    }

    @Override
    public Property<Boolean> getArtifactTransforms() {
        return artifactTransforms;
    }

    @Override
    public Property<Boolean> getResourceUsage() {
        return resourceUsage;
    }

}
