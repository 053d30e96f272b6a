/*
 * Gradle applies this to a build's settings; a build with a parent gets the switched-off setup and
 * returns early. For the root build, apply creates the shared services (clock, lifecycle,
 * deprecation collector, worker, event sink), the configuration objects, scan settings, build
 * services and capture, then applies "scan." system properties and the --scan and --no-scan flags,
 * registers the extensions and hooks into Gradle's lifecycle. The order matters: StateAccess must
 * be set before the extensions and the build scan configuration read it. At build end a new
 * BuildScanBuildEnd runs the shutdown, publishing through the BuildScanPublishing made here unless
 * the previous build's data is being published.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.DefaultDevelocityConfiguration;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.provider.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationImpl;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanLazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.NoOpBuildScanConfiguration;
import com.torronix.enterprise.gradleplugin.internal.extension.BuildScanExtensionInternal;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.gradleplugin.internal.extension.ConfiguredBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DeprecatedGradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DeprecatedPrefixBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.NoOpBuildScanExtension;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.task.TestTaskConfigurers;
import com.torronix.scan.agent.connection.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.plugin.internal.GradleAccessKeyRegistryLoader;
import com.torronix.scan.plugin.internal.capture.BuildScanCapture;
import com.torronix.scan.plugin.internal.buildscan.background.DefaultBackgroundExecutor;
import com.torronix.scan.plugin.internal.event.InMemoryEventSink;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.logging.GradleLoggingController;
import com.torronix.scan.plugin.internal.service.BuildScanHooks;
import com.torronix.scan.plugin.internal.service.BuildServices;
import com.torronix.scan.plugin.internal.service.EnvUserConfig;
import com.torronix.scan.plugin.internal.service.LifecycleManager;
import com.torronix.scan.plugin.internal.service.settings.PersistentSettings;
import com.torronix.scan.plugin.internal.service.settings.ScanServiceSettings;
import com.torronix.scan.plugin.internal.service.settings.SettingsListeners;
import com.torronix.scan.plugin.internal.session.id.SessionId;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Task;
import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.tasks.userinput.UserInputHandler;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;

/**
 * The plugin's start, applied to the settings of a build: registers the {@code develocity}, legacy
 * {@code buildScan} and deprecated {@code gradleEnterprise} extensions, and creates and connects the
 * build scan services of the build. A nested build (included build, buildSrc) gets extensions that
 * keep their settings and otherwise do nothing: only the root build has a build scan.
 */
public class DevelocityPlugin implements Plugin<Settings> {

    /**
     * One logger serves the feedback reporter, logging controller, build services and build-end
     * warnings.
     */
    private static final Logger LOGGER = Logging.getLogger(DevelocityPlugin.class);

    private final ObjectFactory objects;
    private final ProviderFactory providers;

    /**
     * Gradle injects both factories when it creates the plugin.
     */
    @Inject
    public DevelocityPlugin(ObjectFactory objects, ProviderFactory providers) {
        this.objects = objects;
        this.providers = providers;
    }

    @Override
    public void apply(Settings settings) {
        ProviderApi providerApi = new ProviderApi(objects, providers);
        // A parent means an included build or buildSrc; returning here creates none of the scan
        // services, hooks or the publish-previous task.
        if (settings.getGradle().getParent() != null) {
            applySwitchedOff(settings, providerApi);
            return;
        }

        Clock clock = new Clock();
        LifecycleManager lifecycle = new LifecycleManager();
        DeprecationCollector deprecationCollector = new DeprecationCollector();
        FeedbackReporter feedbackReporter = new FeedbackReporter(LOGGER);
        Worker worker = new Worker();
        InMemoryEventSink eventSink = new InMemoryEventSink();
        // The resolver always yields empty headers; it is resolved separately for the develocity
        // and lazy configurations.
        UserSpecifiedHeadersResolver userSpecifiedHeaders = Headers::empty;

        AtomicReference<StateAccess> stateAccess = new AtomicReference<>();
        DevelocityConfigurationInternal develocity = objects.newInstance(DefaultDevelocityConfiguration.class, providerApi, userSpecifiedHeaders.resolve(),
            (Supplier<BuildScanConfigurationInternal>) () -> providerApi.newInstance(BuildScanConfigurationImpl.class, stateAccess.get(), providerApi));
        BuildScanLazyConfiguration lazyConfiguration = BuildScanLazyConfiguration.create(providerApi, userSpecifiedHeaders.resolve());
        lazyConfiguration.getDevelocityPluginApplied().set(true);
        GradleLoggingController logging = new GradleLoggingController(LOGGER);
        // Yes/no questions go to Gradle's UserInputHandler; only an explicit TRUE counts as yes,
        // so a null answer is a no.
        ScanServiceSettings scanSettings = new ScanServiceSettings(
            new PersistentSettings(develocity, lazyConfiguration),
            lifecycle,
            feedbackReporter,
            logging,
            question -> Boolean.TRUE.equals(((GradleInternal) settings.getGradle()).getServices().get(UserInputHandler.class).askYesNoQuestion(question)),
            eventSink,
            worker,
            new DefaultBackgroundExecutor(),
            userSpecifiedHeaders
        );
        // Build services get both publishing settings and a session id created for this build.
        BuildServices buildServices = new BuildServices(scanSettings.getPrimaryPublishingSetting(), scanSettings.getDualPublishingSetting(), LOGGER,
            lifecycle, lazyConfiguration, SessionId.create(), new BuildScanHooks(scanSettings, clock));
        // The capture's test acceleration events are handed to StateAccess on the next line.
        BuildScanCapture capture = BuildScanCapture.register(settings, scanSettings, eventSink, clock, deprecationCollector);
        stateAccess.set(new StateAccess(new StateAccess.BuildState(buildServices, capture.testAccelerationEvents())));

        // System properties come first, so the command-line flags below act on top of them;
        // deprecated properties are reported to the collector.
        scanSettings.applyConfig(clock.now(), EnvUserConfig.fromSystemProperties(providers.systemPropertiesPrefixedBy("scan.").get()), deprecationCollector);
        if (settings.getStartParameter().isBuildScan()) {
            scanSettings.getPrimaryPublishingSetting().request();
        }
        // If both --scan and --no-scan are given, the setting is both requested and suppressed,
        // and decide in BuildScanPublishing then refuses publishing.
        if (settings.getStartParameter().isNoBuildScan()) {
            scanSettings.getPrimaryPublishingSetting().suppress();
        }

        registerExtensions(settings, develocity, objects.newInstance(ConfiguredBuildScanExtension.class, stateAccess.get(), develocity), deprecationCollector);

        // Runnable::run runs each listener at once on the calling thread.
        SettingsListeners settingsListeners = new SettingsListeners(scanSettings::getCaptureSettings, Runnable::run);
        // Capture settings are finalized when Gradle finishes evaluating settings, stamped with
        // that moment.
        settings.getGradle().settingsEvaluated(evaluated -> settingsListeners.finalizeSettings(clock.now()));
        settings.getGradle().projectsEvaluated(gradle -> lifecycle.enter(LifecycleManager.Phase.EXECUTION));
        // The agent version names the data directory, for example build-scan-data/<plugin
        // version>, so each plugin version keeps its own data.
        BuildAgentToolVersion toolVersion = new BuildAgentToolVersion(BuildToolType.GRADLE, BuildAgentVersion.of(settings.getGradle().getGradleVersion()), BuildAgentVersion.current());
        BuildScanPublishing publishing = new BuildScanPublishing(scanSettings, develocity, lazyConfiguration, logging, toolVersion,
            new File(settings.getGradle().getGradleUserHomeDir(), "build-scan-data/" + toolVersion.agentVersion.asString()),
            new GradleAccessKeyRegistryLoader(settings.getGradle().getGradleUserHomeDir(), deprecationCollector).load(), deprecationCollector);
        // Registered lazily on the root project; the offline flag is read now and fixed for the
        // task.
        settings.getGradle().rootProject(project -> project.getTasks().register(BuildScanPublishing.PUBLISH_PREVIOUS_TASK, task -> {
            task.setDescription("Publishes the build scan of the previous build.");
            task.doLast(new PublishPreviousAction(publishing, settings.getStartParameter().isOffline()));
        }));
        // When the task is requested by exact name, publishing is passed as null below, so this
        // build neither keeps nor publishes its own data.
        boolean publishesPrevious = settings.getStartParameter().getTaskNames().contains(BuildScanPublishing.PUBLISH_PREVIOUS_TASK);
        // The build state and collector are passed as providers, so test tasks read them when
        // configured, after StateAccess is set.
        TestTaskConfigurers.configureTestTasks(settings.getGradle(), develocity, providers.provider(() -> stateAccess.get().buildState()), providers.provider(() -> deprecationCollector));
        settings.getGradle().buildFinished(result -> new BuildScanBuildEnd(scanSettings, lifecycle, worker, deprecationCollector, LOGGER,
            publishesPrevious ? null : publishing, eventSink, capture).finish(result));
    }

    /**
     * Nested builds get working extensions backed by no-op build scan objects; the NOOP collector
     * discards deprecation reports.
     */
    private void applySwitchedOff(Settings settings, ProviderApi providerApi) {
        DevelocityConfigurationInternal develocity = objects.newInstance(DefaultDevelocityConfiguration.class, providerApi, Headers.empty(),
            (Supplier<BuildScanConfigurationInternal>) () -> providerApi.newInstance(NoOpBuildScanConfiguration.class, providerApi));
        registerExtensions(settings, develocity, objects.newInstance(NoOpBuildScanExtension.class, develocity), DeprecationCollector.NOOP);
    }

    private void registerExtensions(Settings settings, DevelocityConfigurationInternal develocity, BuildScanExtensionInternal buildScan, DeprecationCollector deprecationCollector) {
        // The deprecated-prefix extension gets the collector through a provider.
        Provider<DeprecationCollector> deprecations = providers.provider(() -> deprecationCollector);
        settings.getExtensions().add(DevelocityConfiguration.class, "develocity", develocity);
        settings.getExtensions().add(com.torronix.scan.plugin.BuildScanExtension.class, "buildScan", buildScan);
        // The gradleEnterprise extension wraps the same buildScan extension through the
        // deprecated-prefix extension, so both act on one object.
        settings.getExtensions().add(DeprecatedGradleEnterpriseExtension.class, "gradleEnterprise",
            objects.newInstance(DeprecatedGradleEnterpriseExtension.class, objects.newInstance(DeprecatedPrefixBuildScanExtension.class, buildScan, deprecations)));
    }

    /**
     * The action of the {@code buildScanPublishPrevious} task.
     */
    private static final class PublishPreviousAction implements Action<Task> {

        /**
         * Only the publishing object and the offline flag are held; execute forwards them when the
         * task runs.
         */
        private final BuildScanPublishing publishing;
        private final boolean offline;

        PublishPreviousAction(BuildScanPublishing publishing, boolean offline) {
            this.publishing = publishing;
            this.offline = offline;
        }

        @Override
        public void execute(Task task) {
            publishing.publishPrevious(offline);
        }
    }
}
