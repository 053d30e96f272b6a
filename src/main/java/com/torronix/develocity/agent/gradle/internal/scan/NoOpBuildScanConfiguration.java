package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.scan.BuildResult;
import com.torronix.develocity.agent.gradle.scan.BuildScanCaptureConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildScanDataObfuscationConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildScanPublishingConfiguration;
import com.torronix.develocity.agent.gradle.scan.PublishedBuildScan;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.specs.Spec;

public class NoOpBuildScanConfiguration implements BuildScanConfigurationInternal {

    private final BuildScanPublishingConfiguration publishing;
    private final BuildScanDataObfuscationConfiguration obfuscation;
    private final BuildScanLazyConfiguration lazyConfiguration;
    private final DefaultDualPublishConfiguration dualPublish;

    @Inject
    public NoOpBuildScanConfiguration(com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi) {
        this.publishing = providerApi.newInstance(NoOpPublishingConfiguration.class);
        this.obfuscation = providerApi.newInstance(NoOpDataObfuscationConfiguration.class);
        // Created here rather than taken from shared state, so values assigned through the getters
        // stay inside this object.
        this.lazyConfiguration = BuildScanLazyConfiguration.create(providerApi, com.torronix.scan.agent.http.Headers.empty());
        // The dual-publish wrapper gets the same lazy dual-publish configuration twice: once
        // directly and once through NoOpDualPublishConfiguration, whose inherit-conditions
        // property therefore points at the same object.
        this.dualPublish = providerApi.newInstance(DefaultDualPublishConfiguration.class, lazyConfiguration.getDualPublish(), providerApi.newInstance(NoOpDualPublishConfiguration.class, lazyConfiguration.getDualPublish()));
    }

    @Override
    public Property<String> getTermsOfUseUrl() {
        return lazyConfiguration.getTermsOfUseUrl();
    }

    @Override
    public Property<String> getTermsOfUseAgree() {
        return lazyConfiguration.getTermsOfUseAgree();
    }

    @Override
    public Property<Boolean> getUploadInBackground() {
        return lazyConfiguration.getUploadInBackground();
    }

    @Override
    public Property<Boolean> getDevelocityPluginApplied() {
        return lazyConfiguration.getDevelocityPluginApplied();
    }

    /**
     * Background actions are discarded without being run.
     */
    @Override
    public void backgroundInternal(Runnable action) {
    }

    /**
     * Tags, values and links are dropped; nothing is emitted.
     */
    @Override
    public void tag(String tag) {
    }

    @Override
    public void value(String name, String value) {
    }

    @Override
    public void link(String name, String url) {
    }

    @Override
    public void buildFinished(Action<? super BuildResult> action) {
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
    }

    @Override
    public BuildScanPublishingConfiguration getPublishing() {
        return publishing;
    }

    @Override
    public void publishing(Action<? super BuildScanPublishingConfiguration> action) {
        // Configuring methods run the action immediately so script blocks still execute, only
        // against objects that ignore what they are given.
        action.execute(getPublishing());
    }

    @Override
    public BuildScanDataObfuscationConfiguration getObfuscation() {
        return obfuscation;
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscationConfiguration> action) {
        action.execute(getObfuscation());
    }

    @Override
    public BuildScanCaptureConfigurationInternal getCapture() {
        return lazyConfiguration.getCapture();
    }

    @Override
    public void capture(Action<? super BuildScanCaptureConfiguration> action) {
        action.execute(getCapture());
    }

    /**
     * Error listeners of both kinds are ignored and never called.
     */
    @Override
    public void onErrorInternal(Action<BuildScanError> action) {
    }

    @Override
    public void onError(Action<String> action) {
    }

    @Override
    public DualPublishConfiguration getDualPublish() {
        return dualPublish;
    }

    @Override
    public void dualPublish(Action<? super DualPublishConfiguration> action) {
        action.execute(getDualPublish());
    }

    /**
     * Accepts a publish condition and ignores it, so the Spec is never evaluated.
     */
    public static class NoOpPublishingConfiguration implements BuildScanPublishingConfiguration {

        @Inject
        public NoOpPublishingConfiguration() {
        }

        @Override
        public void onlyIf(Spec<? super PublishingContext> predicate) {
        }

    }

    /**
     * Ignores conditions through its parent but keeps a real inheritPrimaryPublishingConditions
     * property from the injected lazy configuration, so that setting can still be read and set.
     */
    public static class NoOpDualPublishConfiguration extends NoOpPublishingConfiguration implements BuildScanConfigurationWithHiddenFeatures.DualPublishBuildScanPublishingConfiguration {

        private final DualPublishLazyConfiguration lazyConfiguration;

        @Inject
        public NoOpDualPublishConfiguration(DualPublishLazyConfiguration lazyConfiguration) {
            this.lazyConfiguration = lazyConfiguration;
        }

        @Override
        public Property<Boolean> getInheritPrimaryConditions() {
            return lazyConfiguration.getInheritPrimaryPublishingConditions();
        }

    }

    public static class NoOpDataObfuscationConfiguration
        implements BuildScanDataObfuscationConfiguration {

        @Inject
        public NoOpDataObfuscationConfiguration() {
        }

        @Override
        public void username(Function<? super String, ? extends String> obfuscator) {
        }

        @Override
        public void hostname(Function<? super String, ? extends String> obfuscator) {
        }

        @Override
        public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator) {
        }

        @Override
        public void externalProcessName(Function<? super String, ? extends String> obfuscator) {
        }
    }

}
