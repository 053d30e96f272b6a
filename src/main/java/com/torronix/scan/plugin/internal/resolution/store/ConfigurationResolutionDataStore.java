/*
 * Collects the dependency-graph data of configuration resolutions and, once component data is
 * final, writes it out as index-based events. addPendingResult turns each finished resolution into
 * a PendingResult through a PendingResultFactory that is given this store. The package-private key
 * methods intern components, dependencies and selection descriptors in local operation scopes, and
 * take attribute, capability, variant and selector ids from the ComponentDataStore. The store
 * registers as that ComponentDataStore's listener; onComponentDataFinal then commits one
 * ConfigurationResolutionFinished_4_0 per pending result and publishes a
 * ConfigurationResolutionData_2_0 for getResolutionData. Build-agent version checks choose the
 * variant lookup, dependency converter and component key lookup.
 */
package com.torronix.scan.plugin.internal.resolution.store;

import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_2_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_4_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentDependency_3_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Component_2_2;
import com.torronix.scan.eventmodel.gradle.dependencies.Component_3_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ConfigurationResolutionResult_3_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.gradle.dependencies.ModuleComponentIdentity_1_2;
import com.torronix.scan.eventmodel.gradle.dependencies.ProjectComponentIdentity_1_2;
import com.torronix.scan.eventmodel.gradle.dependencies.ProjectComponentIdentity_1_3;
import com.torronix.scan.eventmodel.gradle.dependencies.UnknownTypeComponentIdentity_1_1;
import com.torronix.scan.eventmodel.gradle.dependencies.UnknownTypeComponentIdentity_1_2;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_2_0;
import com.torronix.enterprise.java.lazy.SettableValue;
import com.torronix.enterprise.java.lazy.SettableValues;
import com.torronix.enterprise.version.features.VersionFeatures;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.capture.component.ComponentDataStore;
import com.torronix.scan.plugin.internal.capture.component.ComponentIdentifierKeyFactory;
import com.torronix.scan.plugin.internal.capture.component.KeyedComponentStore;
import com.torronix.scan.plugin.internal.capture.component.LegacyComponentDataStore;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.util.CollectionBuilders;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.interning.Indexer;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.interning.OperationScopes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.gradle.api.artifacts.component.ComponentIdentifier;
import org.gradle.api.artifacts.component.ComponentSelector;
import org.gradle.api.internal.artifacts.configurations.ResolveConfigurationDependenciesBuildOperationType;

public final class ConfigurationResolutionDataStore implements ComponentDataStore.ComponentDataListener {
    /**
     * This is the name of a system property. When Boolean.getBoolean reads it as true, pending
     * results are committed in random order instead of the order in which they were added.
     */
    public static final String SHUFFLE_MODE_PROPERTY = ConfigurationResolutionDataStore.class.getName() + ".shuffleMode";

    /**
     * Components, dependencies and selection descriptors are interned in local scopes, each keyed
     * by its own key type. Attributes, capabilities, variants and selectors get their ids from the
     * component store instead.
     */
    private final OperationScope<Component_2_2> components = OperationScopes.create(ComponentKey.INSTANCE);
    private final OperationScope<ComponentDependency_2_1> dependencies = OperationScopes.create(DependencyKey.INSTANCE);
    private final OperationScope<ComponentSelectionDescriptor_1_0> selectionDescriptors = OperationScopes.create(SelectionDescriptorKey.INSTANCE);
    /**
     * Holds the exception-store ids of failures passed to recordFailure. The set drops duplicates,
     * and its iteration order fixes each failure's index in the output.
     */
    private final Set<Long> failureIds = new HashSet<>();
    /**
     * Pending results are held until onComponentDataFinal, in the order in which addPendingResult
     * was called.
     */
    private final List<PendingResult> pendingResults = new ArrayList<>();
    private final SettableValue<ConfigurationResolutionData_2_0> resolutionData = SettableValues.create();
    private final ComponentDataStore componentStore;
    private final ExceptionDataStore exceptionStore;
    private final PendingResultFactory pendingResultFactory;
    private final boolean shuffleEnabled;
    private final ComponentKeyLookup componentKeyLookup;

    public ConfigurationResolutionDataStore(
        ComponentDataStore componentStore,
        ExceptionDataStore exceptionStore,
        BuildAgentVersion version
    ) {
        this.componentStore = componentStore;
        this.exceptionStore = exceptionStore;
        this.pendingResultFactory = new PendingResultFactory(
            this,
            createVariantIdLookup(version),
            createDependencyConverter(version)
        );
        // The property is read once at construction, so changing it later has no effect on this
        // instance.
        this.shuffleEnabled = Boolean.getBoolean(SHUFFLE_MODE_PROPERTY);
        this.componentKeyLookup = createComponentKeyLookup(version, componentStore);
        // The store registers itself as a listener only after every field has been assigned.
        componentStore.addListener(this);
    }

    private static VariantIdLookup createVariantIdLookup(BuildAgentVersion version) {
        // Agents below the feature's version get a lookup that answers false for every result.
        return version.isAtLeast(VersionFeatures.VARIANT_ID_LOOKUP_SUPPORTED)
            ? new DefaultVariantIdLookup()
            : result -> false;
    }

    private static DependencyConverter createDependencyConverter(BuildAgentVersion version) {
        // Agents below the feature's version get DependencyConverter.NONE.
        return version.isAtLeast(VersionFeatures.DEPENDENCY_CONVERTER_SUPPORTED)
            ? new DefaultDependencyConverter()
            : DependencyConverter.NONE;
    }

    private static ComponentKeyLookup createComponentKeyLookup(BuildAgentVersion version, ComponentDataStore componentStore) {
        // The cast requires a KeyedComponentStore for newer agents and a LegacyComponentDataStore
        // for older ones. A store of the other kind fails here with a ClassCastException.
        if (version.isAtLeast(VersionFeatures.KEYED_COMPONENT_STORE_SUPPORTED)) {
            return new ComponentIdentifierKeyLookup((KeyedComponentStore) componentStore, new ComponentIdentifierKeyFactory(version));
        } else {
            return new DirectComponentKeyLookup((LegacyComponentDataStore) componentStore);
        }
    }

    /**
     * Delegates to whichever lookup the agent version selected; the newer lookup first turns the
     * Gradle identifier into a store key.
     */
    long resolveComponentKey(ComponentIdentifier id, Long variantId) {
        return componentKeyLookup.resolveKey(id, variantId);
    }

    @Override
    public void onComponentDataFinal(ComponentDataStore.FinalComponentData finalComponentData) {
        // The indexers assign positions to every interned component, dependency and selection
        // descriptor. All the indexes written below refer to these positions.
        Indexer<Component_2_2> componentSorting = Indexer.create(components);
        Indexer<ComponentDependency_2_1> dependencySorting = Indexer.create(dependencies);
        Indexer<ComponentSelectionDescriptor_1_0> selectionDescriptorSorting = Indexer.create(selectionDescriptors);
        // This is computed over the components of every resolution, so an identity shared by
        // components from different configurations also counts as a duplicate.
        Set<Long> identitiesWithMoreThanOneComponent = findDuplicateIdentities(components);
        // Copies the set into a list in the set's iteration order. That list is written as the
        // failure table, and each id's position in it becomes its index. Example: ids iterated as
        // 9 then 4 give the map {9→0, 4→1}.
        List<Long> failureIdList = CollectionUtils.map(failureIds, id -> id);
        Map<Long, Integer> failureIdToIndex;
        if (failureIdList.isEmpty()) {
            failureIdToIndex = Collections.emptyMap();
        } else {
            failureIdToIndex = new LinkedHashMap<>(failureIdList.size());
            {
                int index = 0;
                for (Long id : failureIdList) {
                    failureIdToIndex.put(id, index++);
                }
            }
        }

        // Every finished event is built with the same indexers as the shared data set afterwards.
        // The indexes in each event therefore point into the tables of that data.
        for (PendingResult pendingResult : shuffleIfEnabled(pendingResults)) {
            pendingResult.committer.commit(
                new ConfigurationResolutionFinished_4_0(
                    pendingResult.id,
                    buildResolutionResult(
                        pendingResult,
                        finalComponentData.identities,
                        componentSorting,
                        dependencySorting,
                        finalComponentData.attributes,
                        failureIdToIndex,
                        identitiesWithMoreThanOneComponent
                    ),
                    exceptionStore.idOf(pendingResult.failure)
                )
            );
        }

        // Identities have their variant references replaced by variant indexes. Components and
        // dependencies have their references replaced by indexes, and failure ids keep the order
        // used for failureIdToIndex.
        ConfigurationResolutionData_2_0 resolutionData = new ConfigurationResolutionData_2_0(
            CollectionUtils.map(finalComponentData.identities.values(), identity -> remapIdentity(identity, finalComponentData.variants)),
            CollectionUtils.map(componentSorting.values(), component -> sortComponent(component, dependencySorting, selectionDescriptorSorting, finalComponentData.identities)),
            CollectionUtils.map(dependencySorting.values(), dependency -> sortDependency(dependency, finalComponentData.attributes, finalComponentData.capabilities, finalComponentData.identities, selectionDescriptorSorting)),
            failureIdList,
            selectionDescriptorSorting.values(),
            finalComponentData.attributes.values(),
            finalComponentData.capabilities.values(),
            CollectionUtils.map(finalComponentData.variants.values(), variant -> sortVariant(
                variant,
                finalComponentData.attributes,
                finalComponentData.capabilities
            ))
        );
        this.resolutionData.set(resolutionData);
    }

    /**
     * Maps a Gradle component identifier, plus an optional variant key, to the component store's
     * key.
     */
    interface ComponentKeyLookup {
        long resolveKey(ComponentIdentifier id, Long variantId);
    }

    /**
     * Used for agents with keyed-store support: it builds a store key from the identifier before
     * asking the store.
     */
    private static final class ComponentIdentifierKeyLookup implements ComponentKeyLookup {

        private final KeyedComponentStore componentDataStore;
        private final ComponentIdentifierKeyFactory keyFactory;

        ComponentIdentifierKeyLookup(KeyedComponentStore componentDataStore, ComponentIdentifierKeyFactory keyFactory) {
            this.componentDataStore = componentDataStore;
            this.keyFactory = keyFactory;
        }

        @Override
        public long resolveKey(ComponentIdentifier id, Long variantId) {
            return componentDataStore.resolveKey(keyFactory.create(id), variantId);
        }
    }

    /**
     * Used for older agents, where the legacy store resolves the Gradle identifier directly.
     */
    private static final class DirectComponentKeyLookup implements ComponentKeyLookup {

        private final LegacyComponentDataStore componentDataStore;

        DirectComponentKeyLookup(LegacyComponentDataStore componentDataStore) {
            this.componentDataStore = componentDataStore;
        }

        @Override
        public long resolveKey(ComponentIdentifier id, Long variantId) {
            return componentDataStore.resolveKey(id, variantId);
        }
    }

    long resolveSelectorKey(ComponentSelector selector) {
        return componentStore.selectorId(selector);
    }

    /**
     * Ids from the local scopes are later converted to positions by the indexers in
     * onComponentDataFinal.
     */
    long componentKey(Component_2_2 component) {
        return components.idOf(component);
    }

    long dependencyKey(ComponentDependency_2_1 dependency) {
        return dependencies.idOf(dependency);
    }

    long selectionDescriptorKey(ComponentSelectionDescriptor_1_0 componentSelectionDescriptor) {
        return selectionDescriptors.idOf(componentSelectionDescriptor);
    }

    long attributeKey(Attribute_1_0 attribute) {
        return componentStore.attributeId(attribute);
    }

    long capabilityKey(Capability_1_0 capability) {
        return componentStore.capabilityId(capability);
    }

    long variantKey(Variant_1_0 variant) {
        return componentStore.variantId(variant);
    }

    /**
     * exceptionStore.idOf may return null, and only non-null ids are kept; the same id recorded
     * twice is stored once. The id, or null, is returned to the caller.
     */
    Long recordFailure(Throwable failure) {
        Long failureId = exceptionStore.idOf(failure);
        if (failureId != null) {
            failureIds.add(failureId);
        }
        return failureId;
    }

    /**
     * This only records the result. The finished event is produced once component data becomes
     * final.
     */
    public void addPendingResult(
        long id,
        Timestamp timestamp,
        EventSink eventSink,
        Map<String, Long> rawConfigurationRepositories,
        Optional<ResolveConfigurationDependenciesBuildOperationType.Result> result,
        Throwable failure
    ) {
        pendingResults.add(
            pendingResultFactory.createPendingResult(id, timestamp, rawConfigurationRepositories, eventSink, result, failure)
        );
    }

    /**
     * Returns the value set by onComponentDataFinal.
     */
    public ConfigurationResolutionData_2_0 getResolutionData() {
        return resolutionData.get();
    }

    /**
     * Returns the identity ids carried by more than one component, using Set.add returning false
     * to mark a repeat. Example: identities 4, 5, 4 give {4}.
     */
    private static Set<Long> findDuplicateIdentities(OperationScope<Component_2_2> components) {
        Set<Long> duplicates = new HashSet<>();
        Set<Long> seen = new HashSet<>();
        for (Component_2_2 component : components.entries().keySet()) {
            if (!seen.add(component.identity)) {
                duplicates.add(component.identity);
            }
        }
        return duplicates;
    }

    /**
     * Rewrites each identity into its next model version, replacing the variant reference with
     * that variant's index among the sorted variants. A null variant stays null, and any other
     * identity type throws IllegalArgumentException.
     */
    private static ComponentIdentity remapIdentity(ComponentIdentity identity, Indexer<Variant_1_0> sortedVariants) {
        if (identity instanceof ModuleComponentIdentity_1_1) {
            ModuleComponentIdentity_1_1 moduleIdentity = (ModuleComponentIdentity_1_1) identity;
            Integer variantIndex = moduleIdentity.variant == null ? null : sortedVariants.indexOf(moduleIdentity.variant);
            return new ModuleComponentIdentity_1_2(moduleIdentity.group, moduleIdentity.module, moduleIdentity.version, variantIndex);
        } else if (identity instanceof ProjectComponentIdentity_1_2) {
            ProjectComponentIdentity_1_2 projectIdentity = (ProjectComponentIdentity_1_2) identity;
            Integer variantIndex = projectIdentity.variant == null ? null : sortedVariants.indexOf(projectIdentity.variant);
            return new ProjectComponentIdentity_1_3(projectIdentity.buildPath, projectIdentity.projectPath, variantIndex);
        } else if (identity instanceof UnknownTypeComponentIdentity_1_1) {
            UnknownTypeComponentIdentity_1_1 unknownIdentity = (UnknownTypeComponentIdentity_1_1) identity;
            Integer variantIndex = unknownIdentity.variant == null ? null : sortedVariants.indexOf(unknownIdentity.variant);
            return new UnknownTypeComponentIdentity_1_2(unknownIdentity.displayName, unknownIdentity.className, variantIndex);
        } else {
            throw new IllegalArgumentException("Unexpected ComponentIdentity type: " + identity.getClass().getSimpleName());
        }
    }

    /**
     * Maps each failed identity's index to the index of its failure in the failure table.
     */
    private static Map<Integer, Integer> buildFailureIndexMap(
        Map<Long, Long> identityFailures,
        Indexer<ComponentIdentity> identitySorting,
        Map<Long, Integer> failureIdToIndex
    ) {
        // a TreeMap keeps the entries sorted by index, so the order in which entries are added
        // does not affect the iteration order
        TreeMap<Integer, Integer> result = new TreeMap<>();
        identityFailures.forEach((identityId, failureId) -> {
            result.put(identitySorting.indexOf(identityId), failureIdToIndex.get(failureId));
        });
        return result;
    }

    private static ConfigurationResolutionResult_3_0 buildResolutionResult(
        PendingResult pendingResult,
        Indexer<ComponentIdentity> identitySorting,
        Indexer<Component_2_2> componentSorting,
        Indexer<ComponentDependency_2_1> dependencySorting,
        Indexer<Attribute_1_0> attributeSorting,
        Map<Long, Integer> failureIdToIndex,
        Set<Long> identitiesWithMoreThanOneComponent
    ) {
        // A pending result without a root identity produces a null resolution result in the
        // finished event.
        return pendingResult.rootIdentityId.map(rootIdentityId -> new ConfigurationResolutionResult_3_0(
            componentSorting.indexOf(pendingResult.rootComponentId),
            identitySorting.indexOf(rootIdentityId),
            CollectionBuilders.collectWith(consumer -> pendingResult.identityToComponent.forEach((identityId, componentId) -> {
                // we only need to keep a mapping from ComponentIdentity index to Component index, if the identity
                // represents multiple components (in the whole resolution process)
                if (identitiesWithMoreThanOneComponent.contains(identityId)) {
                    consumer.accept(componentSorting.indexOf(componentId));
                }
            })),
            CollectionUtils.map(pendingResult.attributeIds, attributeSorting::indexOf),
            buildDependencyGraph(pendingResult, identitySorting, dependencySorting, failureIdToIndex)
        )).orElse(null);
    }

    private static Map<Integer, Map<Integer, Integer>> buildDependencyGraph(
        PendingResult pendingResult,
        Indexer<ComponentIdentity> identitySorting,
        Indexer<ComponentDependency_2_1> dependencySorting,
        Map<Long, Integer> failureIdToIndex
    ) {
        // The graph is empty when no dependency recorded a failure. Otherwise it maps each
        // dependency index to the identity-to-failure index map built for it.
        if (pendingResult.dependencyToFailures.isEmpty()) {
            return Collections.emptyMap();
        } else {
            // LinkedHashMap retains the insertion order

            LinkedHashMap<Integer, Map<Integer, Integer>> result = new LinkedHashMap<>(pendingResult.dependencyToFailures.size());
            pendingResult.dependencyToFailures.forEach((dependencyId, identityFailures) -> {
                result.put(
                    dependencySorting.indexOf(dependencyId),
                    buildFailureIndexMap(identityFailures, identitySorting, failureIdToIndex)
                );
            });
            return result;
        }
    }

    /**
     * Replaces the attribute and capability references with their indexes and keeps the display
     * name.
     */
    private static Variant_2_0 sortVariant(Variant_1_0 variant, Indexer<Attribute_1_0> sortedAttributes, Indexer<Capability_1_0> sortedCapabilities) {
        List<Integer> sortedAttributesIndices = sortedAttributes.indexesOf(variant.attributes);
        List<Integer> sortedCapabilitiesIndices = sortedCapabilities.indexesOf(variant.capabilities);
        return new Variant_2_0(
            variant.displayName,
            sortedAttributesIndices,
            sortedCapabilitiesIndices
        );
    }

    private static ComponentDependency_3_0 sortDependency(
        ComponentDependency_2_1 dependency,
        Indexer<Attribute_1_0> sortedAttributes,
        Indexer<Capability_1_0> sortedCapabilities,
        Indexer<ComponentIdentity> sortedIdentities,
        Indexer<ComponentSelectionDescriptor_1_0> sortedSelectionDescriptors
    ) {
        // Each optional field stays null when it is absent, so an absent list and an empty list
        // remain distinct in the output.
        List<Integer> sortedAttributesIndices = dependency.attributes == null ? null : sortedAttributes.indexesOf(dependency.attributes);
        List<Integer> sortedCapabilitiesIndices = dependency.capabilities == null ? null : sortedCapabilities.indexesOf(dependency.capabilities);
        List<Integer> sortedSelectionDescriptorsIndices = dependency.attemptedReasons == null ? null : sortedSelectionDescriptors.indexesOf(dependency.attemptedReasons);
        Integer toId = dependency.to == null ? null : sortedIdentities.indexOf(dependency.to);

        Integer requestedId = dependency.requested == null ? null : sortedIdentities.indexOf(dependency.requested);
        Integer attemptedId = dependency.attempted == null ? null : sortedIdentities.indexOf(dependency.attempted);

        return new ComponentDependency_3_0(
            requestedId,
            toId,
            attemptedId,
            sortedSelectionDescriptorsIndices,
            sortedAttributesIndices,
            sortedCapabilitiesIndices,
            dependency.constraint
        );
    }

    /**
     * The repository id is passed through unchanged rather than being turned into an index.
     */
    private static Component_3_0 sortComponent(Component_2_2 component, Indexer<ComponentDependency_2_1> sortedDeps, Indexer<ComponentSelectionDescriptor_1_0> selectionDescriptorSorting, Indexer<ComponentIdentity> sortedIdentity) {
        List<Integer> sortedDepIndices = sortedDeps.indexesOf(component.dependencies);
        List<Integer> selectionDescriptors = selectionDescriptorSorting.indexesOf(component.selectionReasons);
        Integer sortedIdentityIndex = sortedIdentity.indexOf(component.identity);
        return new Component_3_0(sortedIdentityIndex, sortedDepIndices, component.repositoryId, selectionDescriptors);
    }

    <T> Collection<T> shuffleIfEnabled(Collection<T> list) {
        // Returns a shuffled copy only when shuffle mode is on and the collection is not empty.
        // Otherwise the argument itself is returned, so pendingResults is never reordered in
        // place.
        if (shuffleEnabled && !list.isEmpty()) {
            ArrayList<T> copy = new ArrayList<T>(list);
            Collections.shuffle(copy);
            return copy;
        }
        return list;
    }

}
