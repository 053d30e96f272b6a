/*
 * Turns Gradle configuration-resolution build operations into scan events. attachListeners
 * registers a start handler and a finish handler for
 * ResolveConfigurationDependenciesBuildOperationType on the operation registry. The start handler
 * decides whether the resolution belongs to a project or to a script evaluation. It then interns
 * the configuration's repositories, whose callback appends repository events, attaches a
 * RequestState to the operation, and appends a ConfigurationResolutionStarted_1_3 event keyed by
 * the attachment's id. The finish handler reads that attachment back and hands the id, finish
 * time, repository map, result and failure to ConfigurationResolutionDataStore, which writes the
 * finished event later. A start that attached nothing leaves the finish handler with nothing to
 * report.
 */
package com.torronix.scan.plugin.internal.resolution;

import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_3;
import com.torronix.scan.eventmodel.gradle.Repository_1_0;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.dedup.Interner;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.interning.OperationScopes;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationContext;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.resolution.store.ConfigurationResolutionDataStore;
import com.torronix.scan.plugin.internal.capture.script.evaluation.ScriptEvaluation;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;
import org.gradle.configuration.ApplyScriptPluginBuildOperationType;
import org.gradle.configuration.project.ConfigureProjectBuildOperationType;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
public final class ConfigurationResolutionEvents {
    /**
     * The lambdas capture all four arguments. The interner and the operation scope created here
     * are shared by every resolution operation that the registered handlers see.
     */
    public static void attachListeners(
        EventSink eventSink,
        ConfigurationResolutionDataStore configurationResolutionDataStore,
        FileRefFactory fileRefFactory,
        BuildOperationRegistry operations
    ) {
        // The interner's callback builds a Repository_1_0 from the interned key's type, name and
        // properties and the id the interner assigned. It appends the event at the timestamp
        // passed to intern, after converting file and URI property values to file references.
        Interner<RepositoryInfo> repositories = Interner.create(event -> eventSink.append(event.timestamp, new Repository_1_0(event.id, event.key.type, event.key.name, convertProperties(event.key.properties, fileRefFactory))));
        // One scope is shared by every RequestState created below; it is handed into each of them
        // rather than used in this method.
        OperationScope<RequestState> operationScope = OperationScopes.create();
        operations
            .forType(ResolveConfigurationDependenciesBuildOperationType.class)
            .onStart((operationContext, details) -> {
                // A script configuration is reattributed below to a script evaluation, to the
                // project being configured, or to nothing at all.
                boolean scriptBuildOperation = details.isScriptConfiguration();
                Long scriptEvaluationId = null;
                String buildPath;
                String projectPath;
                if (scriptBuildOperation) {
                    // Either lookup can come back empty, because a script may run outside any
                    // project configuration and outside any script evaluation.
                    boolean haveConfigureProjectDetails = operationContext.has(ConfigureProjectBuildOperationType.Details.class);
                    ScriptEvaluation scriptEvaluation = operationContext.find(ScriptEvaluation.class);

                    boolean insideProjectScriptEvaluation = scriptEvaluation != null;

                    ConfigureProjectBuildOperationType.Details configureProjectDetails = null;
                    if (haveConfigureProjectDetails) {
                        configureProjectDetails = operationContext.get(ConfigureProjectBuildOperationType.Details.class);
                    }

                    String configureProjectBuildPath = configureProjectDetails == null ? null : configureProjectDetails.getBuildPath();
                    String configureProjectProjectPath = configureProjectDetails == null ? null : configureProjectDetails.getProjectPath();

                    // With no configure-project details this pair holds two nulls. The match
                    // computed from it only matters when those details exist, because the first
                    // branch below already accepts their absence.
                    BuildProjectPath configureProjectBuildProjectPath = BuildProjectPath.create(configureProjectBuildPath, configureProjectProjectPath);
                    BuildProjectPath scriptTargetPath = getScriptTargetPath(operationContext);

                    // A null target, meaning no script-plugin details, never matches. Example: a
                    // script targeting build ":" project ":lib" while ":" ":app" is being
                    // configured does not match, so the project branch is taken.
                    boolean scriptTargetPathMatchesConfigureProject = scriptTargetPath != null && scriptTargetPath.equals(configureProjectBuildProjectPath);

                    // The resolution goes to the script evaluation when no project is being
                    // configured, or when the script targets that same project. The event then
                    // carries the evaluation id with null paths and is no longer flagged as a
                    // script operation.
                    if (insideProjectScriptEvaluation && (!haveConfigureProjectDetails || scriptTargetPathMatchesConfigureProject)) {
                        scriptEvaluationId = scriptEvaluation.id();
                        buildPath = null;
                        projectPath = null;
                        scriptBuildOperation = false;
                    } else if (configureProjectDetails != null) {
                        buildPath = configureProjectBuildPath;
                        projectPath = configureProjectProjectPath;
                        scriptBuildOperation = true;
                    } else {
                        // With neither a script evaluation nor a project to attribute to, no
                        // attachment and no start event are created. The finish handler then also
                        // returns early.
                        return;
                    }
                } else {
                    buildPath = details.getBuildPath();
                    projectPath = details.getProjectPath();
                }

                ResolutionInfo resolutionInfo = ResolutionInfo.create(
                    details,
                    buildPath,
                    projectPath,
                    details.getConfigurationName(),
                    scriptBuildOperation,
                    scriptEvaluationId
                );

                // The start time stamps both the repository events emitted by the interner and the
                // start event.
                Timestamp timestamp = operationContext.getStartTime();

                // When Gradle reports null repositories, the map stays empty, so the start event
                // gets an empty id list and the store gets an empty map.
                Map<String, Long> configurationRepositories = Collections.emptyMap();
                if (details.getRepositories() != null) {
                    configurationRepositories = new HashMap<String, Long>();
                    for (ResolveConfigurationDependenciesBuildOperationType.Repository repository : details.getRepositories()) {
                        RepositoryInfo repositoryInfo = new RepositoryInfo(repository.getName(), repository.getType(), repository.getProperties());
                        Long repositoryId = repositories.intern(repositoryInfo, timestamp);
                        // The map is keyed by Gradle's repository id string, while the value is
                        // the interned id. RepositoryInfo values that the interner treats as equal
                        // receive the same Long across configurations.
                        configurationRepositories.put(repository.getId(), repositoryId);
                    }
                }

                RequestState resolutionData = new RequestState(resolutionInfo, configurationRepositories, operationScope);
                // The id assigned to the attachment identifies this resolution both in the started
                // event and in the pending result created at finish.
                long id = operationContext.attach(resolutionData).id();

                eventSink.append(
                    timestamp,
                    new ConfigurationResolutionStarted_1_3(
                        id,
                        buildPath,
                        projectPath,
                        details.getConfigurationName(),
                        details.getConfigurationDescription(),
                        details.isConfigurationVisible(),
                        details.isConfigurationTransitive(),
                        repositoryIds(configurationRepositories),
                        scriptEvaluationId,
                        scriptBuildOperation
                    )
                );
            }).onFinish((operationContext, details, result, failure) -> {
                // This is null when the start handler returned early for a script resolution it
                // could not attribute.
                RequestState attachment = operationContext.findAttachment(RequestState.class);
                if (attachment == null) {
                    return;
                }
                // The finished event is not written here; the store keeps this as a pending result
                // until component data is final. A null result is passed as an empty Optional.
                configurationResolutionDataStore.addPendingResult(
                    attachment.id(),
                    operationContext.getFinishTime(),
                    eventSink,
                    attachment.repositories,
                    Optional.ofNullable(result),
                    failure
                );
            });
    }

    /**
     * Returns the build path and target path of the script plugin being applied, or null when the
     * context has no script-plugin details.
     */
    private static BuildProjectPath getScriptTargetPath(BuildOperationContext operationContext) {
        ApplyScriptPluginBuildOperationType.Details scriptDetails = null;
        if (operationContext.has(ApplyScriptPluginBuildOperationType.Details.class)) {
            scriptDetails = operationContext.get(ApplyScriptPluginBuildOperationType.Details.class);
        }
        return scriptDetails == null ? null : BuildProjectPath.create(scriptDetails.getBuildPath(), scriptDetails.getTargetPath());
    }

    /**
     * Copies the map, passing each value through convertValue and keeping the keys as they are.
     * The new map is presized to the input's size.
     */
    private static Map<String, Object> convertProperties(Map<String, ?> properties, FileRefFactory fileRefFactory) {
        Map<String, Object> result = new HashMap<String, Object>(properties.size());
        for (Map.Entry<String, ?> property : properties.entrySet()) {
            result.put(property.getKey(), convertValue(property.getValue(), fileRefFactory));
        }
        return result;
    }

    /**
     * The ids follow the HashMap's iteration order over its values, not the order in which Gradle
     * listed the repositories.
     */
    private static List<Long> repositoryIds(Map<String, Long> repositoryIds) {
        return CollectionUtils.map(repositoryIds.values(), Long::longValue);
    }

    /*
     * Replaces files and file URIs by file references, recursing into collections.
     * Other URIs become their ASCII string; any other value is returned unchanged.
     */
    private static Object convertValue(Object originalValue, FileRefFactory fileRefFactory) {
        // Any Collection, sets included, becomes an ArrayList in iteration order; for example, a
        // set of two Files becomes a list of two file refs. A Map is not a Collection, so it falls
        // through to the final branch unchanged.
        if (originalValue instanceof Collection) {
            Collection<?> collection = (Collection<?>) originalValue;
            List<Object> transformed = new ArrayList<Object>(collection.size());
            for (Object e : collection) {
                transformed.add(convertValue(e, fileRefFactory));
            }
            return transformed;
        }
        if (originalValue instanceof File) {
            return fileRefFactory.create((File) originalValue).toRef();
        }
        if (originalValue instanceof URI) {
            URI uri = (URI) originalValue;

            Object convertedValue;
            // Only the file scheme becomes a file reference. If the URI cannot be turned into a
            // File, the IllegalArgumentException is caught and the ASCII string is used instead.
            if ("file".equals(uri.getScheme())) {
                try {
                    File file = CollectionUtils.toFile(uri);
                    convertedValue = fileRefFactory.create(file).toRef();
                } catch (IllegalArgumentException e) {
                    convertedValue = uri.toASCIIString();
                }
            } else {
                convertedValue = uri.toASCIIString();
            }
            return convertedValue;
        } else {
            return originalValue;
        }
    }

    /**
     * A build path and project path pair compared by value, where either part may be null. It is
     * used only to tell whether a script's target is the project being configured.
     */
    private static final class BuildProjectPath {
        final String buildPath;
        final String projectPath;

        BuildProjectPath(String buildPath, String projectPath) {
            this.buildPath = buildPath;
            this.projectPath = projectPath;
        }

        public static BuildProjectPath create(String buildPath, String projectPath) {
            return new BuildProjectPath(buildPath, projectPath);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            BuildProjectPath that = (BuildProjectPath) o;

            if (!Objects.equals(buildPath, that.buildPath)) {
                return false;
            }
            return Objects.equals(projectPath, that.projectPath);
        }

        @Override
        public int hashCode() {
            // Null parts hash as 0, which agrees with equals treating two nulls as equal.
            int result = buildPath != null ? buildPath.hashCode() : 0;
            result = 31 * result + (projectPath != null ? projectPath.hashCode() : 0);
            return result;
        }
    }

    private ConfigurationResolutionEvents() {
    }
}
