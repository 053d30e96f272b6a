/*
 * Implements the buildScan extension without any build scan behaviour: callbacks, tags, values,
 * links, publishing conditions and masking functions are accepted and dropped, while settings are
 * kept so that scripts which set and read them see their own values. Server and untrusted-server
 * settings are forwarded to the injected configuration. Terms of use, dual-publish connection
 * data, quiet flags and capture flags are kept in this object's own fields and settings holders.
 * The capture and dual-publish adapters are created afresh on each call but read and write these
 * shared fields, so values persist across calls.
 */
package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.gradle.DevelocityConfiguration;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanCaptureSettings;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.gradle.api.Action;

/**
 * {@link BuildScanExtension BuildScanExtension} implementation that only keeps settings and otherwise does nothing.
 */
public class NoOpBuildScanExtension implements BuildScanExtensionInternal {

    /**
     * Receives only the server and untrusted-server settings; everything else stays local to this
     * object.
     */
    private final DevelocityConfiguration develocityConfiguration;
    /**
     * Holds only the dual-publish server address, untrusted flag and access key.
     */
    private final com.torronix.scan.plugin.internal.settings.server.ServerSettings buildScanState = com.torronix.scan.plugin.internal.settings.server.ServerSettings.create();
    /**
     * Local store for the terms-of-use URL and agreement, read back by the matching getters.
     */
    private final com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUseSettings termsOfUseSettings = new com.torronix.scan.plugin.internal.buildscan.termsofuse.DefaultTermsOfUseSettings();

    /**
     * These defaults match what the configured extension reports while its properties are unset,
     * except uploadInBackground, which starts true here but reads false there.
     */
    private boolean quiet = true;
    private boolean quietOnError = true;
    private boolean inheritPublishConditions = true;
    private boolean uploadInBackground = true;
    /**
     * Starts false; shared by setCaptureTaskInputFiles and the capture adapter's
     * setTaskInputFiles.
     */
    private boolean captureTaskInputFiles;
    private boolean buildLogging = true;
    private boolean testLogging = true;
    private boolean resourceUsage = true;

    @Inject
    public NoOpBuildScanExtension(DevelocityConfiguration develocityConfiguration) {
        this.develocityConfiguration = develocityConfiguration;
    }

    /**
     * Callbacks are discarded, so registered error listeners are never called.
     */
    @Override
    public void onError(Action<String> action) {
    }

    @Override
    public void onErrorInternal(Action<BuildScanError> action) {
    }

    @Override
    public void publishIfAuthenticated() {
    }

    @Override
    public void warnIfMissingAuthenticationRequired() {
    }

    /**
     * The action is not run at all, now or later.
     */
    @Override
    public void background(Action<? super BuildScanExtension> action) {
    }

    @Override
    public void tag(String tag) {
    }

    @Override
    public void value(String name, String value) {
    }

    @Override
    public void link(String name, String url) {
    }

    /**
     * Build-finished and published listeners are dropped, so they never receive a result.
     */
    @Override
    public void buildFinished(Action<? super BuildResult> action) {
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
    }

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        termsOfUseSettings.setUrl(termsOfServiceUrl);
    }

    @Override
    public String getTermsOfServiceUrl() {
        return termsOfUseSettings.getUrl();
    }

    @Override
    public void setTermsOfServiceAgree(@Nullable String value) {
        termsOfUseSettings.setAgree(value);
    }

    @Override
    public String getTermsOfServiceAgree() {
        return termsOfUseSettings.getAgree();
    }

    /**
     * Written to the injected configuration, so the value is visible to anything else reading that
     * configuration's server property.
     */
    @Override
    public void setServer(@Nullable String serverUrl) {
        develocityConfiguration.getServer().set(serverUrl);
    }

    @Override
    public String getServer() {
        return develocityConfiguration.getServer().getOrNull();
    }

    @Override
    public void setAllowUntrustedServer(boolean allowUntrustedServer) {
        develocityConfiguration.getAllowUntrustedServer().set(allowUntrustedServer);
    }

    @Override
    public boolean getAllowUntrustedServer() {
        // Reads false while the property is unset, as in the configured extension.
        return develocityConfiguration.getAllowUntrustedServer().getOrElse(false);
    }

    /**
     * Publishing conditions are ignored; unlike the configured extension, there is no phase check
     * and no warning.
     */
    @Override
    public void publishAlways() {
    }

    @Override
    public void publishAlwaysIf(boolean publish) {
    }

    @Override
    public void publishOnFailure() {
    }

    @Override
    public void publishOnFailureIf(boolean publishOnFailure) {
    }

    /**
     * The value is only recorded; in this class nothing reads it besides isUploadInBackground.
     */
    @Override
    public void setUploadInBackground(boolean value) {
        uploadInBackground = value;
    }

    @Override
    public boolean isUploadInBackground() {
        return uploadInBackground;
    }

    @Override
    public void setCaptureTaskInputFiles(boolean value) {
        captureTaskInputFiles = value;
    }

    @Override
    public boolean isCaptureTaskInputFiles() {
        return captureTaskInputFiles;
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        // Returns a fresh adapter whose methods ignore the functions passed in, so nothing is
        // stored.
        return new BuildScanDataObfuscation() {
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
        };
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        // The action still runs, so configuration blocks execute without error even though their
        // settings have no effect.
        action.execute(getObfuscation());
    }

    @Override
    public BuildScanCaptureSettings getCapture() {
        // A new adapter per call, but each setter writes the outer fields, so values set through
        // one instance are read back by the next.
        return new BuildScanCaptureSettings() {
            @Override
            public void setTaskInputFiles(boolean value) {
                captureTaskInputFiles = value;
            }

            @Override
            public boolean isTaskInputFiles() {
                return captureTaskInputFiles;
            }

            @Override
            public void setBuildLogging(boolean value) {
                buildLogging = value;
            }

            @Override
            public boolean isBuildLogging() {
                return buildLogging;
            }

            @Override
            public void setTestLogging(boolean value) {
                testLogging = value;
            }

            @Override
            public boolean isTestLogging() {
                return testLogging;
            }

            @Override
            public void setResourceUsage(boolean value) {
                resourceUsage = value;
            }

            @Override
            public boolean isResourceUsage() {
                return resourceUsage;
            }
        };
    }

    @Override
    public void capture(Action<? super BuildScanCaptureSettings> action) {
        action.execute(getCapture());
    }

    @Override
    public DualPublish getDualPublish() {
        // Connection data goes to buildScanState, and the quiet, quiet-on-error and inheritance
        // flags go to the outer fields, so settings survive between getDualPublish() calls.
        return new DualPublish() {
            @Override
            public String getServer() {
                com.torronix.scan.agent.connection.http.ServerAddress config = buildScanState.getServer();
                // Null when no server has been set on buildScanState.
                return config == null ? null : config.getUrl();
            }

            @Override
            public void setServer(String server) {
                buildScanState.setServer(server);
            }

            @Override
            public boolean getAllowUntrustedServer() {
                return buildScanState.isAllowUntrustedServer();
            }

            @Override
            public void setAllowUntrustedServer(boolean value) {
                buildScanState.setAllowUntrustedServer(value);
            }

            @Override
            public void setAccessKey(String value) {
                buildScanState.setAccessKey(value);
            }

            @Override
            public String getAccessKey() {
                return buildScanState.getAccessKey();
            }

            @Override
            public boolean getQuiet() {
                return quiet;
            }

            @Override
            public void setQuiet(boolean quiet) {
                // Qualified with the outer class because the parameter shadows the field; an
                // unqualified assignment would only change the parameter.
                NoOpBuildScanExtension.this.quiet = quiet;
            }

            @Override
            public boolean getQuietOnError() {
                return quietOnError;
            }

            @Override
            public void setQuietOnError(boolean quietOnError) {
                NoOpBuildScanExtension.this.quietOnError = quietOnError;
            }

            @Override
            public void setInheritPublishConditions(boolean value) {
                inheritPublishConditions = value;
            }

            @Override
            public boolean getInheritPublishConditions() {
                return inheritPublishConditions;
            }

            // Dual-publish conditions are ignored like the primary ones.
            @Override
            public void publishAlways() {
            }

            @Override
            public void publishOnFailure() {
            }

            @Override
            public void publishIfAuthenticated() {
            }

            @Override
            public void warnIfMissingAuthenticationRequired() {
            }
        };
    }

    @Override
    public void dualPublish(Action<? super DualPublish> action) {
        // Runs the action against a new adapter; because the state lives in the outer fields,
        // changes made in the action persist.
        action.execute(getDualPublish());
    }
}
