/*
 * Built once per build through register, with the Gradle settings. The constructor creates the
 * shared stores and attaches the recorders for script applications, dependency resolution,
 * deprecations, JUnit XML imports and task registrations to one BuildOperationRegistry. It
 * arranges resource usage sampling and test output capture according to the capture settings, and
 * only then adds the registry as a Gradle build operation listener. Test tasks report through
 * testAccelerationEvents during the build. finish must come last: it closes the test event worker,
 * feeds the plugin's own deprecations through the registry, detaches the registry from Gradle and
 * has the assembler write the build-level events into the sink.
 */
package com.torronix.scan.plugin.internal.capture;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.gradle.internal.test.ImportJUnitXmlReports;
import com.torronix.enterprise.gradleplugin.internal.executor.TestExecutorIdStore;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.eventmodel.gradle.ResourceUsage_1_0;
import com.torronix.scan.eventmodel.gradle.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.plugin.internal.buildevent.BuildEventAssembler;
import com.torronix.scan.plugin.internal.capture.collectioncallback.CollectionCallbackDataStore;
import com.torronix.scan.plugin.internal.capture.compilejava.CompileJavaDataStore;
import com.torronix.scan.plugin.internal.capture.component.KeyedComponentStore;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.memory.MemoryMonitor;
import com.torronix.scan.plugin.internal.capture.system.SystemInfo;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskRegistrationCounter;
import com.torronix.scan.plugin.internal.capture.testselection.PredictiveTestSelectionDataStore;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeContext;
import com.torronix.scan.plugin.internal.deprecation.DeprecatedUsageEvents;
import com.torronix.scan.plugin.internal.deprecation.DeprecatedUsageTraceStore;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.interning.OperationScopes;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.privacy.obfuscation.Obfuscators;
import com.torronix.scan.plugin.internal.resolution.ConfigurationResolutionEvents;
import com.torronix.scan.plugin.internal.resolution.store.ConfigurationResolutionDataStore;
import com.torronix.scan.plugin.internal.resourceusage.ResourceUsageAggregator;
import com.torronix.scan.plugin.internal.scriptevents.ScriptApplicationListener;
import com.torronix.scan.plugin.internal.service.settings.ScanServiceSettings;
import com.torronix.scan.plugin.internal.testdistribution.TestDistributionEventReporter;
import com.torronix.scan.plugin.internal.testevents.TestAccelerationEventForwarder;
import com.torronix.scan.plugin.internal.testevents.TestAccelerationEvents;
import com.torronix.scan.plugin.internal.testevents.TestImportRegistrar;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.Collections;
import java.util.List;

import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.logging.Logging;
import org.gradle.internal.featurelifecycle.DeprecatedUsageProgressDetails;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.operations.OperationProgressEvent;

/**
 * What the build scan records of one build: joined to Gradle's build operations, it records
 * script applications, dependency resolution, deprecated uses, imported JUnit XML tests and task
 * registrations as they happen, and what test acceleration does for test tasks as it reports it,
 * samples resource usage when captured, and at the end of the build records the plugin's own
 * deprecated uses and the build-level events.
 */
public final class BuildScanCapture {

    private final ScanServiceSettings scanSettings;
    private final EventSink eventSink;
    private final Clock clock;
    private final DeprecationCollector deprecationCollector;
    private final BuildOperationListenerManager listenerManager;
    /**
     * This one registry receives every build operation from Gradle and passes it to the recorders
     * attached in the constructor. It is built with the capture's clock.
     */
    private final BuildOperationRegistry operations;
    /**
     * Shared by resolution recording, JUnit XML import and the final assembly, so all of them use
     * the same store of exceptions.
     */
    private final ExceptionDataStore exceptions = new ExceptionDataStore();
    /**
     * Shared by the resolution store and the final assembly.
     */
    private final KeyedComponentStore components = new KeyedComponentStore();
    private final ConfigurationResolutionDataStore resolutions;
    private final DeprecatedUsageTraceStore traces;
    private final TaskRegistrationCounter taskRegistrations;
    private final ResourceUsageAggregator<ResourceUsage_1_0> resourceUsage;
    /**
     * The test acceleration forwarder runs its work on this worker; finish closes it before
     * anything else.
     */
    private final Worker testEventsWorker = new Worker();
    private final TestAccelerationEvents testAccelerationEvents;

    private BuildScanCapture(Settings settings, ScanServiceSettings scanSettings, EventSink eventSink, Clock clock, DeprecationCollector deprecationCollector) {
        // The cast requires Gradle's internal build object, which supplies the service registry
        // used below.
        GradleInternal gradle = (GradleInternal) settings.getGradle();
        // The running Gradle's version, parsed once and passed to resolution, deprecation and
        // JUnit XML import recording.
        BuildAgentVersion gradleVersion = BuildAgentVersion.of(gradle.getGradleVersion());
        // File references are made relative to the settings root directory and the Gradle user
        // home.
        FileRefFactory fileRefs = new FileRefFactory(settings.getRootDir(), gradle.getGradleUserHomeDir());
        this.scanSettings = scanSettings;
        this.eventSink = eventSink;
        this.clock = clock;
        this.deprecationCollector = deprecationCollector;
        this.listenerManager = gradle.getServices().get(BuildOperationListenerManager.class);
        this.operations = new BuildOperationRegistry(clock);
        this.resolutions = new ConfigurationResolutionDataStore(components, exceptions, gradleVersion);
        this.traces = new DeprecatedUsageTraceStore(fileRefs);
        this.taskRegistrations = new TaskRegistrationCounter(operations);
        // Writes its samples to the event sink. It starts only from the settingsEvaluated hook
        // below, and finish passes it to the assembler.
        this.resourceUsage = new ResourceUsageAggregator<>(eventSink, settings.getRootDir());
        ConfigurationResolutionEvents.attachListeners(eventSink, resolutions, fileRefs, operations);
        DeprecatedUsageEvents.reportDeprecations(eventSink, operations, traces, gradleVersion);
        ScriptApplicationListener.registerListeners(eventSink, operations, fileRefs, new UserCodeContext());
        // One scope of task keys, shared by the JUnit XML import and the test distribution
        // reporter, so both identify a task the same way.
        OperationScope<TaskKey> taskIds = OperationScopes.create();
        TestImportRegistrar.registerJUnitXmlImport(eventSink, operations, exceptions, taskIds, gradleVersion);
        this.testAccelerationEvents = new TestAccelerationEventForwarder(new PredictiveTestSelectionDataStore(eventSink), new TestDistributionEventReporter(eventSink, taskIds, fileRefs,
            new TestExecutorIdStore(), new FeedbackReporter(Logging.getLogger(BuildScanCapture.class))), clock, testEventsWorker);
        // Checked when settings are evaluated, after the settings script could have changed the
        // capture settings. Sampling starts only if resource usage is enabled at that point.
        gradle.settingsEvaluated(evaluated -> {
            if (scanSettings.getCaptureSettings().isResourceUsageEnabled()) {
                resourceUsage.start();
            }
        });
        // configureEach applies lazily to every ImportJUnitXmlReports task in every project and
        // reads the test logging setting when each task is configured.
        gradle.allprojects(project -> project.getTasks().withType(ImportJUnitXmlReports.class)
            .configureEach(task -> task.setCaptureOutput(scanSettings.getCaptureSettings().isTestLoggingEnabled())));
        // Added last, so every recorder is attached before the first build operation reaches the
        // registry.
        listenerManager.addListener(operations);
    }

    /**
     * The only way to build one; all of the constructor's hooks into the build are set up by this
     * call.
     */
    public static BuildScanCapture register(Settings settings, ScanServiceSettings scanSettings, EventSink eventSink, Clock clock, DeprecationCollector deprecationCollector) {
        return new BuildScanCapture(settings, scanSettings, eventSink, clock, deprecationCollector);
    }

    /**
     * Where test tasks report what test acceleration does for them.
     */
    public TestAccelerationEvents testAccelerationEvents() {
        // The same instance for the whole build. It forwards to test selection and test
        // distribution recording.
        return testAccelerationEvents;
    }

    /**
     * Records the plugin's own deprecated uses as deprecations, stops listening to the build and
     * appends the build-level events; to run before the events become the payload.
     */
    public void finish(List<Throwable> failures) {
        // Closed first, before the plugin deprecations and build events below are recorded.
        testEventsWorker.close();
        // One timestamp for all plugin deprecations; for example, three collected messages become
        // three progress events with the same time.
        long now = clock.now().epochMillis;
        // Fed to the registry directly as progress events, so the deprecation recorder attached in
        // the constructor handles them like Gradle's own deprecations.
        deprecationCollector.getMessages().forEach(message -> operations.progress(null, new OperationProgressEvent(now, new PluginDeprecation(message))));
        // From here on, Gradle stops passing operations to the registry.
        listenerManager.removeListener(operations);
        SystemInfo systemInfo = new SystemInfo();
        // The clock is read again for the build events. Memory pools are reported by their peak
        // usage, and the failures reach the assembler through a supplier over the given list.
        BuildEventAssembler.publishBuildEvents(eventSink, clock.now(), systemInfo, systemInfo.getPublicHostname(), new Obfuscators(scanSettings.getObfuscation()),
            () -> failures, new MemoryMonitor<>(pool -> snapshot(pool.getName(), pool.getType(), pool.getPeakUsage())), components, exceptions, traces,
            new CollectionCallbackDataStore(), new CompileJavaDataStore(), resolutions, scanSettings.getBackgroundBuildScanUploadSetting().enabled, taskRegistrations, resourceUsage);
    }

    private static MemoryPoolSnapshot_1_0 snapshot(String name, MemoryType type, MemoryUsage usage) {
        // The heap flag is true only for MemoryType.HEAP; max is -1 when the pool defines no
        // maximum.
        return new MemoryPoolSnapshot_1_0(name, type == MemoryType.HEAP, usage.getUsed(), usage.getCommitted(), usage.getMax());
    }

    /**
     * A deprecated use of the plugin's API or settings, as Gradle reports its own; the message is
     * the collector's without its list marker.
     */
    private static final class PluginDeprecation implements DeprecatedUsageProgressDetails {

        /**
         * The collector's message as given, which may start with "- ".
         */
        private final String message;

        PluginDeprecation(String message) {
            this.message = message;
        }

        @Override
        public String getSummary() {
            // Strips one leading "- "; for example, "- Method x is deprecated" becomes "Method x
            // is deprecated". Other messages pass unchanged.
            return message.replaceFirst("^- ", "");
        }

        @Override
        public String getRemovalDetails() {
            // Every plugin deprecation carries this same removal text.
            return "It will be removed in the next major release of the plugin.";
        }

        @Override
        public String getAdvice() {
            return null;
        }

        @Override
        public String getContextualAdvice() {
            return null;
        }

        @Override
        public String getDocumentationUrl() {
            return null;
        }

        @Override
        public String getType() {
            // Every plugin deprecation is reported as a direct use from user code.
            return "USER_CODE_DIRECT";
        }

        @Override
        public List<StackTraceElement> getStackTrace() {
            // An empty list, so no call site is attached to the deprecation.
            return Collections.emptyList();
        }
    }
}
