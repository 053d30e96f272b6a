package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.failure.FailureAggregator;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationWithHiddenFeatures;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanCaptureSettings;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.service.LifecycleManager;

import groovy.lang.GroovyObject;

import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * {@link BuildScanExtension BuildScanExtension} implementation that delegates to the {@link DevelocityConfigurationInternal DevelocityConfigurationInternal} configuration.
 */
public class ConfiguredBuildScanExtension implements BuildScanExtensionInternal {
    /**
     * Supplies the current build's services, which hold the publishing state, the lifecycle phase
     * and warning output; it is read through getBuildState on each call.
     */
    private final StateAccess stateAccess;
    /**
     * Backing store for all settings; the accessors below read with getOrNull or getOrElse, so an
     * unset property yields null or a fixed default instead of failing.
     */
    private final DevelocityConfigurationInternal develocityConfiguration;

    private final BuildScanDataObfuscation obfuscationSettings = new BuildScanDataObfuscation() {
        @Override
        public void username(Function<? super String, ? extends String> obfuscator) {
            develocityConfiguration.getBuildScan().getObfuscation().username(obfuscator);
        }

        @Override
        public void hostname(Function<? super String, ? extends String> obfuscator) {
            develocityConfiguration.getBuildScan().getObfuscation().hostname(obfuscator);
        }

        @Override
        public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator) {
            develocityConfiguration.getBuildScan().getObfuscation().ipAddresses(obfuscator);
        }

        @Override
        public void externalProcessName(Function<? super String, ? extends String> obfuscator) {
            develocityConfiguration.getBuildScan().getObfuscation().externalProcessName(obfuscator);
        }
    };
    /**
     * Adapter over the configuration's capture properties, whose getters supply the defaults used
     * while a property is unset: file fingerprints default to false, while build logging, test
     * logging and resource usage default to true. For example, before any setter runs,
     * isTaskInputFiles() returns false and isBuildLogging() returns true.
     */
    private final BuildScanCaptureSettings captureSettings = new BuildScanCaptureSettings() {
        @Override
        public void setTaskInputFiles(boolean capture) {
            // Task input files map onto the file-fingerprint property, so setCaptureTaskInputFiles
            // and this setter change the same value.
            develocityConfiguration.getBuildScan().getCapture().getFileFingerprints().set(capture);
        }

        @Override
        public boolean isTaskInputFiles() {
            return develocityConfiguration.getBuildScan().getCapture().getFileFingerprints().getOrElse(false);
        }

        @Override
        public void setBuildLogging(boolean capture) {
            develocityConfiguration.getBuildScan().getCapture().getBuildLogging().set(capture);
        }

        @Override
        public boolean isBuildLogging() {
            return develocityConfiguration.getBuildScan().getCapture().getBuildLogging().getOrElse(true);
        }

        @Override
        public void setTestLogging(boolean capture) {
            develocityConfiguration.getBuildScan().getCapture().getTestLogging().set(capture);
        }

        @Override
        public boolean isTestLogging() {
            return develocityConfiguration.getBuildScan().getCapture().getTestLogging().getOrElse(true);
        }

        @Override
        public void setResourceUsage(boolean capture) {
            develocityConfiguration.getBuildScan().getCapture().getResourceUsage().set(capture);
        }

        @Override
        public boolean isResourceUsage() {
            return develocityConfiguration.getBuildScan().getCapture().getResourceUsage().getOrElse(true);
        }
    };

    /**
     * Both collaborators are injected; apart from them the extension holds only the two adapters,
     * which read through develocityConfiguration.
     */
    @Inject
    public ConfiguredBuildScanExtension(StateAccess stateAccess, DevelocityConfigurationInternal develocityConfiguration) {
        this.stateAccess = stateAccess;
        this.develocityConfiguration = develocityConfiguration;
    }

    /**
     * Looked up on each call instead of stored, so guards and publishing changes act on the
     * services current at that moment.
     */
    private com.torronix.scan.plugin.internal.service.BuildServices getBuildState() {
        return stateAccess.getBuild();
    }

    @Override
    public void background(Action<? super BuildScanExtension> action) {
        // Groovy closures implement Action but may not have their meta-class initialized yet; make sure it is loaded
        if (action instanceof GroovyObject) {
            ((GroovyObject) action).getMetaClass().initialize();
        }

        // Deferred work receives this extension rather than the underlying configuration, so code
        // run in the background uses the same BuildScanExtension API as the caller.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                action.execute(ConfiguredBuildScanExtension.this);
            }
        };

        // When and how the runnable executes is left to the configuration's backgroundInternal;
        // this method only hands it over.
        develocityConfiguration.getBuildScan().backgroundInternal(runnable);
    }

    @Override
    public void tag(String tag) {
        develocityConfiguration.getBuildScan().tag(tag);
    }

    @Override
    public void value(String name, String value) {
        develocityConfiguration.getBuildScan().value(name, value);
    }

    @Override
    public void link(String name, String url) {
        develocityConfiguration.getBuildScan().link(name, url);
    }

    @Override
    public void buildFinished(final Action<? super BuildResult> action) {
        // Registers a listener of the configuration's own BuildResult type and adapts each result
        // to this API's BuildResult when notified.
        develocityConfiguration.getBuildScan().buildFinished(new Action<com.torronix.develocity.agent.gradle.scan.BuildResult>() {
            @Override
            public void execute(final com.torronix.develocity.agent.gradle.scan.BuildResult buildResult) {
                BuildResult wrapper = new BuildResult() {
                    @Override
                    public Throwable getFailure() {
                        // The failure list is combined into one Throwable each time getFailure()
                        // is called; when the aggregator yields an empty Optional, null is
                        // returned, so a build with no failures reports null.
                        return FailureAggregator.aggregate(buildResult.getFailures())
                                .orElse(null);
                    }
                };
                action.execute(wrapper);
            }
        });
    }

    @Override
    public void buildScanPublished(final Action<? super PublishedBuildScan> action) {
        develocityConfiguration.getBuildScan().buildScanPublished(new Action<com.torronix.develocity.agent.gradle.scan.PublishedBuildScan>() {
            @Override
            public void execute(final com.torronix.develocity.agent.gradle.scan.PublishedBuildScan publishedBuildScan) {
                // Copies nothing up front: both getters read from the published scan object on
                // each call.
                PublishedBuildScan adapter = new PublishedBuildScan() {
                    @Override
                    public String getBuildScanId() {
                        return publishedBuildScan.getBuildScanId();
                    }

                    @Override
                    public URI getBuildScanUri() {
                        return publishedBuildScan.getBuildScanUri();
                    }
                };
                action.execute(adapter);
            }
        });
    }

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        // Terms-of-service names in this API map onto the configuration's terms-of-use properties;
        // the getters return null while unset.
        develocityConfiguration.getBuildScan().getTermsOfUseUrl().set(termsOfServiceUrl);
    }

    @Override
    public String getTermsOfServiceUrl() {
        return develocityConfiguration.getBuildScan().getTermsOfUseUrl().getOrNull();
    }

    @Override
    public void setTermsOfServiceAgree(String agree) {
        develocityConfiguration.getBuildScan().getTermsOfUseAgree().set(agree);
    }

    @Override
    public String getTermsOfServiceAgree() {
        return develocityConfiguration.getBuildScan().getTermsOfUseAgree().getOrNull();
    }

    @Override
    public String getServer() {
        // Server and untrusted-server settings live on the configuration itself, not on its build
        // scan section; the untrusted flag reads false while unset.
        return develocityConfiguration.getServer().getOrNull();
    }

    @Override
    public void setServer(String server) {
        develocityConfiguration.getServer().set(server);
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        develocityConfiguration.getAllowUntrustedServer().set(allow);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return develocityConfiguration.getAllowUntrustedServer().getOrElse(false);
    }

    @Override
    public void onError(Action<String> action) {
        develocityConfiguration.getBuildScan().onError(action);
    }

    @Override
    public void onErrorInternal(Action<BuildScanError> action) {
        // Each internal error is copied into a new BuildScanError from its message, attributes and
        // throwables fields, so the listener never receives the configuration's error type.
        develocityConfiguration.getBuildScan().onErrorInternal(new Action<BuildScanConfigurationInternal.BuildScanError>() {
            @Override
            public void execute(BuildScanConfigurationInternal.BuildScanError error) {
                action.execute(new BuildScanError(error.message, error.attributes, error.throwables));
            }
        });

    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        return obfuscationSettings;
    }

    /**
     * Runs the action against the shared adapter only while the build has not finished; afterwards
     * isCallAllowed warns and the action is not invoked.
     */
    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        if (isCallAllowed("buildScan.obfuscation()")) {
            action.execute(getObfuscation());
        }
    }

    @Override
    public BuildScanCaptureSettings getCapture() {
        return captureSettings;
    }

    @Override
    public void capture(Action<? super BuildScanCaptureSettings> action) {
        action.execute(captureSettings);
    }

    @Override
    public void publishAlways() {
        if (isCallAllowed("buildScan.publishAlways()")) {
            // The condition is written to the primary target in the per-build publishing state,
            // not to the configuration.
            getBuildState().publishing.primary().setCondition(com.torronix.scan.plugin.internal.settings.publishing.condition.PublishCondition.ALWAYS);
        }
    }

    /**
     * Checks the phase first, then delegates. After the build has finished, the outer check warns
     * and returns, so publishAlways() is not reached and only one warning is written. Before that
     * point, a false flag changes nothing.
     */
    @Override
    public void publishAlwaysIf(boolean publish) {
        if (isCallAllowed("buildScan.publishAlwaysIf()"))
            if (publish) publishAlways();
    }

    @Override
    public void publishOnFailure() {
        if (isCallAllowed("buildScan.publishOnFailure()")) {
            getBuildState().publishing.primary().setCondition(com.torronix.scan.plugin.internal.settings.publishing.condition.PublishCondition.ON_FAILURE);
        }
    }

    /**
     * Same shape as publishAlwaysIf: one warning when called late, no change when the flag is
     * false.
     */
    @Override
    public void publishOnFailureIf(boolean publishOnFailure) {
        if (isCallAllowed("buildScan.publishOnFailureIf()"))
            if (publishOnFailure) publishOnFailure();
    }

    @Override
    public void publishIfAuthenticated() {
        if (isCallAllowed("buildScan.publishIfAuthenticated()")) {
            getBuildState().publishing.primary().publishIfAuthenticated();
        }
    }

    @Override
    public void warnIfMissingAuthenticationRequired() {
        if (isCallAllowed("buildScan.warnIfMissingAuthenticationRequired()")) {
            getBuildState().publishing.primary().warnIfMissingAuthenticationRequired();
        }
    }

    /**
     * A new adapter is returned per call, but it keeps no state and reads everything from the
     * configuration, so separate instances see the same values.
     */
    @Override
    public DualPublish getDualPublish() {
        return new DualPublishAdapter();
    }

    @Override
    public void dualPublish(Action<? super DualPublish> action) {
        action.execute(getDualPublish());
    }

    /**
     * Dual-publish view: connection and quiet settings go to the configuration's dual-publish
     * section, while publishing conditions go to the dualPublish() entry of the per-build
     * publishing state, guarded by the same phase check as the primary target.
     */
    final class DualPublishAdapter implements DualPublish {

        @Override
        public String getServer() {
            return getDualPublishConfiguration().getServer().getOrNull();
        }

        @Override
        public void setServer(String server) {
            getDualPublishConfiguration().getServer().set(server);
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return getDualPublishConfiguration().getAllowUntrustedServer().getOrElse(false);
        }

        @Override
        public void setAllowUntrustedServer(boolean allow) {
            getDualPublishConfiguration().getAllowUntrustedServer().set(allow);
        }

        @Override
        public void setAccessKey(String accessKey) {
            getDualPublishConfiguration().getAccessKey().set(accessKey);
        }

        @Override
        public String getAccessKey() {
            return getDualPublishConfiguration().getAccessKey().getOrNull();
        }

        /**
         * Quiet and quiet-on-error both read true while unset, and inheriting the primary target's
         * publish conditions also defaults to true.
         */
        @Override
        public boolean getQuiet() {
            return getDualPublishConfiguration().getQuiet().getOrElse(true);
        }

        @Override
        public void setQuiet(boolean quiet) {
            getDualPublishConfiguration().getQuiet().set(quiet);
        }

        @Override
        public boolean getQuietOnError() {
            return getDualPublishConfiguration().getQuietOnError().getOrElse(true);
        }

        @Override
        public void setQuietOnError(boolean quietOnError) {
            getDualPublishConfiguration().getQuietOnError().set(quietOnError);
        }

        @Override
        public void setInheritPublishConditions(boolean inheritPublishConditions) {
            getDualPublishConfiguration().getPublishing().getInheritPrimaryConditions().set(inheritPublishConditions);
        }

        @Override
        public boolean getInheritPublishConditions() {
            return getDualPublishConfiguration().getPublishing().getInheritPrimaryConditions().getOrElse(true);
        }

        @Override
        public void publishAlways() {
            if (isCallAllowed("buildScan.getDualPublish().publishAlways()")) {
                getBuildState().publishing.dualPublish().setCondition(com.torronix.scan.plugin.internal.settings.publishing.condition.PublishCondition.ALWAYS);
            }
        }

        @Override
        public void publishOnFailure() {
            if (isCallAllowed("buildScan.getDualPublish().publishOnFailure()")) {
                getBuildState().publishing.dualPublish().setCondition(com.torronix.scan.plugin.internal.settings.publishing.condition.PublishCondition.ON_FAILURE);
            }
        }

        @Override
        public void publishIfAuthenticated() {
            if (isCallAllowed("buildScan.getDualPublish().publishIfAuthenticated()")) {
                getBuildState().publishing.dualPublish().publishIfAuthenticated();
            }
        }

        @Override
        public void warnIfMissingAuthenticationRequired() {
            if (isCallAllowed("buildScan.getDualPublish().warnIfMissingAuthenticationRequired()")) {
                getBuildState().publishing.dualPublish().warnIfMissingAuthenticationRequired();
            }
        }

        /**
         * Fetched on every access rather than held, so the adapter reflects whatever dual-publish
         * section the configuration returns at that moment.
         */
        private BuildScanConfigurationWithHiddenFeatures.DualPublishConfiguration getDualPublishConfiguration() {
            return develocityConfiguration.getBuildScan().getDualPublish();
        }
    }

    @Override
    public void setUploadInBackground(boolean uploadInBackground) {
        develocityConfiguration.getBuildScan().getUploadInBackground().set(uploadInBackground);
    }

    @Override
    public boolean isUploadInBackground() {
        // Background upload reads false while the property is unset.
        return develocityConfiguration.getBuildScan().getUploadInBackground().getOrElse(false);
    }

    /**
     * Routed through the capture adapter, so it writes the same file-fingerprint property as
     * getCapture().setTaskInputFiles.
     */
    @Override
    public void setCaptureTaskInputFiles(boolean captureTaskInputFiles) {
        captureSettings.setTaskInputFiles(captureTaskInputFiles);
    }

    @Override
    public boolean isCaptureTaskInputFiles() {
        return captureSettings.isTaskInputFiles();
    }

    @Override
    public String toString() {
        // Prints as the interface's simple name, BuildScanExtension, instead of a class-and-hash
        // string.
        return BuildScanExtension.class.getSimpleName();
    }

    // Warns and returns false once the build has finished, so late calls are ignored
    private boolean isCallAllowed(String originatingMethod) {
        // Phases are compared by enum ordinal, so AFTER_BUILD_FINISHED and every phase declared
        // after it count as finished; a current phase with a smaller ordinal lets the call
        // proceed.
        if (getBuildPhase().ordinal() >= LifecycleManager.Phase.AFTER_BUILD_FINISHED.ordinal()) {
            // The warning names the dropped call, taken from originatingMethod, and starts with a
            // newline.
            getBuildState().output.warn("\n" + originatingMethod + " called after the build has finished.\n" +
                    "The buildScan extension cannot be used after the build has finished.\n" +
                    "This method call will be ignored.");
            return false;
        }
        return true;
    }

    private LifecycleManager.Phase getBuildPhase() {
        // Reads the phase from the build's lifecycle manager each time, so the same check can pass
        // before the build finishes and fail after it.
        return getBuildState().core.lifecycle.currentPhase();
    }
}
