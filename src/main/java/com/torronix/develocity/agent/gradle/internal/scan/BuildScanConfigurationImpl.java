package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.scan.BuildResult;
import com.torronix.develocity.agent.gradle.scan.BuildScanCaptureConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildScanDataObfuscationConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildScanPublishingConfiguration;
import com.torronix.develocity.agent.gradle.scan.PublishedBuildScan;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;
import org.gradle.api.specs.Spec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildScanConfigurationImpl extends StateAwareApiObject implements BuildScanConfigurationInternal {

    private static final Logger logger = LoggerFactory.getLogger(BuildScanConfigurationImpl.class);
    /**
     * Handler passed to the background executor with each submitted action; it logs any throwable
     * it receives at error level with the message below.
     */
    private static final Consumer<Throwable> backgroundErrorHandler =
        new Consumer<Throwable>() {
            public void logFailure(Throwable throwable) {
                logger.error("Build scan background action failed.", throwable);
            }

            @Override
            public void accept(Throwable throwable) {
                logFailure(throwable);
            }
        };

    /**
     * Created once in the constructor and returned by both the getter and the configuring method,
     * so every caller works on the same instance.
     */
    private final BuildScanPublishingConfiguration publishing;
    private final BuildScanDataObfuscationConfiguration obfuscation;
    private final BuildScanConfigurationWithHiddenFeatures.DualPublishConfiguration dualPublish;

    @Inject
    public BuildScanConfigurationImpl(StateAccess stateAccess, com.torronix.develocity.agent.gradle.internal.provider.ProviderApi providerApi) {
        super(stateAccess);
        publishing = providerApi.newInstance(
            PublishingConfigurationImpl.class,
            stateAccess
        );
        obfuscation = providerApi.newInstance(
            DataObfuscationConfigurationImpl.class,
            stateAccess
        );
        // Couples the dual-publish part of the lazy configuration with a gated
        // DualPublishConfigurationImpl built on the same StateAccess.
        dualPublish = providerApi.newInstance(
            DefaultDualPublishConfiguration.class, configurationState().lazyConfiguration.getDualPublish(),
            providerApi.newInstance(DualPublishConfigurationImpl.class, stateAccess)
        );
    }

    /**
     * Property getters are not gated by isCallAllowed; each call reads configurationState() again,
     * so the result reflects whatever lazy configuration the state holds at that moment.
     */
    @Override
    public Property<String> getTermsOfUseUrl() {
        return configurationState().lazyConfiguration.getTermsOfUseUrl();
    }

    @Override
    public Property<String> getTermsOfUseAgree() {
        return configurationState().lazyConfiguration.getTermsOfUseAgree();
    }

    @Override
    public Property<Boolean> getUploadInBackground() {
        return configurationState().lazyConfiguration.getUploadInBackground();
    }

    @Override
    public Property<Boolean> getDevelocityPluginApplied() {
        return configurationState().lazyConfiguration.getDevelocityPluginApplied();
    }

    @Override
    public void backgroundInternal(Runnable action) {
        // When isCallAllowed refuses the call nothing is submitted and the action never runs;
        // allowed actions go to the background executor together with the logging handler.
        if (isCallAllowed("buildScan.background()")) {
            runtimeState().hooks.backgroundExecutor().submit(action, backgroundErrorHandler);
        }
    }

    @Override
    public void tag(String tag) {
        if (isCallAllowed("buildScan.tag()")) {
            // Tag, value and link share this shape: the event is emitted under the current session
            // id's value, tying the custom data to that session. For example tag("CI") emits one
            // tag event carrying "CI".
            com.torronix.scan.plugin.internal.session.id.SessionId sessionId = runtimeState().sessionId;
            runtimeState().hooks
                .eventEmitter()
                .emit(sessionId.value(), com.torronix.scan.plugin.internal.events.custom.CustomDataEvents.tag(tag));
        }
    }

    @Override
    public void value(String name, String value) {
        if (isCallAllowed("buildScan.value()")) {
            com.torronix.scan.plugin.internal.session.id.SessionId sessionId = runtimeState().sessionId;
            runtimeState().hooks
                .eventEmitter()
                .emit(sessionId.value(), com.torronix.scan.plugin.internal.events.custom.CustomDataEvents.value(name, value));
        }
    }

    @Override
    public void link(String name, String url) {
        if (isCallAllowed("buildScan.link()")) {
            com.torronix.scan.plugin.internal.session.id.SessionId sessionId = runtimeState().sessionId;
            runtimeState().hooks
                .eventEmitter()
                .emit(sessionId.value(), com.torronix.scan.plugin.internal.events.custom.CustomDataEvents.link(name, url));
        }
    }

    @Override
    public void buildFinished(final Action<? super BuildResult> action) {
        if (isCallAllowed("buildScan.buildFinished()")) {
            // The hooks list holds Consumers, so the Gradle Action is wrapped in one that forwards
            // the BuildResult unchanged.
            runtimeState().hooks
                .buildFinishedListeners()
                .add(
                    new Consumer<BuildResult>() {
                        @Override
                        public void accept(BuildResult buildResult) {
                            action.execute(buildResult);
                        }
                    }
                );
        }
    }

    @Override
    public void buildScanPublished(final Action<? super PublishedBuildScan> action) {
        if (isCallAllowed("buildScan.buildScanPublished()")) {
            final Consumer<PublishedBuildScan> consumer = new Consumer<PublishedBuildScan>() {
                @Override
                public void accept(PublishedBuildScan publishedBuildScan) {
                    action.execute(publishedBuildScan);
                }
            };
            // The same consumer goes on both the primary and the dual-publish listener lists, so
            // one callback receives published scans reported through either list.
            runtimeState().hooks.buildScanPublishedListeners().add(consumer);
            runtimeState().hooks.dualBuildScanPublishedListeners().add(consumer);
        }
    }

    @Override
    public BuildScanPublishingConfiguration getPublishing() {
        return publishing;
    }

    @Override
    public void publishing(Action<? super BuildScanPublishingConfiguration> action) {
        // Configuring blocks run synchronously against the shared publishing instance, and only if
        // the call is allowed; otherwise the action is never executed.
        if (isCallAllowed("buildScan.publishing()")) {
            action.execute(getPublishing());
        }
    }

    @Override
    public BuildScanDataObfuscationConfiguration getObfuscation() {
        return obfuscation;
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscationConfiguration> action) {
        if (isCallAllowed("buildScan.obfuscation()")) {
            action.execute(getObfuscation());
        }
    }

    @Override
    public BuildScanCaptureConfigurationInternal getCapture() {
        // Capture settings are not held in a field; each call returns the capture object of the
        // current lazy configuration.
        return configurationState().lazyConfiguration.getCapture();
    }

    @Override
    public void capture(Action<? super BuildScanCaptureConfiguration> action) {
        if (isCallAllowed("buildScan.capture()")) {
            action.execute(getCapture());
        }
    }

    @Override
    public void onError(final Action<String> action) {
        if (isCallAllowed("buildScan.onError()")) {
            // These listeners receive a message string, while onErrorInternal below registers on a
            // separate list that receives BuildScanError objects.
            runtimeState().hooks
                .errorListeners()
                .add(
                    new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            action.execute(s);
                        }
                    }
                );
        }
    }

    @Override
    public void onErrorInternal(final Action<BuildScanError> action) {
        if (isCallAllowed("buildScan.onErrorInternal()")) {
            runtimeState().hooks
                .internalErrorListeners()
                .add(
                    new Consumer<BuildScanError>() {
                        @Override
                        public void accept(BuildScanError error) {
                            action.execute(error);
                        }
                    }
                );
        }
    }

    @Override
    public DualPublishConfiguration getDualPublish() {
        return dualPublish;
    }

    @Override
    public void dualPublish(Action<? super DualPublishConfiguration> action) {
        if (isCallAllowed("buildScan.dualPublish()")) {
            action.execute(getDualPublish());
        }
    }

    /**
     * Records publish conditions as Functions in the hooks' publishingConditions list; the Spec is
     * evaluated each time the stored Function is applied to a PublishingContext.
     */
    public static class PublishingConfigurationImpl extends StateAwareApiObject implements BuildScanPublishingConfiguration {

        @Inject
        public PublishingConfigurationImpl(StateAccess stateAccess) {
            super(stateAccess);
        }

        @Override
        public void onlyIf(final Spec<? super PublishingContext> predicate) {
            if (isCallAllowed("buildScan.publishing.onlyIf()")) {
                runtimeState().hooks
                    .publishingConditions()
                    .add(
                        new Function<PublishingContext, Boolean>() {
                            @Override
                            public Boolean apply(PublishingContext context) {
                                return predicate.isSatisfiedBy(context);
                            }
                        }
                    );
            }
        }
    }

    /**
     * Mirrors PublishingConfigurationImpl but stores conditions in the separate
     * dualPublishConditions list under its own API name; whether primary conditions also apply is
     * read from the inheritPrimaryPublishingConditions property of the dual-publish lazy
     * configuration.
     */
    public static class DualPublishConfigurationImpl extends StateAwareApiObject implements BuildScanConfigurationWithHiddenFeatures.DualPublishBuildScanPublishingConfiguration {

        @Inject
        public DualPublishConfigurationImpl(StateAccess stateAccess) {
            super(stateAccess);
        }

        @Override
        public void onlyIf(final Spec<? super PublishingContext> predicate) {
            if (isCallAllowed("buildScan.dualPublish.publishing.onlyIf()")) {
                runtimeState().hooks
                    .dualPublishConditions()
                    .add(
                        new Function<PublishingContext, Boolean>() {
                            @Override
                            public Boolean apply(PublishingContext context) {
                                return predicate.isSatisfiedBy(context);
                            }
                        }
                    );
            }
        }

        @Override
        public Property<Boolean> getInheritPrimaryConditions() {
            return configurationState().lazyConfiguration.getDualPublish().getInheritPrimaryPublishingConditions();
        }

    }

    public static class DataObfuscationConfigurationImpl extends StateAwareApiObject implements BuildScanDataObfuscationConfiguration {

        @Inject
        public DataObfuscationConfigurationImpl(StateAccess stateAccess) {
            super(stateAccess);
        }

        @Override
        public void username(final Function<? super String, ? extends String> obfuscator) {
            if (isCallAllowed("buildScan.getObfuscation().username()")) {
                runtimeState().hooks.obfuscation().username().set(obfuscator);
            }
        }

        @Override
        public void hostname(final Function<? super String, ? extends String> obfuscator) {
            if (isCallAllowed("buildScan.getObfuscation().hostname()")) {
                runtimeState().hooks.obfuscation().hostname().set(obfuscator);
            }
        }

        @Override
        public void ipAddresses(
            final Function<? super List<InetAddress>, ? extends List<String>> obfuscator
        ) {
            if (isCallAllowed("buildScan.getObfuscation().ipAddresses()")) {
                runtimeState().hooks.obfuscation().ipAddresses().set(obfuscator);
            }
        }

        @Override
        public void externalProcessName(final Function<? super String, ? extends String> obfuscator) {
            if (isCallAllowed("buildScan.getObfuscation().externalProcessName()")) {
                runtimeState().hooks.obfuscation().externalProcessName().set(obfuscator);
            }
        }
    }
}
