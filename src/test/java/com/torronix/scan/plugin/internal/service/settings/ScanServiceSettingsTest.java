/*
 * Tests how ScanServiceSettings resolves capture, background-upload and publishing choices from
 * three sources: built-in defaults, the lazily read DSL values in buildScan, and command-line
 * system properties passed through applyConfig. The settings object is built on the same buildScan
 * instance the tests then change, so every assertion sees the current DSL value and not a copy
 * taken at construction. JUnit creates a new test instance for each method by default, so each
 * test starts again from the defaults.
 */
package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.DefaultDevelocityConfiguration;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanLazyConfiguration;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.plugin.internal.buildscan.background.DefaultBackgroundExecutor;
import com.torronix.scan.plugin.internal.buildscan.publishing.PublishingSetting;
import com.torronix.scan.plugin.internal.event.InMemoryEventSink;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.logging.GradleLoggingController;
import com.torronix.scan.plugin.internal.service.EnvUserConfig;
import com.torronix.scan.plugin.internal.service.LifecycleManager;
import com.torronix.scan.plugin.internal.worker.Worker;
import org.gradle.api.Project;
import org.gradle.api.logging.Logging;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScanServiceSettingsTest {

    /**
     * ProjectBuilder supplies an in-memory project whose object and provider factories back the
     * lazy properties that buildScan and the settings read.
     */
    private final Project project = ProjectBuilder.builder().build();
    private final ProviderApi providerApi = new ProviderApi(project.getObjects(), project.getProviders());
    private final BuildScanLazyConfiguration buildScan = BuildScanLazyConfiguration.create(providerApi, Headers.empty());
    private final DeprecationCollector deprecations = new DeprecationCollector();
    /**
     * PersistentSettings wraps the same buildScan that the tests change, which is why setting a
     * DSL property after construction changes what settings reports. The question callback answers
     * false to every question.
     */
    private final ScanServiceSettings settings = new ScanServiceSettings(
        new PersistentSettings(new DefaultDevelocityConfiguration(providerApi, Headers.empty(), () -> null), buildScan),
        new LifecycleManager(),
        new FeedbackReporter(Logging.getLogger(ScanServiceSettingsTest.class)),
        new GradleLoggingController(Logging.getLogger(ScanServiceSettingsTest.class)),
        question -> false,
        new InMemoryEventSink(),
        new Worker(),
        new DefaultBackgroundExecutor(),
        Headers::empty);

    @Test
    void captureSettingsTakeTheCommandLineOverTheDslOverTheDefaults() {
        // The capture object is fetched once and queried after each change, so it has to read its
        // values at query time.
        CaptureSettings capture = settings.getCaptureSettings();
        // Defaults: file fingerprints and artifact transforms are off, while build logging, test
        // logging and resource usage are on.
        assertFalse(capture.isFileFingerprintsEnabled());
        assertTrue(capture.isBuildLoggingEnabled());
        assertTrue(capture.isTestLoggingEnabled());
        assertFalse(capture.isArtifactTransformsEnabled());
        assertTrue(capture.isResourceUsageEnabled());

        // With the plugin-applied flag set, the file-fingerprint default turns on.
        buildScan.getDevelocityPluginApplied().set(true);
        assertTrue(capture.isFileFingerprintsEnabled());

        // DSL values beat defaults, including the fingerprint default that the plugin-applied flag
        // had just turned on.
        buildScan.getCapture().getBuildLogging().set(false);
        buildScan.getCapture().getResourceUsage().set(false);
        buildScan.getCapture().getFileFingerprints().set(false);
        assertFalse(capture.isBuildLoggingEnabled());
        assertFalse(capture.isFileFingerprintsEnabled());

        Map<String, String> commandLine = new HashMap<>();
        // An empty value counts as enabled: build logging is asserted true below, although the DSL
        // set it to false.
        commandLine.put("scan.capture-build-logging", "");
        // The deprecated key says false and the new key says true. Fingerprints end up true, so
        // the new key's value is the one applied, and the old key only adds a deprecation message.
        commandLine.put("scan.capture-task-input-files", "false");
        commandLine.put("scan.capture-file-fingerprints", "true");
        settings.applyConfig(new Clock().now(), EnvUserConfig.fromSystemProperties(commandLine), deprecations);

        assertTrue(capture.isBuildLoggingEnabled());
        assertTrue(capture.isFileFingerprintsEnabled());
        // Resource usage keeps the DSL's false because the command line does not mention it.
        assertFalse(capture.isResourceUsageEnabled());
        assertEquals(Collections.singletonList("- The \"scan.capture-task-input-files\" system property has been deprecated and is scheduled to be removed; use \"scan.capture-file-fingerprints\" instead"),
            deprecations.getMessages());
    }

    @Test
    void uploadInBackgroundTakesTheCommandLineOverTheDsl() {
        // The value is UNSPECIFIED until the DSL sets it, then ENABLED_BY_API. A command-line
        // false overrides that, checked through the enabled field.
        assertEquals(BackgroundUploadSetting.UNSPECIFIED, settings.getBackgroundBuildScanUploadSetting());
        buildScan.getUploadInBackground().set(true);
        assertEquals(BackgroundUploadSetting.ENABLED_BY_API, settings.getBackgroundBuildScanUploadSetting());
        settings.applyConfig(new Clock().now(), EnvUserConfig.fromSystemProperties(Collections.singletonMap("scan.upload-in-background", "false")), deprecations);
        assertFalse(settings.getBackgroundBuildScanUploadSetting().enabled);
    }

    @Test
    void primaryPublishesByDefaultOnlyWithThePluginAppliedAndOtherwiseWhenAnyConditionHolds() {
        PublishingSetting primary = settings.getPrimaryPublishingSetting();
        // Without the plugin-applied flag the primary setting does not publish by default; with
        // the flag it does.
        assertFalse(primary.shouldPublish(context(Collections.emptyList())));
        buildScan.getDevelocityPluginApplied().set(true);
        assertTrue(primary.shouldPublish(context(Collections.emptyList())));

        AtomicInteger invoked = new AtomicInteger();
        // Once callbacks are registered, they decide instead of the default: with no failures
        // neither holds, so nothing is published although the plugin flag is set. Trace of the
        // count: the first shouldPublish calls both callbacks (2), and the second calls both
        // again, the second returning true (4).
        settings.getPublishingConditionCallbacks().add(ctx -> {
            invoked.incrementAndGet();
            return false;
        });
        settings.getPublishingConditionCallbacks().add(ctx -> {
            invoked.incrementAndGet();
            return !ctx.getBuildResult().getFailures().isEmpty();
        });
        assertFalse(primary.shouldPublish(context(Collections.emptyList())));
        assertTrue(primary.shouldPublish(context(Collections.singletonList(new RuntimeException("failed")))));
        assertEquals(4, invoked.get());

        // Dual publishing stays off even though the plugin flag is set and a callback holds for
        // failing builds.
        assertFalse(settings.getDualPublishingSetting().shouldPublish(context(Collections.emptyList())));
    }

    @Test
    void legacyBuildLogicSettingDecidesWhenNoConditionIsRegistered() {
        PublishingSetting primary = settings.getPrimaryPublishingSetting();
        // With no callbacks registered, ON_FAILURE publishes only when there are failures;
        // suppress() then blocks publishing even for a failed build.
        primary.setBuildLogicSetting(PublishingSetting.BuildLogicSetting.ON_FAILURE);
        assertFalse(primary.shouldPublish(context(Collections.emptyList())));
        assertTrue(primary.shouldPublish(context(Collections.singletonList(new RuntimeException("failed")))));
        primary.suppress();
        assertFalse(primary.shouldPublish(context(Collections.singletonList(new RuntimeException("failed")))));
    }

    /**
     * Builds a context that carries the given failures and reports an unauthenticated build.
     */
    private static PublishingSetting.Context context(List<Throwable> failures) {
        return new PublishingSetting.Context() {
            @Override
            public List<Throwable> getFailures() {
                return failures;
            }

            @Override
            public boolean isAuthenticated() {
                return false;
            }
        };
    }
}
