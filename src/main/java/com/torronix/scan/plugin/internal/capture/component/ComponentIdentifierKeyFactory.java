/*
 * Maps a Gradle component identifier to a function that builds the event-model identity once the
 * variant id is known, which lets the same key be resolved later, for example by
 * KeyedComponentStore.resolveKey. Module identifiers keep group, module and version; project
 * identifiers keep the build's path or name and the project path; any other kind keeps its display
 * name and class name.
 */
package com.torronix.scan.plugin.internal.capture.component;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.features.VersionFeatures;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.gradle.dependencies.ProjectComponentIdentity_1_2;
import com.torronix.scan.eventmodel.gradle.dependencies.UnknownTypeComponentIdentity_1_1;

import java.util.function.Function;

import org.gradle.api.artifacts.component.ComponentIdentifier;
import org.gradle.api.artifacts.component.ModuleComponentIdentifier;
import org.gradle.api.artifacts.component.ProjectComponentIdentifier;

/**
 * The key of a resolved component for the {@link KeyedComponentStore}: its identity, given the
 * id of the variant it names. A project's build is named by its path where the Gradle version has
 * it, else by its name.
 */
public final class ComponentIdentifierKeyFactory {

    private final boolean buildPathAvailable;

    public ComponentIdentifierKeyFactory(BuildAgentVersion version) {
        // Checked once per factory, so every project key it makes names its build the same way.
        this.buildPathAvailable = version.isAtLeast(VersionFeatures.BUILD_IDENTIFIER_BUILD_PATH);
    }

    @SuppressWarnings("deprecation")
    public Function<Long, ComponentIdentity> create(ComponentIdentifier id) {
        if (id instanceof ModuleComponentIdentifier) {
            ModuleComponentIdentifier module = (ModuleComponentIdentifier) id;
            return variant -> new ModuleComponentIdentity_1_1(module.getGroup(), module.getModule(), module.getVersion(), variant);
        } else if (id instanceof ProjectComponentIdentifier) {
            ProjectComponentIdentifier project = (ProjectComponentIdentifier) id;
            // The build is read now, outside the lambda, so the returned function only captures
            // the string and the project.
            String buildPath = buildPathAvailable ? project.getBuild().getBuildPath() : project.getBuild().getName();
            return variant -> new ProjectComponentIdentity_1_2(buildPath, project.getProjectPath(), variant);
        }
        // Covers every identifier that is neither a module nor a project; the variant passed in
        // may be null.
        return variant -> new UnknownTypeComponentIdentity_1_1(id.getDisplayName(), id.getClass().getName(), variant);
    }
}
