package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.scan.plugin.BuildScanExtension;

import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * The deprecated {@code gradleEnterprise} extension; its {@code buildScan} reports each use before forwarding it.
 */
public class DeprecatedGradleEnterpriseExtension {

    private final BuildScanExtension buildScan;

    @Inject
    public DeprecatedGradleEnterpriseExtension(DeprecatedPrefixBuildScanExtension buildScan) {
        this.buildScan = buildScan;
    }

    public BuildScanExtension getBuildScan() {
        return buildScan;
    }

    /**
     * The action gets the injected deprecating wrapper, so every call it makes is reported before
     * being forwarded.
     */
    public void buildScan(Action<? super BuildScanExtension> action) {
        action.execute(buildScan);
    }
}
