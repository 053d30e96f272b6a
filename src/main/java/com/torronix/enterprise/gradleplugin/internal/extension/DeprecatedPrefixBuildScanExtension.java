package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanCaptureSettings;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Provider;

/**
 * Exposes the build scan extension under the deprecated "gradleEnterprise" prefix,
 * reporting each use before forwarding it to the real extension.
 */
public class DeprecatedPrefixBuildScanExtension implements BuildScanExtensionInternal, PrefixDeprecationSupport {

    private final BuildScanExtensionInternal delegate;
    /**
     * Provider that may be empty. The publishAlways methods check isPresent before calling get, so
     * an empty provider skips the report but the call is still forwarded.
     */
    private final Provider<DeprecationCollector> deprecationCollector;
    /**
     * Wrapper built in the constructor. The getter and the configuring method both hand out this
     * same instance.
     */
    private final BuildScanExtensionWithHiddenFeatures.DualPublish dualPublish;
    private final BuildScanDataObfuscation obfuscation;
    private final BuildScanCaptureSettings capture;

    @Inject
    public DeprecatedPrefixBuildScanExtension(BuildScanExtensionInternal delegate, Provider<DeprecationCollector> deprecationCollector) {
        this.delegate = delegate;
        this.deprecationCollector = deprecationCollector;
        // The delegate's getters are called while this object is being built, so the delegate must
        // already supply these sub-objects at injection time. If the delegate later returned
        // different objects, the wrappers would still forward to the ones fetched here.
        this.dualPublish = new DualPublishDelegate(delegate.getDualPublish());
        this.obfuscation = new ObfuscationDelegate(delegate.getObfuscation());
        this.capture = new CaptureSettingsDelegate(delegate.getCapture());
    }

    /**
     * Supplies the collector to the PrefixDeprecationSupport side of this class. The same provider
     * is read directly by the publishAlways methods.
     */
    @Override
    public Provider<DeprecationCollector> getDeprecationCollector() {
        return deprecationCollector;
    }

    @Override
    public String getDeprecatedExtensionPrefix() {
        // Old prefix, paired with the replacement prefix returned by
        // getReplacementExtensionPrefix.
        return "gradleEnterprise";
    }

    @Override
    public String getReplacementExtensionPrefix() {
        return "develocity";
    }

    @Override
    public void onErrorInternal(Action<BuildScanExtensionInternal.BuildScanError> action) {
        // Single-name form: only the old API name is passed to callDelegate, with no replacement
        // snippet.
        callDelegate(delegate::onErrorInternal, action, "buildScan.onErrorInternal");
    }

    @Override
    public void onError(Action<String> action) {
        callDelegate(delegate::onError, action, "buildScan.onError");
    }

    @Override
    public void publishIfAuthenticated() {
        // Two-string form: the old API name comes first, then the replacement snippet. Here
        // "buildScan.publishIfAuthenticated" is paired with "buildScan.publishing.onlyIf {
        // it.authenticated }".
        callDelegate(delegate::publishIfAuthenticated, "buildScan.publishIfAuthenticated", "buildScan.publishing.onlyIf { it.authenticated }");
    }

    @Override
    public void warnIfMissingAuthenticationRequired() {
        callDelegate(delegate::warnIfMissingAuthenticationRequired, "buildScan.warnIfMissingAuthenticationRequired", "buildScan.publishing.onlyIf { it.authenticated }");
    }

    @Override
    public BuildScanExtensionWithHiddenFeatures.DualPublish getDualPublish() {
        return dualPublish;
    }

    @Override
    public void dualPublish(Action<? super BuildScanExtensionWithHiddenFeatures.DualPublish> action) {
        // The action runs against the wrapper, not the delegate's own object. Each setting made
        // inside the block therefore goes through callDelegate, while entering the block itself is
        // not reported.
        action.execute(dualPublish);
    }

    @Override
    public void background(Action<? super BuildScanExtension> action) {
        callDelegate(delegate::background, action, "buildScan.background");
    }

    @Override
    public void tag(String tag) {
        // Forwards the tag with only the old API name.
        callDelegate(delegate::tag, tag, "buildScan.tag");
    }

    @Override
    public void value(String name, String value) {
        // Two arguments plus the name: callDelegate receives both the name and the value of the
        // custom value.
        callDelegate(delegate::value, name, value, "buildScan.value");
    }

    @Override
    public void link(String name, String url) {
        callDelegate(delegate::link, name, url, "buildScan.link");
    }

    @Override
    public void buildFinished(Action<? super BuildResult> action) {
        callDelegate(delegate::buildFinished, action, "buildScan.buildFinished");
    }

    @Override
    public void buildScanPublished(Action<? super PublishedBuildScan> action) {
        callDelegate(delegate::buildScanPublished, action, "buildScan.buildScanPublished");
    }

    @Override
    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        // The replacement named here is the "termsOfUseUrl" property. The matching getter below
        // uses the same pair of names.
        callDelegate(delegate::setTermsOfServiceUrl, termsOfServiceUrl, "buildScan.termsOfServiceUrl", "buildScan.termsOfUseUrl");
    }

    @Override
    public String getTermsOfServiceUrl() {
        // Value-returning form: the delegate's result is what this getter returns.
        return callDelegate(delegate::getTermsOfServiceUrl, "buildScan.termsOfServiceUrl", "buildScan.termsOfUseUrl");
    }

    @Override
    public void setTermsOfServiceAgree(String agree) {
        callDelegate(delegate::setTermsOfServiceAgree, agree, "buildScan.termsOfServiceAgree", "buildScan.termsOfUseAgree");
    }

    @Override
    public String getTermsOfServiceAgree() {
        return callDelegate(delegate::getTermsOfServiceAgree, "buildScan.termsOfServiceAgree", "buildScan.termsOfUseAgree");
    }

    @Override
    public void setServer(String server) {
        // The replacement is the bare "server" name, with no "buildScan." in front. The getter
        // uses the same pair.
        callDelegate(delegate::setServer, server, "buildScan.server", "server");
    }

    @Override
    public String getServer() {
        return callDelegate(delegate::getServer, "buildScan.server", "server");
    }

    @Override
    public void setAllowUntrustedServer(boolean allow) {
        // Boolean setter. It is paired with the bare "allowUntrustedServer" name, like server
        // above.
        callDelegate(delegate::setAllowUntrustedServer, allow, "buildScan.allowUntrustedServer", "allowUntrustedServer");
    }

    @Override
    public boolean getAllowUntrustedServer() {
        return callDelegate(delegate::getAllowUntrustedServer, "buildScan.allowUntrustedServer", "allowUntrustedServer");
    }

    @Override
    public void publishAlways() {
        if (deprecationCollector.isPresent()) {
            // Reported directly rather than through callDelegate, because the message states that
            // the API was removed and gives no replacement call. The message is passed to report
            // as written.
            deprecationCollector.get().report("- The \"buildScan.publishAlways\" API has been removed, the updated Develocity \"buildScan.publishing\" API publishes a Build Scan by default");
        }
        // Forwarded whether or not a report was made.
        delegate.publishAlways();
    }

    @Override
    public void publishAlwaysIf(boolean condition) {
        // The condition is forwarded unchanged. The replacement snippet shows it moving into a
        // publishing.onlyIf block.
        callDelegate(delegate::publishAlwaysIf, condition, "buildScan.publishAlwaysIf(condition)", "buildScan.publishing.onlyIf { condition }");
    }

    @Override
    public void publishOnFailure() {
        // The replacement snippet expresses "on failure" as a non-empty failures list on the build
        // result.
        callDelegate(delegate::publishOnFailure, "buildScan.publishOnFailure", "buildScan.publishing.onlyIf { !it.buildResult.failures.empty }");
    }

    @Override
    public void publishOnFailureIf(boolean condition) {
        // Combines both conditions: the replacement requires a failure and the caller's condition.
        callDelegate(delegate::publishOnFailureIf, condition, "buildScan.publishOnFailureIf(condition)", "buildScan.publishing.onlyIf { !it.buildResult.failures.empty && condition }");
    }

    @Override
    public void setUploadInBackground(boolean uploadInBackground) {
        // Only the old name is given, so no replacement snippet is passed for uploadInBackground.
        callDelegate(delegate::setUploadInBackground, uploadInBackground, "buildScan.uploadInBackground");
    }

    @Override
    public boolean isUploadInBackground() {
        return callDelegate(delegate::isUploadInBackground, "buildScan.uploadInBackground");
    }

    @Override
    @Deprecated
    public void setCaptureTaskInputFiles(boolean capture) {
        // Marked deprecated here as well as routed through callDelegate. The replacement is the
        // capture.fileFingerprints setting, the same one CaptureSettingsDelegate names for
        // taskInputFiles.
        callDelegate(delegate::setCaptureTaskInputFiles, capture, "buildScan.captureTaskInputFiles", "buildScan.capture.fileFingerprints");
    }

    @Override
    @Deprecated
    public boolean isCaptureTaskInputFiles() {
        return callDelegate(delegate::isCaptureTaskInputFiles, "buildScan.captureTaskInputFiles", "buildScan.capture.fileFingerprints");
    }

    @Override
    public BuildScanDataObfuscation getObfuscation() {
        return obfuscation;
    }

    @Override
    public void obfuscation(Action<? super BuildScanDataObfuscation> action) {
        action.execute(obfuscation);
    }

    @Override
    public BuildScanCaptureSettings getCapture() {
        return capture;
    }

    @Override
    public void capture(Action<? super BuildScanCaptureSettings> action) {
        // The block receives the CaptureSettingsDelegate built in the constructor, so each capture
        // setting inside it goes through callDelegate.
        action.execute(capture);
    }

    /**
     * Inner, non-static class, so its methods reach the outer class's callDelegate and
     * deprecationCollector. All names it passes start with "buildScan.dualPublish.".
     */
    private class DualPublishDelegate implements BuildScanExtensionWithHiddenFeatures.DualPublish {

        private final BuildScanExtensionWithHiddenFeatures.DualPublish dualPublishDelegate;

        DualPublishDelegate(BuildScanExtensionWithHiddenFeatures.DualPublish dualPublishDelegate) {
            this.dualPublishDelegate = dualPublishDelegate;
        }

        @Override
        public String getServer() {
            // Value-returning form: the wrapped dual-publish server is returned as is.
            return callDelegate(dualPublishDelegate::getServer, "buildScan.dualPublish.server");
        }

        @Override
        public void setServer(String server) {
            callDelegate(dualPublishDelegate::setServer, server, "buildScan.dualPublish.server");
        }

        @Override
        public boolean getAllowUntrustedServer() {
            return callDelegate(dualPublishDelegate::getAllowUntrustedServer, "buildScan.dualPublish.allowUntrustedServer");
        }

        @Override
        public void setAllowUntrustedServer(boolean allow) {
            callDelegate(dualPublishDelegate::setAllowUntrustedServer, allow, "buildScan.dualPublish.allowUntrustedServer");
        }

        @Override
        public void setAccessKey(String accessKey) {
            // The access key is passed through callDelegate like any other setting, with only the
            // old API name.
            callDelegate(dualPublishDelegate::setAccessKey, accessKey, "buildScan.dualPublish.accessKey");
        }

        @Override
        public String getAccessKey() {
            return callDelegate(dualPublishDelegate::getAccessKey, "buildScan.dualPublish.accessKey");
        }

        @Override
        public void setQuiet(boolean quiet) {
            callDelegate(dualPublishDelegate::setQuiet, quiet, "buildScan.dualPublish.quiet");
        }

        @Override
        public boolean getQuiet() {
            return callDelegate(dualPublishDelegate::getQuiet, "buildScan.dualPublish.quiet");
        }

        @Override
        public void setQuietOnError(boolean quietOnError) {
            callDelegate(dualPublishDelegate::setQuietOnError, quietOnError, "buildScan.dualPublish.quietOnError");
        }

        @Override
        public boolean getQuietOnError() {
            return callDelegate(dualPublishDelegate::getQuietOnError, "buildScan.dualPublish.quietOnError");
        }

        @Override
        public void setInheritPublishConditions(boolean inheritPublishConditions) {
            // The replacement moves this flag under the dual-publish publishing block as
            // inheritPrimaryConditions. The getter below uses the same pair.
            callDelegate(dualPublishDelegate::setInheritPublishConditions, inheritPublishConditions, "buildScan.dualPublish.inheritPublishConditions", "buildScan.dualPublish.publishing.inheritPrimaryConditions");
        }

        @Override
        public boolean getInheritPublishConditions() {
            return callDelegate(dualPublishDelegate::getInheritPublishConditions, "buildScan.dualPublish.inheritPublishConditions", "buildScan.dualPublish.publishing.inheritPrimaryConditions");
        }

        @Override
        public void publishAlways() {
            if (deprecationCollector.isPresent()) {
                // Mirrors the outer publishAlways: a direct report only when the collector is
                // present, naming the dualPublish form of the API.
                deprecationCollector.get().report("- The \"buildScan.dualPublish.publishAlways\" API has been removed, the updated Develocity \"buildScan.dualPublish.publishing\" API publishes a Build Scan by default");
            }
            // Forwarded even when no collector is present.
            dualPublishDelegate.publishAlways();
        }

        @Override
        public void publishOnFailure() {
            // Like the outer publishOnFailure, but with the snippet placed under
            // dualPublish.publishing.
            callDelegate(dualPublishDelegate::publishOnFailure, "buildScan.dualPublish.publishOnFailure", "buildScan.dualPublish.publishing.onlyIf { !it.buildResult.failures.empty }");
        }

        @Override
        public void publishIfAuthenticated() {
            callDelegate(dualPublishDelegate::publishIfAuthenticated, "buildScan.dualPublish.publishIfAuthenticated", "buildScan.dualPublish.publishing.onlyIf { it.authenticated }");
        }

        @Override
        public void warnIfMissingAuthenticationRequired() {
            // This and publishIfAuthenticated map to the same replacement snippet, as their outer
            // counterparts do.
            callDelegate(dualPublishDelegate::warnIfMissingAuthenticationRequired, "buildScan.dualPublish.warnIfMissingAuthenticationRequired", "buildScan.dualPublish.publishing.onlyIf { it.authenticated }");
        }
    }

    private class ObfuscationDelegate implements BuildScanDataObfuscation {

        private final BuildScanDataObfuscation obfuscationDelegate;

        ObfuscationDelegate(BuildScanDataObfuscation obfuscationDelegate) {
            this.obfuscationDelegate = obfuscationDelegate;
        }

        @Override
        public void username(Function<? super String, ? extends String> obfuscator) {
            callDelegate(obfuscationDelegate::username, obfuscator, "buildScan.obfuscation.username");
        }

        @Override
        public void hostname(Function<? super String, ? extends String> obfuscator) {
            callDelegate(obfuscationDelegate::hostname, obfuscator, "buildScan.obfuscation.hostname");
        }

        @Override
        public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator) {
            // The function here maps a list of addresses to a list of strings, rather than a
            // string to a string as in the other methods.
            callDelegate(obfuscationDelegate::ipAddresses, obfuscator, "buildScan.obfuscation.ipAddresses");
        }

        @Override
        public void externalProcessName(Function<? super String, ? extends String> obfuscator) {
            callDelegate(obfuscationDelegate::externalProcessName, obfuscator, "buildScan.obfuscation.externalProcessName");
        }

    }

    /**
     * Wraps the capture settings. Only taskInputFiles is given a replacement
     * (capture.fileFingerprints); the logging and resource-usage settings pass only their old
     * names.
     */
    private class CaptureSettingsDelegate implements BuildScanCaptureSettings {

        private final BuildScanCaptureSettings captureDelegate;

        CaptureSettingsDelegate(BuildScanCaptureSettings captureDelegate) {
            this.captureDelegate = captureDelegate;
        }

        @Override
        public void setTaskInputFiles(boolean capture) {
            // Uses the same replacement as the outer setCaptureTaskInputFiles. Either route
            // therefore points users to capture.fileFingerprints.
            callDelegate(captureDelegate::setTaskInputFiles, capture, "buildScan.capture.taskInputFiles", "buildScan.capture.fileFingerprints");
        }

        @Override
        public boolean isTaskInputFiles() {
            return callDelegate(captureDelegate::isTaskInputFiles, "buildScan.capture.taskInputFiles", "buildScan.capture.fileFingerprints");
        }

        @Override
        public void setBuildLogging(boolean capture) {
            callDelegate(captureDelegate::setBuildLogging, capture, "buildScan.capture.buildLogging");
        }

        @Override
        public boolean isBuildLogging() {
            // Returns the wrapped capture setting after it has passed through callDelegate.
            return callDelegate(captureDelegate::isBuildLogging, "buildScan.capture.buildLogging");
        }

        @Override
        public void setTestLogging(boolean capture) {
            callDelegate(captureDelegate::setTestLogging, capture, "buildScan.capture.testLogging");
        }

        @Override
        public boolean isTestLogging() {
            return callDelegate(captureDelegate::isTestLogging, "buildScan.capture.testLogging");
        }

        @Override
        public void setResourceUsage(boolean capture) {
            callDelegate(captureDelegate::setResourceUsage, capture, "buildScan.capture.resourceUsage");
        }

        @Override
        public boolean isResourceUsage() {
            // Last capture getter; it follows the same single-name pattern as buildLogging and
            // testLogging.
            return callDelegate(captureDelegate::isResourceUsage, "buildScan.capture.resourceUsage");
        }

    }

}
