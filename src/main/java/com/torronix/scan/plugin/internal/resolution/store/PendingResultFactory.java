/*
 * Walks the resolved graph breadth-first from the root, converting each component, dependency,
 * selector, variant, attribute, capability and selection reason into store ids and keeping only
 * those ids. A component is converted once per result object, and only after its dependencies have
 * been converted, so its record carries the list of their ids. Unresolved dependencies are also
 * gathered as a map from dependency id to attempted selector id to failure id. The event's place
 * is reserved before anything else, so it is kept even when no result is present.
 */
package com.torronix.scan.plugin.internal.resolution.store;

import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Component_2_2;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.EventCommitter;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.gradle.api.artifacts.result.ComponentSelectionReason;
import org.gradle.api.artifacts.result.DependencyResult;
import org.gradle.api.artifacts.result.ResolvedComponentResult;
import org.gradle.api.artifacts.result.ResolvedDependencyResult;
import org.gradle.api.artifacts.result.ResolvedVariantResult;
import org.gradle.api.artifacts.result.UnresolvedDependencyResult;
import org.gradle.api.attributes.Attribute;
import org.gradle.api.attributes.AttributeContainer;
import org.gradle.api.capabilities.Capability;
import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;

/**
 * Converts Gradle's graph of resolved components into ids of the store, from the root component
 * along each resolved dependency: a component is its identity, its dependencies, the repository it
 * came from and why it was selected; a dependency is what it requested and what it got, or what it
 * attempted and the failure.
 */
final class PendingResultFactory {

    /**
     * Turns each converted value into the id that the pending result holds.
     */
    private final ConfigurationResolutionDataStore store;
    /**
     * Decides whether a component's identity includes its first variant.
     */
    private final VariantIdLookup variantIdLookup;
    /**
     * Supplies the requested attributes and capabilities of a dependency, or null for both.
     */
    private final DependencyConverter dependencyConverter;

    PendingResultFactory(ConfigurationResolutionDataStore store, VariantIdLookup variantIdLookup, DependencyConverter dependencyConverter) {
        this.store = store;
        this.variantIdLookup = variantIdLookup;
        this.dependencyConverter = dependencyConverter;
    }

    /**
     * Reserves the place of the finished event at the time the resolution finished.
     *
     * @param repositories the store's repository ids by Gradle's repository ids
     */
    PendingResult createPendingResult(long id, Timestamp timestamp, Map<String, Long> repositories, EventSink eventSink,
                                      Optional<ResolveConfigurationDependenciesBuildOperationType.Result> result, @Nullable Throwable failure) {
        // Started first, so the place is reserved at the given timestamp whether or not a result
        // follows.
        EventCommitter committer = eventSink.startEvent(timestamp);
        if (!result.isPresent()) {
            // Without a result, only the failure is kept: there is no root identity, the root
            // component id is zero and the maps are empty.
            return new PendingResult(id, committer, failure, Optional.empty(), 0, Collections.emptyMap(), Collections.emptyList(), Collections.emptyMap());
        }
        ResolvedComponentResult root = result.get().getRootComponent();
        // Keyed by object identity rather than equals, so each result object is converted once
        // even when several dependencies reach it; this also ends the walk on cycles.
        Map<ResolvedComponentResult, Long> componentIds = new IdentityHashMap<>();
        Map<Long, Long> identityToComponent = new LinkedHashMap<>();
        // Dependency id to attempted selector id to failure id, kept in insertion order so
        // iteration follows the walk.
        Map<Long, Map<Long, Long>> dependencyToFailures = new LinkedHashMap<>();
        // First in, first out, so the walk is breadth-first from the root.
        Deque<ResolvedComponentResult> toVisit = new ArrayDeque<>(Collections.singleton(root));
        while (!toVisit.isEmpty()) {
            ResolvedComponentResult component = toVisit.poll();
            // A component can be queued several times before it is processed; only the first poll
            // converts it.
            if (componentIds.containsKey(component)) {
                continue;
            }
            List<Long> dependencies = new ArrayList<>();
            for (DependencyResult dependency : component.getDependencies()) {
                // The id is taken before the branch so that the failure map below can be keyed by
                // it.
                long dependencyId = store.dependencyKey(toDependency(dependency));
                dependencies.add(dependencyId);
                if (dependency instanceof ResolvedDependencyResult) {
                    // Queued even when already converted; the check at the top of the loop skips
                    // it.
                    toVisit.add(((ResolvedDependencyResult) dependency).getSelected());
                } else {
                    UnresolvedDependencyResult unresolved = (UnresolvedDependencyResult) dependency;
                    // When two unresolved dependencies have the same id and the same attempted
                    // selector, only the last failure id is kept.
                    dependencyToFailures.computeIfAbsent(dependencyId, ignored -> new LinkedHashMap<>())
                        .put(store.resolveSelectorKey(unresolved.getAttempted()), store.recordFailure(unresolved.getFailure()));
                }
            }
            // Not cached, so the root's identity is computed again when the result is built.
            long identityId = identityId(component);
            // The repository is found in two steps: Gradle's repository id for the component, then
            // the store's id for that.
            long componentId = store.componentKey(new Component_2_2(identityId, dependencies, repositories.get(result.get().getRepositoryId(component)), reasons(component.getSelectionReason())));
            componentIds.put(component, componentId);
            // If two results share an identity id, the last component id overwrites the earlier
            // one here.
            identityToComponent.put(identityId, componentId);
        }
        // The root is converted first in the walk, so componentIds already holds it here.
        return new PendingResult(id, committer, failure, Optional.of(identityId(root)), componentIds.get(root), identityToComponent,
            attributeIds(result.get().getRequestedAttributes(), store), dependencyToFailures);
    }

    private long identityId(ResolvedComponentResult component) {
        // Only the first variant is turned into an id, and only when the lookup says so; otherwise
        // the identity is built from the component id alone.
        Long variantId = variantIdLookup.hasVariantId(component) ? store.variantKey(toVariant(component.getVariants().get(0))) : null;
        return store.resolveComponentKey(component.getId(), variantId);
    }

    private Variant_1_0 toVariant(ResolvedVariantResult variant) {
        return new Variant_1_0(variant.getDisplayName(), attributeIds(variant.getAttributes(), store), capabilityIds(variant.getCapabilities(), store));
    }

    private ComponentDependency_2_1 toDependency(DependencyResult dependency) {
        Long to = null;
        Long attempted = null;
        List<Long> attemptedReasons = null;
        if (dependency instanceof ResolvedDependencyResult) {
            // A resolved dependency records the identity it got, and attempted and its reasons
            // stay null.
            to = identityId(((ResolvedDependencyResult) dependency).getSelected());
        } else {
            UnresolvedDependencyResult unresolved = (UnresolvedDependencyResult) dependency;
            // An unresolved dependency records what was attempted and why instead, and to stays
            // null.
            attempted = store.resolveSelectorKey(unresolved.getAttempted());
            attemptedReasons = reasons(unresolved.getAttemptedReason());
        }
        // The requested attributes and capabilities come from the converter, so they are null
        // wherever the converter gives none.
        return new ComponentDependency_2_1(store.resolveSelectorKey(dependency.getRequested()), to, attempted, attemptedReasons,
            dependencyConverter.attributes(dependency.getRequested(), store), dependencyConverter.capabilities(dependency.getRequested(), store), dependency.isConstraint());
    }

    private List<Long> reasons(ComponentSelectionReason reason) {
        // One descriptor per description, in Gradle's order, made of the cause's enum name and the
        // description text.
        return CollectionUtils.map(reason.getDescriptions(), description -> store.selectionDescriptorKey(new ComponentSelectionDescriptor_1_0(description.getCause().name(), description.getDescription())));
    }

    /**
     * In the order of the attributes' names.
     */
    static List<Long> attributeIds(AttributeContainer attributes, ConfigurationResolutionDataStore store) {
        // Each value is stored in its string form, next to the attribute's name.
        return attributes.keySet().stream().sorted(Comparator.comparing(Attribute::getName))
            .map(attribute -> store.attributeKey(new Attribute_1_0(attribute.getName(), String.valueOf(attributes.getAttribute(attribute)))))
            .collect(Collectors.toList());
    }

    static List<Long> capabilityIds(List<Capability> capabilities, ConfigurationResolutionDataStore store) {
        // Keeps the capabilities' order and gives one id to each.
        return CollectionUtils.map(capabilities, capability -> store.capabilityKey(new Capability_1_0(capability.getGroup(), capability.getName(), capability.getVersion())));
    }
}
