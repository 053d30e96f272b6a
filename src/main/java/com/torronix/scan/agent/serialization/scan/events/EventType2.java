/*
 * Maps each listed, versioned EventData payload class to exactly one enum constant, so code can go
 * from a constant to its payload class and back. Each constant stores its payload class once,
 * through the constructor, and also holds a mutable descriptor slot that only getDescriptor and
 * setDescriptor touch. When the enum class initializes, Java first creates every constant and then
 * runs the static block, which passes EventType2.class, EventType.class and BuildToolType.GRADLE
 * to EventTypeRegistry.register. Only after that does it build the class-to-constant index that
 * forEventClass reads. Each constant must wrap a distinct class, because building that index fails
 * on a repeated key.
 */
package com.torronix.scan.agent.serialization.scan.events;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.AndroidPluginApplied_1_0;
import com.torronix.scan.eventmodel.gradle.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.gradle.AnnotationProcessor_1_0;
import com.torronix.scan.eventmodel.gradle.BasicMemoryStats_1_0;
import com.torronix.scan.eventmodel.gradle.BasicMemoryStats_1_1;
import com.torronix.scan.eventmodel.gradle.BuildAgent_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheConfiguration_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalLoadFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalStoreFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCachePackStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteDisabled_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_2;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildIdentified_1_0;
import com.torronix.scan.eventmodel.gradle.BuildModes_1_0;
import com.torronix.scan.eventmodel.gradle.BuildModes_1_1;
import com.torronix.scan.eventmodel.gradle.BuildModes_1_2;
import com.torronix.scan.eventmodel.gradle.BuildRequestedTasks_1_0;
import com.torronix.scan.eventmodel.gradle.BuildScanUploadSettings_1_0;
import com.torronix.scan.eventmodel.gradle.BuildSrcBuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildSrcBuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheCheckFingerprintFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheSettings_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_2;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_2_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_2_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_3_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_4_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_2;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_3;
import com.torronix.scan.eventmodel.gradle.DaemonState_1_0;
import com.torronix.scan.eventmodel.gradle.DaemonState_1_1;
import com.torronix.scan.eventmodel.gradle.DaemonUnhealthy_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsageTraceData_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsage_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.gradle.DeprecationNotice_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecationNotice_1_1;
import com.torronix.scan.eventmodel.gradle.Encoding_1_0;
import com.torronix.scan.eventmodel.gradle.EndOfBuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsFinished_1_0;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ExceptionData_1_0;
import com.torronix.scan.eventmodel.gradle.ExceptionData_1_1;
import com.torronix.scan.eventmodel.gradle.ExecutionPhaseStarted_1_0;
import com.torronix.scan.eventmodel.gradle.FileRefRoots_1_0;
import com.torronix.scan.eventmodel.gradle.FileSystemWatchingSettings_1_0;
import com.torronix.scan.eventmodel.gradle.GradleLoaded_1_0;
import com.torronix.scan.eventmodel.gradle.Hardware_1_0;
import com.torronix.scan.eventmodel.gradle.IsolatedProjectsSettings_1_0;
import com.torronix.scan.eventmodel.gradle.JvmArgs_1_0;
import com.torronix.scan.eventmodel.gradle.Jvm_1_0;
import com.torronix.scan.eventmodel.gradle.LifecycleListenerExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LifecycleListenerExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildStarted_1_1;
import com.torronix.scan.eventmodel.gradle.LoadProjectsFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LoadProjectsStarted_1_0;
import com.torronix.scan.eventmodel.gradle.Locality_1_0;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_0;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_1;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_2;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_0;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_1;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.gradle.Os_1_0;
import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_0;
import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_1;
import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_2;
import com.torronix.scan.eventmodel.gradle.OutputStyledTextEvent_1_0;
import com.torronix.scan.eventmodel.gradle.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.gradle.PlannedNode_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTask_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepFinished_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepFinished_1_1;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepIdentity_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepStarted_1_0;
import com.torronix.scan.eventmodel.gradle.PluginApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.PluginApplicationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.PluginApplied_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluated_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoaded_1_0;
import com.torronix.scan.eventmodel.gradle.Repository_1_0;
import com.torronix.scan.eventmodel.gradle.ResolvedRequestedTasks_1_0;
import com.torronix.scan.eventmodel.gradle.ResourceUsage_1_0;
import com.torronix.scan.eventmodel.gradle.ScopeIds_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptCompilationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptCompilationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.SettingsEvaluated_1_0;
import com.torronix.scan.eventmodel.gradle.TaskActionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskActionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_2;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_3;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_4;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_5;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_6;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_7;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_8;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_2;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TaskGraphWhenReadyExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphWhenReadyExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskIdentity_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsFilePropertyRoot_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsFileProperty_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsFileProperty_1_1;
import com.torronix.scan.eventmodel.gradle.TaskInputsFileSnapshotSetting_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsImplementation_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsPropertyNames_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSnapshottingFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSnapshottingFinished_2_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSnapshottingStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSummary_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsValueProperties_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRealizationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRealizationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationSummary_1_0;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_2;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_3;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_4;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_5;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TestOutput_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_2;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_3;
import com.torronix.scan.eventmodel.gradle.TransformActionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformActionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionRequest_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionSkipped_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TransformIdentification_1_0;
import com.torronix.scan.eventmodel.gradle.UserCaptureSettings_1_0;
import com.torronix.scan.eventmodel.gradle.UserCaptureSettings_1_1;
import com.torronix.scan.eventmodel.gradle.UserLink_1_0;
import com.torronix.scan.eventmodel.gradle.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.gradle.UserTag_1_0;
import com.torronix.scan.eventmodel.gradle.java.JavaToolchainUsage_1_0;
import com.torronix.scan.eventmodel.gradle.java.JavaToolchain_1_0;
import com.torronix.scan.eventmodel.gradle.pts.NotSelectedTestDurationEstimate_1_0;
import com.torronix.scan.eventmodel.gradle.pts.NotSelectedTest_1_0;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionStarted_1_1;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorReleased_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestTaskConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchStarted_1_0;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Implements TypedEventMapping<EventType> through three overrides: getDescriptor, setDescriptor
 * and getEventDataClass. Each constant name ends in the payload's version suffix, and older
 * versions stay listed beside newer ones. For example, TASK_FINISHED_1_0 through TASK_FINISHED_1_8
 * are nine constants wrapping nine distinct TaskFinished classes, and forEventClass resolves every
 * one of them.
 */
public enum EventType2 implements TypedEventMapping<EventType> {
    /**
     * Declaration order sets each constant's ordinal() and the order of values(), and
     * eventTypeByClass is filled in that same order. Blank lines split the list into groups. Later
     * groups add new versions of events that appear earlier instead of replacing them:
     * BUILD_MODES_1_0 here, and BUILD_MODES_1_1 and BUILD_MODES_1_2 further down, each keep their
     * own class and their own map entry.
     */
    ANDROID_PLUGIN_APPLIED_1_0(AndroidPluginApplied_1_0.class),
    BASIC_MEMORY_STATS_1_0(BasicMemoryStats_1_0.class),
    BUILD_AGENT_1_0(BuildAgent_1_0.class),
    /**
     * BUILD_FINISHED_1_0 and BUILD_FINISHED_1_1, in a later group, wrap different classes. A
     * payload of either version therefore resolves to its matching constant, never to the other.
     */
    BUILD_FINISHED_1_0(BuildFinished_1_0.class),
    BUILD_MODES_1_0(BuildModes_1_0.class),
    BUILD_REQUESTED_TASKS_1_0(BuildRequestedTasks_1_0.class),
    BUILD_STARTED_1_0(BuildStarted_1_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_1_0(ConfigurationResolutionFinished_1_0.class),
    CONFIGURATION_RESOLUTION_STARTED_1_0(ConfigurationResolutionStarted_1_0.class),
    DAEMON_STATE_1_0(DaemonState_1_0.class),
    DAEMON_UNHEALTHY_1_0(DaemonUnhealthy_1_0.class),
    GRADLE_LOADED_1_0(GradleLoaded_1_0.class),
    HARDWARE_1_0(Hardware_1_0.class),
    JVM_ARGS_1_0(JvmArgs_1_0.class),
    JVM_1_0(Jvm_1_0.class),
    LOCALITY_1_0(Locality_1_0.class),
    OS_1_0(Os_1_0.class),
    OUTPUT_LOG_EVENT_1_0(OutputLogEvent_1_0.class),
    OUTPUT_STYLED_TEXT_EVENT_1_0(OutputStyledTextEvent_1_0.class),
    PLUGIN_APPLIED_1_0(PluginApplied_1_0.class),
    PROJECT_EVALUATION_FINISHED_1_0(ProjectEvaluationFinished_1_0.class),
    PROJECT_EVALUATION_STARTED_1_0(ProjectEvaluationStarted_1_0.class),
    PROJECT_STRUCTURE_1_0(ProjectStructure_1_0.class),
    PROJECTS_EVALUATED_1_0(ProjectsEvaluated_1_0.class),
    PROJECTS_LOADED_1_0(ProjectsLoaded_1_0.class),
    SETTINGS_EVALUATED_1_0(SettingsEvaluated_1_0.class),
    /**
     * TASK_FINISHED_1_0 and TASK_FINISHED_1_1 are not adjacent; a few constants separate them.
     * forEventClass depends only on the wrapped class, so where a constant sits in the list never
     * changes a lookup. Position changes only ordinal() and the order of values().
     */
    TASK_FINISHED_1_0(TaskFinished_1_0.class),
    TASK_STARTED_1_0(TaskStarted_1_0.class),
    TEST_FINISHED_1_0(TestFinished_1_0.class),
    TEST_OUTPUT_1_0(TestOutput_1_0.class),
    TEST_STARTED_1_0(TestStarted_1_0.class),
    TASK_FINISHED_1_1(TaskFinished_1_1.class),
    USER_LINK_1_0(UserLink_1_0.class),
    USER_NAMED_VALUE_1_0(UserNamedValue_1_0.class),
    USER_TAG_1_0(UserTag_1_0.class),

    /**
     * BUILD_MODES_1_1 wraps BuildModes_1_1, a class separate from BuildModes_1_0. So
     * forEventClass(BuildModes_1_1.class) returns this constant, and
     * forEventClass(BuildModes_1_0.class) still returns BUILD_MODES_1_0.
     */
    BUILD_MODES_1_1(BuildModes_1_1.class),
    CONFIGURATION_RESOLUTION_DATA_1_0(ConfigurationResolutionData_1_0.class),
    /**
     * Finished events for configuration resolution have major versions 1_0, 2_0, 3_0 and 4_0, each
     * a separate class with its own constant.
     * forEventClass(ConfigurationResolutionFinished_2_0.class) yields this one. A bump in the
     * major version works the same way as a bump in the minor version.
     */
    CONFIGURATION_RESOLUTION_FINISHED_2_0(ConfigurationResolutionFinished_2_0.class),
    TASK_FINISHED_1_2(TaskFinished_1_2.class),
    TASK_STARTED_1_1(TaskStarted_1_1.class),
    TASK_STARTED_1_2(TaskStarted_1_2.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0(NetworkDownloadActivityFinished_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0(NetworkDownloadActivityStarted_1_0.class),
    TASK_FINISHED_1_3(TaskFinished_1_3.class),

    /**
     * BASIC_MEMORY_STATS_1_1 sits in a later group than BASIC_MEMORY_STATS_1_0, so it has the
     * higher ordinal. Both remain keys in eventTypeByClass, because adding a version never removes
     * the earlier constant.
     */
    BASIC_MEMORY_STATS_1_1(BasicMemoryStats_1_1.class),
    BUILD_CACHE_CONFIGURATION_1_0(BuildCacheConfiguration_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1(NetworkDownloadActivityFinished_1_1.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1(NetworkDownloadActivityStarted_1_1.class),
    RESOLVED_REQUESTED_TASKS_1_0(ResolvedRequestedTasks_1_0.class),
    SCOPE_IDS_1_0(ScopeIds_1_0.class),
    TASK_FINISHED_1_4(TaskFinished_1_4.class),
    TASK_INPUTS_SUMMARY_1_0(TaskInputsSummary_1_0.class),
    TASK_STARTED_1_3(TaskStarted_1_3.class),

    /**
     * The pack, remote load, remote store and unpack start events in this group are version 1_0.
     * Their 2_0 classes appear near the end of the list, each as its own constant. The matching
     * finished events continue at 1_1, and remote store continues to 1_2, so start and finish
     * versions of one cache operation do not move in step.
     */
    BUILD_CACHE_PACK_FINISHED_1_0(BuildCachePackFinished_1_0.class),
    BUILD_CACHE_PACK_STARTED_1_0(BuildCachePackStarted_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0(BuildCacheRemoteLoadFinished_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_1_0(BuildCacheRemoteLoadStarted_1_0.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_0(BuildCacheRemoteStoreFinished_1_0.class),
    BUILD_CACHE_REMOTE_STORE_STARTED_1_0(BuildCacheRemoteStoreStarted_1_0.class),
    BUILD_CACHE_UNPACK_FINISHED_1_0(BuildCacheUnpackFinished_1_0.class),
    BUILD_CACHE_UNPACK_STARTED_1_0(BuildCacheUnpackStarted_1_0.class),
    FILE_REF_ROOTS_1_0(FileRefRoots_1_0.class),
    PLUGIN_APPLICATION_FINISHED_1_0(PluginApplicationFinished_1_0.class),
    PLUGIN_APPLICATION_STARTED_1_0(PluginApplicationStarted_1_0.class),
    PROJECT_STRUCTURE_1_1(ProjectStructure_1_1.class),
    SCRIPT_APPLICATION_FINISHED_1_0(ScriptApplicationFinished_1_0.class),
    SCRIPT_APPLICATION_STARTED_1_0(ScriptApplicationStarted_1_0.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_0(TaskGraphCalculationFinished_1_0.class),
    TASK_GRAPH_CALCULATION_STARTED_1_0(TaskGraphCalculationStarted_1_0.class),

    /**
     * DAEMON_STATE_1_1 and DAEMON_STATE_1_0 both stay registered. Each is returned only for its
     * own class.
     */
    DAEMON_STATE_1_1(DaemonState_1_1.class),
    ENCODING_1_0(Encoding_1_0.class),
    PROJECT_STRUCTURE_1_2(ProjectStructure_1_2.class),

    /**
     * CONFIGURATION_RESOLUTION_STARTED reaches 1_3 further down, and the four started versions 1_0
     * to 1_3 each have an entry. The finished side instead moves through major versions, so the
     * two halves of this pair are numbered independently.
     */
    CONFIGURATION_RESOLUTION_STARTED_1_1(ConfigurationResolutionStarted_1_1.class),
    PROJECT_EVALUATION_FINISHED_1_1(ProjectEvaluationFinished_1_1.class),
    PROJECT_EVALUATION_STARTED_1_1(ProjectEvaluationStarted_1_1.class),
    TASK_STARTED_1_4(TaskStarted_1_4.class),

    TASK_FINISHED_1_5(TaskFinished_1_5.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_1(TaskGraphCalculationFinished_1_1.class),
    TASK_GRAPH_CALCULATION_STARTED_1_1(TaskGraphCalculationStarted_1_1.class),

    /**
     * Settings evaluation, build loading and project loading each come as a started and finished
     * pair in this group. Both halves of every pair are separate constants with separate classes.
     */
    EVALUATE_SETTINGS_FINISHED_1_0(EvaluateSettingsFinished_1_0.class),
    EVALUATE_SETTINGS_STARTED_1_0(EvaluateSettingsStarted_1_0.class),
    LOAD_BUILD_FINISHED_1_0(LoadBuildFinished_1_0.class),
    LOAD_BUILD_STARTED_1_0(LoadBuildStarted_1_0.class),
    LOAD_PROJECTS_FINISHED_1_0(LoadProjectsFinished_1_0.class),
    LOAD_PROJECTS_STARTED_1_0(LoadProjectsStarted_1_0.class),
    OUTPUT_LOG_EVENT_1_1(OutputLogEvent_1_1.class),
    OUTPUT_STYLED_TEXT_EVENT_1_1(OutputStyledTextEvent_1_1.class),

    /**
     * Finished version 1_1 of the four build cache operations and BuildFinished_1_1 are added
     * here. The 1_0 classes above still resolve to their own constants.
     */
    BUILD_CACHE_PACK_FINISHED_1_1(BuildCachePackFinished_1_1.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1(BuildCacheRemoteLoadFinished_1_1.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_1(BuildCacheRemoteStoreFinished_1_1.class),
    BUILD_CACHE_UNPACK_FINISHED_1_1(BuildCacheUnpackFinished_1_1.class),
    BUILD_FINISHED_1_1(BuildFinished_1_1.class),

    /**
     * Both this group and the next hold twenty-two constants. Apart from version bumps such as
     * OUTPUT_LOG_EVENT_1_2 and PROJECT_EVALUATION_FINISHED_1_2, this group mostly adds started and
     * finished pairs.
     */
    BUILD_SRC_BUILD_FINISHED_1_0(BuildSrcBuildFinished_1_0.class),
    BUILD_SRC_BUILD_STARTED_1_0(BuildSrcBuildStarted_1_0.class),
    CONFIGURATION_RESOLUTION_DATA_1_1(ConfigurationResolutionData_1_1.class),
    EXCEPTION_DATA_1_0(ExceptionData_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2(NetworkDownloadActivityFinished_1_2.class),
    OUTPUT_LOG_EVENT_1_2(OutputLogEvent_1_2.class),
    PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0(ProjectAfterEvaluateExecutionFinished_1_0.class),
    PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0(ProjectAfterEvaluateExecutionStarted_1_0.class),
    PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0(ProjectBeforeEvaluateExecutionFinished_1_0.class),
    PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0(ProjectBeforeEvaluateExecutionStarted_1_0.class),
    PROJECT_EVALUATION_FINISHED_1_2(ProjectEvaluationFinished_1_2.class),
    PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0(ProjectsEvaluatedExecutionFinished_1_0.class),
    PROJECTS_EVALUATED_EXECUTION_STARTED_1_0(ProjectsEvaluatedExecutionStarted_1_0.class),
    PROJECTS_LOADED_EXECUTION_FINISHED_1_0(ProjectsLoadedExecutionFinished_1_0.class),
    PROJECTS_LOADED_EXECUTION_STARTED_1_0(ProjectsLoadedExecutionStarted_1_0.class),
    TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0(TaskGraphWhenReadyExecutionFinished_1_0.class),
    TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0(TaskGraphWhenReadyExecutionStarted_1_0.class),
    TASK_REALIZATION_FINISHED_1_0(TaskRealizationFinished_1_0.class),
    TASK_REALIZATION_STARTED_1_0(TaskRealizationStarted_1_0.class),
    TASK_REGISTRATION_FINISHED_1_0(TaskRegistrationFinished_1_0.class),
    TASK_REGISTRATION_STARTED_1_0(TaskRegistrationStarted_1_0.class),
    TEST_FINISHED_1_1(TestFinished_1_1.class),

    /**
     * CONFIGURATION_RESOLUTION_DATA_1_2 joins 1_0 and 1_1. Version 1_3 and version 2_0 come in
     * later groups, giving five data classes in all.
     */
    CONFIGURATION_RESOLUTION_DATA_1_2(ConfigurationResolutionData_1_2.class),
    CONFIGURATION_RESOLUTION_STARTED_1_2(ConfigurationResolutionStarted_1_2.class),
    DEPRECATED_USAGE_TRACE_DATA_1_0(DeprecatedUsageTraceData_1_0.class),
    DEPRECATED_USAGE_1_0(DeprecatedUsage_1_0.class),
    DEPRECATION_NOTICE_1_0(DeprecationNotice_1_0.class),
    EXCEPTION_DATA_1_1(ExceptionData_1_1.class),
    LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0(LifecycleListenerExecutionFinished_1_0.class),
    LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0(LifecycleListenerExecutionStarted_1_0.class),
    LOAD_BUILD_STARTED_1_1(LoadBuildStarted_1_1.class),
    REPOSITORY_1_0(Repository_1_0.class),
    SCRIPT_COMPILATION_FINISHED_1_0(ScriptCompilationFinished_1_0.class),
    SCRIPT_COMPILATION_STARTED_1_0(ScriptCompilationStarted_1_0.class),
    TASK_FINISHED_1_6(TaskFinished_1_6.class),
    TASK_INPUTS_FILE_PROPERTY_ROOT_1_0(TaskInputsFilePropertyRoot_1_0.class),
    TASK_INPUTS_FILE_PROPERTY_1_0(TaskInputsFileProperty_1_0.class),
    TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0(TaskInputsFileSnapshotSetting_1_0.class),
    TASK_INPUTS_IMPLEMENTATION_1_0(TaskInputsImplementation_1_0.class),
    TASK_INPUTS_PROPERTY_NAMES_1_0(TaskInputsPropertyNames_1_0.class),
    TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0(TaskInputsSnapshottingFinished_1_0.class),
    TASK_INPUTS_SNAPSHOTTING_STARTED_1_0(TaskInputsSnapshottingStarted_1_0.class),
    TASK_INPUTS_VALUE_PROPERTIES_1_0(TaskInputsValueProperties_1_0.class),
    TASK_STARTED_1_5(TaskStarted_1_5.class),

    /**
     * DEPRECATED_USAGE_1_1 and DEPRECATED_USAGE_TRACE_DATA_1_1 are added alongside their 1_0
     * versions from the previous group. Both versions of each remain resolvable.
     */
    COLLECTION_CALLBACK_DATA_1_0(CollectionCallbackData_1_0.class),
    DEPRECATED_USAGE_TRACE_DATA_1_1(DeprecatedUsageTraceData_1_1.class),
    DEPRECATED_USAGE_1_1(DeprecatedUsage_1_1.class),
    ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0(AnnotationProcessorExecutionData_1_0.class),
    ANNOTATION_PROCESSOR_1_0(AnnotationProcessor_1_0.class),

    CONFIGURATION_RESOLUTION_DATA_1_3(ConfigurationResolutionData_1_3.class),
    CONFIGURATION_RESOLUTION_STARTED_1_3(ConfigurationResolutionStarted_1_3.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2(NetworkDownloadActivityStarted_1_2.class),

    TASK_ACTION_FINISHED_1_0(TaskActionFinished_1_0.class),
    TASK_ACTION_STARTED_1_0(TaskActionStarted_1_0.class),
    /**
     * CONFIGURATION_RESOLUTION_DATA_2_0 is listed after data versions 1_0 to 1_3.
     * forEventClass(ConfigurationResolutionData_1_3.class) and
     * forEventClass(ConfigurationResolutionData_2_0.class) return two different constants.
     */
    CONFIGURATION_RESOLUTION_DATA_2_0(ConfigurationResolutionData_2_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_3_0(ConfigurationResolutionFinished_3_0.class),
    PLANNED_TASK_1_0(PlannedTask_1_0.class),
    DEPRECATION_NOTICE_1_1(DeprecationNotice_1_1.class),

    BUILD_SCAN_UPLOAD_SETTINGS_1_0(BuildScanUploadSettings_1_0.class),
    CONFIGURATION_CACHE_SETTINGS_1_0(ConfigurationCacheSettings_1_0.class),
    FILE_SYSTEM_WATCHING_SETTINGS_1_0(FileSystemWatchingSettings_1_0.class),
    USER_CAPTURE_SETTINGS_1_0(UserCaptureSettings_1_0.class),
    TASK_INPUTS_FILE_PROPERTY_1_1(TaskInputsFileProperty_1_1.class),
    /**
     * The constant name and the payload class name differ here. PTS_TASK_SELECTION_STARTED_1_0
     * wraps TestSelectionStarted_1_0 from the pts package. Lookups go only through the class, so
     * forEventClass(TestSelectionStarted_1_0.class) returns this constant whatever it is called.
     * Do not derive a class name from a constant name, or the reverse.
     */
    PTS_TASK_SELECTION_STARTED_1_0(TestSelectionStarted_1_0.class),
    PTS_TASK_SELECTION_FINISHED_1_0(TestSelectionFinished_1_0.class),
    PTS_NOT_SELECTED_TEST_1_0(NotSelectedTest_1_0.class),
    PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0(NotSelectedTestDurationEstimate_1_0.class),
    TEST_STARTED_1_1(TestStarted_1_1.class),
    CONFIGURATION_CACHE_STORE_STARTED_1_0(ConfigurationCacheStoreStarted_1_0.class),
    CONFIGURATION_CACHE_STORE_FINISHED_1_0(ConfigurationCacheStoreFinished_1_0.class),
    CONFIGURATION_CACHE_LOAD_STARTED_1_0(ConfigurationCacheLoadStarted_1_0.class),
    CONFIGURATION_CACHE_LOAD_FINISHED_1_0(ConfigurationCacheLoadFinished_1_0.class),
    BUILD_MODES_1_2(BuildModes_1_2.class),
    BUILD_CACHE_CONFIGURATION_1_1(BuildCacheConfiguration_1_1.class),
    /**
     * Payload classes come from the gradle package and from its java, pts, test and
     * testdistribution subpackages. Map keys are Class objects, so two classes with the same
     * simple name in different packages would still be separate keys.
     */
    JAVA_TOOLCHAIN_1_0(JavaToolchain_1_0.class),
    JAVA_TOOLCHAIN_USAGE_1_0(JavaToolchainUsage_1_0.class),
    TASK_FINISHED_1_7(TaskFinished_1_7.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_2(TaskGraphCalculationFinished_1_2.class),
    BUILD_IDENTIFIED_1_0(BuildIdentified_1_0.class),
    TEST_STARTED_1_2(TestStarted_1_2.class),
    CONFIGURATION_RESOLUTION_FINISHED_4_0(ConfigurationResolutionFinished_4_0.class),
    TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0(TaskInputsSnapshottingFinished_2_0.class),

    /**
     * Task identity, transform step identity and planned node classes are all version 1_0 here.
     * PLANNED_TRANSFORM_STEP_FINISHED gets version 1_1 in a later group.
     */
    TASK_IDENTITY_1_0(TaskIdentity_1_0.class),
    PLANNED_TRANSFORM_STEP_IDENTITY_1_0(PlannedTransformStepIdentity_1_0.class),
    PLANNED_NODE_1_0(PlannedNode_1_0.class),
    PLANNED_TRANSFORM_STEP_STARTED_1_0(PlannedTransformStepStarted_1_0.class),
    PLANNED_TRANSFORM_STEP_FINISHED_1_0(PlannedTransformStepFinished_1_0.class),

    TASK_REGISTRATION_SUMMARY_1_0(TaskRegistrationSummary_1_0.class),
    TEST_TASK_CONFIGURATION_1_0(TestTaskConfiguration_1_0.class),

    TEST_DISCOVERY_STARTED_1_0(TestDiscoveryStarted_1_0.class),
    TEST_DISCOVERY_FINISHED_1_0(TestDiscoveryFinished_1_0.class),

    /**
     * This group adds eight constants for test distribution and test executors, all version 1_0,
     * wrapping classes from the test and testdistribution subpackages.
     */
    TEST_DISTRIBUTION_CONFIGURATION_1_0(TestDistributionConfiguration_1_0.class),
    TEST_EXECUTOR_ASSIGNED_1_0(TestExecutorAssigned_1_0.class),
    TEST_EXECUTOR_RELEASED_1_0(TestExecutorReleased_1_0.class),
    TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(TestInputFileTransferBatchFinished_1_0.class),
    TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0(TestInputFileTransferBatchStarted_1_0.class),
    TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(TestOutputFileTransferBatchFinished_1_0.class),
    TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0(TestOutputFileTransferBatchStarted_1_0.class),
    REMOTE_TEST_EXECUTORS_REQUESTED_1_0(RemoteTestExecutorsRequested_1_0.class),

    /**
     * TEST_STARTED_1_3 is the fourth TestStarted version listed; 1_0, 1_1 and 1_2 appear in
     * earlier groups, and each still resolves to its own constant.
     */
    TEST_STARTED_1_3(TestStarted_1_3.class),
    PTS_TASK_SELECTION_STARTED_1_1(TestSelectionStarted_1_1.class),
    END_OF_BUILD_STARTED_1_0(EndOfBuildStarted_1_0.class),
    PLANNED_TRANSFORM_STEP_FINISHED_1_1(PlannedTransformStepFinished_1_1.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_2(BuildCacheRemoteStoreFinished_1_2.class),
    /**
     * TEST_SELECTION_FINISHED_1_1 wraps TestSelectionFinished_1_1, while version 1_0 of the same
     * event is held by PTS_TASK_SELECTION_FINISHED_1_0. The prefixes differ, so a search by
     * constant-name prefix would miss one of the two versions.
     */
    TEST_SELECTION_FINISHED_1_1(TestSelectionFinished_1_1.class),
    ISOLATED_PROJECTS_SETTINGS_1_0(IsolatedProjectsSettings_1_0.class),

    TRANSFORM_IDENTIFICATION_1_0(TransformIdentification_1_0.class),
    TRANSFORM_EXECUTION_REQUEST_1_0(TransformExecutionRequest_1_0.class),
    TRANSFORM_EXECUTION_STARTED_1_0(TransformExecutionStarted_1_0.class),
    TRANSFORM_EXECUTION_FINISHED_1_0(TransformExecutionFinished_1_0.class),
    TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0(TransformExecutionInputsSnapshottingStarted_1_0.class),
    TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0(TransformExecutionInputsSnapshottingFinished_1_0.class),
    TRANSFORM_ACTION_STARTED_1_0(TransformActionStarted_1_0.class),
    TRANSFORM_ACTION_FINISHED_1_0(TransformActionFinished_1_0.class),

    /**
     * These four started events move from 1_0 to major version 2_0. The 1_0 constants stay in
     * place, so both generations of each class resolve.
     */
    BUILD_CACHE_PACK_STARTED_2_0(BuildCachePackStarted_2_0.class),
    BUILD_CACHE_UNPACK_STARTED_2_0(BuildCacheUnpackStarted_2_0.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_2_0(BuildCacheRemoteLoadStarted_2_0.class),
    BUILD_CACHE_REMOTE_STORE_STARTED_2_0(BuildCacheRemoteStoreStarted_2_0.class),

    BUILD_CACHE_LOCAL_LOAD_STARTED_1_0(BuildCacheLocalLoadStarted_1_0.class),
    BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0(BuildCacheLocalLoadFinished_1_0.class),
    BUILD_CACHE_LOCAL_STORE_STARTED_1_0(BuildCacheLocalStoreStarted_1_0.class),
    BUILD_CACHE_LOCAL_STORE_FINISHED_1_0(BuildCacheLocalStoreFinished_1_0.class),
    BUILD_CACHE_REMOTE_DISABLED_1_0(BuildCacheRemoteDisabled_1_0.class),

    /**
     * TASK_FINISHED_1_8 is the ninth and highest TaskFinished version listed. It is added next to
     * the eight earlier ones rather than in their place.
     */
    TASK_FINISHED_1_8(TaskFinished_1_8.class),
    TRANSFORM_EXECUTION_FINISHED_1_1(TransformExecutionFinished_1_1.class),
    TRANSFORM_EXECUTION_SKIPPED_1_0(TransformExecutionSkipped_1_0.class),
    EXECUTION_PHASE_STARTED_1_0(ExecutionPhaseStarted_1_0.class),
    CONFIGURATION_CACHE_STORE_FINISHED_1_1(ConfigurationCacheStoreFinished_1_1.class),
    CONFIGURATION_CACHE_LOAD_FINISHED_1_1(ConfigurationCacheLoadFinished_1_1.class),
    RESOURCE_USAGE_1_0(ResourceUsage_1_0.class),
    USER_CAPTURE_SETTINGS_1_1(UserCaptureSettings_1_1.class),
    /**
     * The semicolon ends the constant list, so any new constant must go before it. Appending at
     * the end keeps every existing ordinal unchanged, while inserting earlier shifts each later
     * ordinal by one. A new constant must wrap a class no other constant wraps, or building
     * eventTypeByClass fails.
     */
    CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0(ConfigurationCacheCheckFingerprintFinished_1_0.class);

    static {
        // Runs after every constant has been constructed but before eventTypeByClass is assigned,
        // because Java runs static initializers in source order. Any path from this call back into
        // forEventClass would see a null map. If this call throws, EventType2 fails to initialize
        // and no constant can be used.
        EventTypeRegistry.register(EventType2.class, EventType.class, BuildToolType.GRADLE);
    }

    /**
     * Final, and set exactly once per constant by the constructor. It is the key that
     * eventTypeByClass stores for the constant.
     */
    private final Class<? extends EventData> eventDataClass;
    /**
     * Not final and not set by the constructor, so it is null on each constant until setDescriptor
     * is called. Each enum constant is a single shared instance, so a value stored here is seen by
     * all code that uses that constant.
     */
    private EventTypeRegistry<EventType> descriptor;

    /**
     * Built from values() after the constants exist, since an enum constructor cannot read the
     * enum's own non-constant static fields. Collectors.toMap throws IllegalStateException on a
     * repeated key. If two constants wrapped the same class, class initialization would fail with
     * ExceptionInInitializerError, and later uses would fail with NoClassDefFoundError.
     * unmodifiableMap makes put or remove through this reference throw
     * UnsupportedOperationException.
     */
    private static final Map<? extends Class<? extends EventData>, EventType2> eventTypeByClass = Collections.unmodifiableMap(
        Arrays.stream(EventType2.values())
            .collect(Collectors.toMap(EventType2::getEventDataClass, Function.identity()))
    );

    <T extends EventData> EventType2(Class<T> eventDataClass) {
        // Stores the class exactly as passed. The type parameter T only ties the argument to an
        // EventData subtype and is not kept; the field holds it as Class<? extends EventData>.
        this.eventDataClass = eventDataClass;
    }

    /**
     * Returns whatever setDescriptor last stored on this constant, or null if setDescriptor has
     * never been called for it.
     */
    @Override
    public EventTypeRegistry<EventType> getDescriptor() {
        return descriptor;
    }

    /**
     * Overwrites any earlier value without checks, and a null argument clears the slot. The change
     * applies to the one shared constant, so every holder of that constant sees it.
     */
    @Override
    public void setDescriptor(EventTypeRegistry<EventType> descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Also serves as the key extractor when eventTypeByClass is built. Its return value for each
     * constant is therefore exactly the key forEventClass matches against.
     */
    @Override
    public Class<? extends EventData> getEventDataClass() {
        return eventDataClass;
    }

    /**
     * Exact-class lookup: forEventClass(TaskFinished_1_4.class) returns TASK_FINISHED_1_4. A class
     * that no constant wraps, including a subclass of a wrapped class, returns null rather than
     * throwing, so callers must check for null. The first call can trigger class initialization,
     * which runs the registration block before the map is built.
     */
    public static EventType2 forEventClass(Class<? extends EventData> eventClass) {
        // Map.get accepts any Object, so the wildcard key type of eventTypeByClass does not limit
        // the argument. Matching uses Class equality, which is identity for Class objects.
        return eventTypeByClass.get(eventClass);
    }

}
