/*
 * Pairs each Gradle event type constant listed here with the object that serializes that event's
 * data, for the Kryo-based registry base class. The constructor gives the EventType2 enum class to
 * KryoSerializerRegistry. The override registerSerializers then passes one type-serializer pair at
 * a time to a callback that the caller supplies. The class keeps no fields of its own, so the
 * whole pairing lives in that run of calls. Each call builds a new serializer, so every invocation
 * of registerSerializers hands out a fresh set of instances rather than shared ones.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.events.EventType2;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;

import java.util.function.BiConsumer;

/**
 * A registry of the Kryo serializers for each Gradle event type.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoSerializerRegistry<EventType2> {

    /**
     * Takes no arguments, so nothing about the registry can vary between instances: the enum class
     * is fixed in the super call and the pairings are fixed in registerSerializers.
     */
    public KryoEventDataSerializerRegistryGradle() {
        // Hands the class literal of EventType2 to the superclass; every key later given to the
        // callback is a constant of this same enum, so the class passed here and the key type of
        // the registry agree, and changing one without the other would break that match.
        super(EventType2.class);
    }

    /**
     * Reports the pairings by calling the callback once per line, in the order written, instead of
     * returning a collection. How the pairs are stored, and what happens if a type is left out, is
     * up to the callback. Because the value type is EventSerializer<?>, the compiler accepts any
     * serializer for any key. A line that pairs a constant with the serializer for a different
     * event therefore compiles, so each new line must be checked by hand against the event it
     * names.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType2, EventSerializer<?>> callback) {
        // Each line follows one pattern: a constant from EventType2 as the key and a newly created
        // serializer as the value. For the first version of an event the serializer name usually
        // carries no version digits, as with AndroidPluginAppliedSerializer for
        // ANDROID_PLUGIN_APPLIED_1_0.
        callback.accept(EventType2.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginAppliedSerializer());
        callback.accept(EventType2.BASIC_MEMORY_STATS_1_0, new BasicMemoryStatsSerializer());
        callback.accept(EventType2.BUILD_AGENT_1_0, new BuildAgentSerializer());
        callback.accept(EventType2.BUILD_FINISHED_1_0, new BuildFinishedSerializer());
        callback.accept(EventType2.BUILD_MODES_1_0, new BuildModesSerializer());
        callback.accept(EventType2.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasksSerializer());
        callback.accept(EventType2.BUILD_STARTED_1_0, new BuildStartedSerializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinishedSerializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStartedSerializer());
        callback.accept(EventType2.DAEMON_STATE_1_0, new DaemonStateSerializer());
        callback.accept(EventType2.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthySerializer());
        callback.accept(EventType2.GRADLE_LOADED_1_0, new GradleLoadedSerializer());
        callback.accept(EventType2.HARDWARE_1_0, new HardwareSerializer());
        callback.accept(EventType2.JVM_ARGS_1_0, new JvmArgsSerializer());
        // JVM_1_0 and JVM_ARGS_1_0 on the line above are separate constants with separate
        // serializers, so changing one of them does not affect the other.
        callback.accept(EventType2.JVM_1_0, new JvmSerializer());
        callback.accept(EventType2.LOCALITY_1_0, new LocalitySerializer());
        callback.accept(EventType2.OS_1_0, new OsSerializer());
        // The two output event types, log and styled text, start at 1_0 here. Their later versions
        // appear further down as extra lines (1_1 and 1_2 for the log event, 1_1 for styled text)
        // rather than replacing these.
        callback.accept(EventType2.OUTPUT_LOG_EVENT_1_0, new OutputLogEventSerializer());
        callback.accept(EventType2.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEventSerializer());
        callback.accept(EventType2.PLUGIN_APPLIED_1_0, new PluginAppliedSerializer());
        callback.accept(EventType2.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinishedSerializer());
        callback.accept(EventType2.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStartedSerializer());
        callback.accept(EventType2.PROJECT_STRUCTURE_1_0, new ProjectStructureSerializer());
        callback.accept(EventType2.PROJECTS_EVALUATED_1_0, new ProjectsEvaluatedSerializer());
        callback.accept(EventType2.PROJECTS_LOADED_1_0, new ProjectsLoadedSerializer());
        callback.accept(EventType2.SETTINGS_EVALUATED_1_0, new SettingsEvaluatedSerializer());
        // TASK_FINISHED has nine entries in this method: 1_0 here, then 1_1, 1_2, 1_3, 1_4, 1_5,
        // 1_6, 1_7 and 1_8 further down. Each has its own serializer, whose name carries the
        // version digits, as with TaskFinished18Serializer for 1_8. Deleting an older line removes
        // that version's pairing even if a higher version stays.
        callback.accept(EventType2.TASK_FINISHED_1_0, new TaskFinishedSerializer());
        // TASK_STARTED follows the same scheme with six entries: 1_0 here, 1_1 and 1_2 a few lines
        // below, then 1_3, 1_4 and 1_5.
        callback.accept(EventType2.TASK_STARTED_1_0, new TaskStartedSerializer());
        callback.accept(EventType2.TEST_FINISHED_1_0, new TestFinishedSerializer());
        callback.accept(EventType2.TEST_OUTPUT_1_0, new TestOutputSerializer());
        callback.accept(EventType2.TEST_STARTED_1_0, new TestStartedSerializer());
        // This is the first line in the sequence that registers a second version of an event
        // already paired above, TASK_FINISHED_1_0. The serializer name encodes the version by
        // dropping the underscore, so 1_1 becomes TaskFinished11Serializer.
        callback.accept(EventType2.TASK_FINISHED_1_1, new TaskFinished11Serializer());
        callback.accept(EventType2.USER_LINK_1_0, new UserLinkSerializer());
        callback.accept(EventType2.USER_NAMED_VALUE_1_0, new UserNamedValueSerializer());
        callback.accept(EventType2.USER_TAG_1_0, new UserTagSerializer());
        callback.accept(EventType2.BUILD_MODES_1_1, new BuildModes11Serializer());
        // Some first versions do carry digits in the serializer name, as
        // ConfigurationResolutionData10Serializer does here for 1_0. The name alone therefore does
        // not show whether a higher version exists; the enum constant on the same line is the key
        // that counts.
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionData10Serializer());
        // A change in the first number of the suffix gets its own line too.
        // CONFIGURATION_RESOLUTION_FINISHED goes 1_0, then 2_0 here, 3_0 and 4_0 further down,
        // each with a separate serializer such as ConfigurationResolutionFinished40Serializer.
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished20Serializer());
        callback.accept(EventType2.TASK_FINISHED_1_2, new TaskFinished12Serializer());
        callback.accept(EventType2.TASK_STARTED_1_1, new TaskStarted11Serializer());
        callback.accept(EventType2.TASK_STARTED_1_2, new TaskStarted12Serializer());
        // The network download activity pair appears in several versions that do not move
        // together. Finished goes 1_0, 1_1, 1_2 and started goes 1_0, 1_1, 1_2, but they are
        // reached on different lines, so a started and finished pair need not share a version
        // suffix.
        callback.accept(EventType2.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinished10Serializer());
        callback.accept(EventType2.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStarted10Serializer());
        callback.accept(EventType2.TASK_FINISHED_1_3, new TaskFinished13Serializer());
        callback.accept(EventType2.BASIC_MEMORY_STATS_1_1, new BasicMemoryStats11Serializer());
        callback.accept(EventType2.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigurationSerializer());
        callback.accept(EventType2.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished11Serializer());
        callback.accept(EventType2.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted11Serializer());
        callback.accept(EventType2.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasksSerializer());
        callback.accept(EventType2.SCOPE_IDS_1_0, new ScopeIdsSerializer());
        callback.accept(EventType2.TASK_FINISHED_1_4, new TaskFinished14Serializer());
        callback.accept(EventType2.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummarySerializer());
        callback.accept(EventType2.TASK_STARTED_1_3, new TaskStarted13Serializer());
        // The build cache pack, remote load, remote store and unpack events come in started and
        // finished pairs at 1_0. Later lines raise the finished side to 1_1 (and remote store to
        // 1_2) and the started side to 2_0, so each side of a pair has its own version track.
        callback.accept(EventType2.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinishedSerializer());
        callback.accept(EventType2.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStartedSerializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinishedSerializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStartedSerializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinishedSerializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStartedSerializer());
        callback.accept(EventType2.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinishedSerializer());
        callback.accept(EventType2.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStartedSerializer());
        callback.accept(EventType2.FILE_REF_ROOTS_1_0, new FileRefRootsSerializer());
        callback.accept(EventType2.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinishedSerializer());
        callback.accept(EventType2.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStartedSerializer());
        // PROJECT_STRUCTURE has three entries: 1_0 above, 1_1 here and 1_2 a few lines below.
        callback.accept(EventType2.PROJECT_STRUCTURE_1_1, new ProjectStructure11Serializer());
        callback.accept(EventType2.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinishedSerializer());
        callback.accept(EventType2.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStartedSerializer());
        callback.accept(EventType2.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinishedSerializer());
        callback.accept(EventType2.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStartedSerializer());
        callback.accept(EventType2.DAEMON_STATE_1_1, new DaemonState11Serializer());
        callback.accept(EventType2.ENCODING_1_0, new EncodingSerializer());
        callback.accept(EventType2.PROJECT_STRUCTURE_1_2, new ProjectStructure12Serializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted11Serializer());
        callback.accept(EventType2.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished11Serializer());
        callback.accept(EventType2.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted11Serializer());
        callback.accept(EventType2.TASK_STARTED_1_4, new TaskStarted14Serializer());
        callback.accept(EventType2.TASK_FINISHED_1_5, new TaskFinished15Serializer());
        callback.accept(EventType2.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished11Serializer());
        callback.accept(EventType2.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted11Serializer());
        // The next six lines pair the started and finished events for settings evaluation, build
        // loading and project loading, all at 1_0. LOAD_BUILD_STARTED later gets a 1_1 line while
        // its finished event stays at 1_0.
        callback.accept(EventType2.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinishedSerializer());
        callback.accept(EventType2.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStartedSerializer());
        callback.accept(EventType2.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinishedSerializer());
        callback.accept(EventType2.LOAD_BUILD_STARTED_1_0, new LoadBuildStartedSerializer());
        callback.accept(EventType2.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinishedSerializer());
        callback.accept(EventType2.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStartedSerializer());
        callback.accept(EventType2.OUTPUT_LOG_EVENT_1_1, new OutputLogEvent11Serializer());
        callback.accept(EventType2.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent11Serializer());
        // These finished events move to 1_1 while their started counterparts stay at 1_0 until the
        // 2_0 lines near the end. A lookup for a started constant still lands on the 1_0
        // serializers registered earlier.
        callback.accept(EventType2.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished11Serializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished11Serializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished11Serializer());
        callback.accept(EventType2.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished11Serializer());
        callback.accept(EventType2.BUILD_FINISHED_1_1, new BuildFinished11Serializer());
        callback.accept(EventType2.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinishedSerializer());
        callback.accept(EventType2.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStartedSerializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData11Serializer());
        callback.accept(EventType2.EXCEPTION_DATA_1_0, new ExceptionDataSerializer());
        callback.accept(EventType2.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished12Serializer());
        callback.accept(EventType2.OUTPUT_LOG_EVENT_1_2, new OutputLogEvent12Serializer());
        // From here to TASK_REGISTRATION_STARTED, each event is registered as a finished and
        // started pair. The finished line comes first in every pair, the reverse of several
        // earlier groups, so the listing order follows no single rule.
        callback.accept(EventType2.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinishedSerializer());
        callback.accept(EventType2.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStartedSerializer());
        callback.accept(EventType2.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinishedSerializer());
        callback.accept(EventType2.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStartedSerializer());
        callback.accept(EventType2.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished12Serializer());
        callback.accept(EventType2.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinishedSerializer());
        callback.accept(EventType2.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStartedSerializer());
        callback.accept(EventType2.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinishedSerializer());
        callback.accept(EventType2.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStartedSerializer());
        callback.accept(EventType2.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinishedSerializer());
        callback.accept(EventType2.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStartedSerializer());
        callback.accept(EventType2.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinishedSerializer());
        callback.accept(EventType2.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStartedSerializer());
        callback.accept(EventType2.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinishedSerializer());
        callback.accept(EventType2.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStartedSerializer());
        callback.accept(EventType2.TEST_FINISHED_1_1, new TestFinished11Serializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData12Serializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted12Serializer());
        // Deprecation data spans three constants, trace data, usage and notice, each with later
        // versions: trace data and usage get 1_1 and notice gets 1_1 further down.
        callback.accept(EventType2.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceDataSerializer());
        callback.accept(EventType2.DEPRECATED_USAGE_1_0, new DeprecatedUsageSerializer());
        callback.accept(EventType2.DEPRECATION_NOTICE_1_0, new DeprecationNoticeSerializer());
        callback.accept(EventType2.EXCEPTION_DATA_1_1, new ExceptionData11Serializer());
        callback.accept(EventType2.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinishedSerializer());
        callback.accept(EventType2.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStartedSerializer());
        callback.accept(EventType2.LOAD_BUILD_STARTED_1_1, new LoadBuildStarted11Serializer());
        callback.accept(EventType2.REPOSITORY_1_0, new RepositorySerializer());
        callback.accept(EventType2.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinishedSerializer());
        callback.accept(EventType2.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStartedSerializer());
        callback.accept(EventType2.TASK_FINISHED_1_6, new TaskFinished16Serializer());
        // The task inputs group covers file property roots, file properties, snapshot settings,
        // implementation, property names, snapshotting start and finish, and value properties, one
        // serializer each. TASK_INPUTS_FILE_PROPERTY later gets 1_1 and
        // TASK_INPUTS_SNAPSHOTTING_FINISHED jumps to 2_0.
        callback.accept(EventType2.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRootSerializer());
        callback.accept(EventType2.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFilePropertySerializer());
        callback.accept(EventType2.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSettingSerializer());
        callback.accept(EventType2.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementationSerializer());
        callback.accept(EventType2.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNamesSerializer());
        callback.accept(EventType2.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinishedSerializer());
        callback.accept(EventType2.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStartedSerializer());
        callback.accept(EventType2.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValuePropertiesSerializer());
        callback.accept(EventType2.TASK_STARTED_1_5, new TaskStarted15Serializer());
        callback.accept(EventType2.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackDataSerializer());
        callback.accept(EventType2.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData11Serializer());
        callback.accept(EventType2.DEPRECATED_USAGE_1_1, new DeprecatedUsage11Serializer());
        callback.accept(EventType2.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionDataSerializer());
        callback.accept(EventType2.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessorSerializer());
        // CONFIGURATION_RESOLUTION_DATA reaches 1_3 here and 2_0 on the line after the next,
        // giving five entries: 1_0, 1_1, 1_2, 1_3 and 2_0.
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData13Serializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted13Serializer());
        callback.accept(EventType2.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted12Serializer());
        callback.accept(EventType2.TASK_ACTION_FINISHED_1_0, new TaskActionFinishedSerializer());
        callback.accept(EventType2.TASK_ACTION_STARTED_1_0, new TaskActionStartedSerializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData20Serializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished30Serializer());
        callback.accept(EventType2.PLANNED_TASK_1_0, new PlannedTask10Serializer());
        callback.accept(EventType2.DEPRECATION_NOTICE_1_1, new DeprecationNotice11Serializer());
        // These settings event types are each registered once at 1_0. Only USER_CAPTURE_SETTINGS
        // gets a later 1_1 line, near the end of the method.
        callback.accept(EventType2.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettingsSerializer());
        callback.accept(EventType2.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettingsSerializer());
        callback.accept(EventType2.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettingsSerializer());
        callback.accept(EventType2.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettingsSerializer());
        callback.accept(EventType2.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty11Serializer());
        // The PTS constants are used as named. Task selection started and finished, not-selected
        // test and the duration estimate each get their own serializer, and
        // PTS_TASK_SELECTION_STARTED later gets 1_1.
        callback.accept(EventType2.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStartedSerializer());
        callback.accept(EventType2.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinishedSerializer());
        callback.accept(EventType2.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTestSerializer());
        callback.accept(EventType2.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimateSerializer());
        callback.accept(EventType2.TEST_STARTED_1_1, new TestStarted11Serializer());
        // Configuration cache store and load each have a started and a finished event. Both
        // finished events later get a 1_1 line, and a separate fingerprint-check finished event
        // appears as the last registration.
        callback.accept(EventType2.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStartedSerializer());
        callback.accept(EventType2.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinishedSerializer());
        callback.accept(EventType2.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStartedSerializer());
        callback.accept(EventType2.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinishedSerializer());
        callback.accept(EventType2.BUILD_MODES_1_2, new BuildModes12Serializer());
        callback.accept(EventType2.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration11Serializer());
        callback.accept(EventType2.JAVA_TOOLCHAIN_1_0, new JavaToolchainSerializer());
        callback.accept(EventType2.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsageSerializer());
        callback.accept(EventType2.TASK_FINISHED_1_7, new TaskFinished17Serializer());
        callback.accept(EventType2.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished12Serializer());
        callback.accept(EventType2.BUILD_IDENTIFIED_1_0, new BuildIdentifiedSerializer());
        callback.accept(EventType2.TEST_STARTED_1_2, new TestStarted12Serializer());
        callback.accept(EventType2.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinished40Serializer());
        callback.accept(EventType2.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinished20Serializer());
        // Task identity, planned transform step identity, planned node and the transform step
        // started and finished events sit next to each other. PLANNED_TRANSFORM_STEP_FINISHED gets
        // 1_1 a few lines later.
        callback.accept(EventType2.TASK_IDENTITY_1_0, new TaskIdentitySerializer());
        callback.accept(EventType2.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentitySerializer());
        callback.accept(EventType2.PLANNED_NODE_1_0, new PlannedNodeSerializer());
        callback.accept(EventType2.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStartedSerializer());
        callback.accept(EventType2.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinishedSerializer());
        callback.accept(EventType2.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummarySerializer());
        callback.accept(EventType2.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfigurationSerializer());
        // This run covers test discovery, distribution configuration, executor assignment and
        // release, input and output file transfer batches, and remote executor requests, each at
        // 1_0 with its own serializer.
        callback.accept(EventType2.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStartedSerializer());
        callback.accept(EventType2.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinishedSerializer());
        callback.accept(EventType2.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfigurationSerializer());
        callback.accept(EventType2.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssignedSerializer());
        callback.accept(EventType2.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleasedSerializer());
        callback.accept(EventType2.TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestInputFileTransferBatchFinishedSerializer());
        callback.accept(EventType2.TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestInputFileTransferBatchStartedSerializer());
        callback.accept(EventType2.TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestOutputFileTransferBatchFinishedSerializer());
        callback.accept(EventType2.TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestOutputFileTransferBatchStartedSerializer());
        callback.accept(EventType2.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequestedSerializer());
        // TEST_STARTED reaches 1_3 here; the other entries are 1_0, 1_1 and 1_2 on earlier lines,
        // so four test-started serializers are registered in all.
        callback.accept(EventType2.TEST_STARTED_1_3, new TestStarted13Serializer());
        callback.accept(EventType2.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStarted11Serializer());
        callback.accept(EventType2.END_OF_BUILD_STARTED_1_0, new EndOfBuildStartedSerializer());
        callback.accept(EventType2.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinished11Serializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_STORE_FINISHED_1_2, new BuildCacheRemoteStoreFinished12Serializer());
        callback.accept(EventType2.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinished11Serializer());
        callback.accept(EventType2.ISOLATED_PROJECTS_SETTINGS_1_0, new IsolatedProjectsSettingsSerializer());
        // The transform events cover identification, the execution request, execution start and
        // finish, input snapshotting start and finish, and action start and finish.
        // TRANSFORM_EXECUTION_FINISHED later adds 1_1 and a separate skipped event.
        callback.accept(EventType2.TRANSFORM_IDENTIFICATION_1_0, new TransformIdentificationSerializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequestSerializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStartedSerializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_FINISHED_1_0, new TransformExecutionFinishedSerializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0, new TransformExecutionInputsSnapshottingStartedSerializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TransformExecutionInputsSnapshottingFinishedSerializer());
        callback.accept(EventType2.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStartedSerializer());
        callback.accept(EventType2.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinishedSerializer());
        // These 2_0 lines give the started sides of the pack, unpack, remote load and remote store
        // events a new major version. The 1_0 started lines above stay registered, so both
        // versions of each started event keep a serializer.
        callback.accept(EventType2.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStarted20Serializer());
        callback.accept(EventType2.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStarted20Serializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStarted20Serializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStarted20Serializer());
        // Local build cache load and store are registered as separate started and finished events
        // from the remote ones above, and BUILD_CACHE_REMOTE_DISABLED_1_0 follows as an event with
        // no started or finished partner.
        callback.accept(EventType2.BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new BuildCacheLocalLoadStartedSerializer());
        callback.accept(EventType2.BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new BuildCacheLocalLoadFinishedSerializer());
        callback.accept(EventType2.BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new BuildCacheLocalStoreStartedSerializer());
        callback.accept(EventType2.BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new BuildCacheLocalStoreFinishedSerializer());
        callback.accept(EventType2.BUILD_CACHE_REMOTE_DISABLED_1_0, new BuildCacheRemoteDisabledSerializer());
        // TASK_FINISHED_1_8 is the ninth and highest task-finished version in this method.
        callback.accept(EventType2.TASK_FINISHED_1_8, new TaskFinished18Serializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_FINISHED_1_1, new TransformExecutionFinished11Serializer());
        callback.accept(EventType2.TRANSFORM_EXECUTION_SKIPPED_1_0, new TransformExecutionSkippedSerializer());
        callback.accept(EventType2.EXECUTION_PHASE_STARTED_1_0, new ExecutionPhaseStartedSerializer());
        callback.accept(EventType2.CONFIGURATION_CACHE_STORE_FINISHED_1_1, new ConfigurationCacheStoreFinished11Serializer());
        callback.accept(EventType2.CONFIGURATION_CACHE_LOAD_FINISHED_1_1, new ConfigurationCacheLoadFinished11Serializer());
        callback.accept(EventType2.RESOURCE_USAGE_1_0, new ResourceUsageSerializer());
        callback.accept(EventType2.USER_CAPTURE_SETTINGS_1_1, new UserCaptureSettings11Serializer());
        // This is the last call, so the callback has received every pair once this line returns. A
        // new event type or version can be added here as one more callback.accept line, pairing
        // the constant with its serializer.
        callback.accept(EventType2.CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0, new ConfigurationCacheCheckFingerprintFinishedSerializer());
    }

}
