/*
 * Hands out ids from four OperationScopes, for identities, attributes, capabilities and variants,
 * each created with a comparator over a string made from the object's fields. Requested selectors
 * and resolved keys share the identity scope. During the build callers take ids through the id
 * methods; finish then turns each scope into an Indexer, wraps the four in one FinalComponentData
 * and passes that same object to every listener, so a listener must be added before finish is
 * called to be told.
 */
package com.torronix.scan.plugin.internal.capture.component;

import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.gradle.dependencies.ProjectComponentIdentity_1_2;
import com.torronix.scan.eventmodel.gradle.dependencies.UnknownTypeComponentIdentity_1_1;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.interning.Indexer;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.interning.OperationScopes;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.gradle.api.artifacts.component.ComponentSelector;
import org.gradle.api.artifacts.component.ModuleComponentSelector;
import org.gradle.api.artifacts.component.ProjectComponentSelector;

/**
 * The component store of current Gradle versions: an identity is keyed by what identifies the
 * component (see {@link ComponentIdentifierKeyFactory}) and the variant it names. The tables are
 * sorted by content, so that they do not depend on the order in which configurations resolve.
 */
public final class KeyedComponentStore implements ComponentDataStore {

    /**
     * Identities are compared by sortKey, e.g. a module org.a:lib:1.0 with variant 3 by "[module,
     * org.a, lib, 1.0, 3]".
     */
    private final OperationScope<ComponentIdentity> identities = OperationScopes.create(Comparator.comparing(KeyedComponentStore::sortKey));
    private final OperationScope<Attribute_1_0> attributes = OperationScopes.create(Comparator.comparing(a -> Arrays.asList(a.name, a.value).toString()));
    private final OperationScope<Capability_1_0> capabilities = OperationScopes.create(Comparator.comparing(c -> Arrays.asList(c.group, c.name, c.version).toString()));
    /**
     * A variant is compared by its display name, then by its attribute and capability lists as
     * their toString renders them.
     */
    private final OperationScope<Variant_1_0> variants = OperationScopes.create(Comparator.comparing(v -> Arrays.asList(v.displayName, v.attributes, v.capabilities).toString()));
    /**
     * Copy-on-write, so adding a listener while finish iterates cannot throw; the loop sees the
     * list as it was when it began.
     */
    private final List<ComponentDataListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The id of the identity that the key gives for the variant id.
     */
    public long resolveKey(Function<Long, ComponentIdentity> key, @Nullable Long variantId) {
        // A null variantId reaches the identity constructor as a null variant, the same form that
        // selectorId uses.
        return identities.idOf(key.apply(variantId));
    }

    /**
     * A requested component is an identity of its own: the requested version of a module, a project, or another kind.
     */
    @Override
    public long selectorId(ComponentSelector selector) {
        if (selector instanceof ModuleComponentSelector) {
            ModuleComponentSelector module = (ModuleComponentSelector) selector;
            // The variant is null because a selector names a request, not a resolved variant, so
            // its sort key differs from that of a resolved identity with the same coordinates and
            // a variant.
            return identities.idOf(new ModuleComponentIdentity_1_1(module.getGroup(), module.getModule(), module.getVersion(), null));
        } else if (selector instanceof ProjectComponentSelector) {
            ProjectComponentSelector project = (ProjectComponentSelector) selector;
            // The build path comes straight from the selector, without the version check that
            // ComponentIdentifierKeyFactory makes.
            return identities.idOf(new ProjectComponentIdentity_1_2(project.getBuildPath(), project.getProjectPath(), null));
        }
        return identities.idOf(new UnknownTypeComponentIdentity_1_1(selector.getDisplayName(), selector.getClass().getName(), null));
    }

    @Override
    public long attributeId(Attribute_1_0 attribute) {
        return attributes.idOf(attribute);
    }

    @Override
    public long capabilityId(Capability_1_0 capability) {
        return capabilities.idOf(capability);
    }

    @Override
    public long variantId(Variant_1_0 variant) {
        return variants.idOf(variant);
    }

    @Override
    public void addListener(ComponentDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void finish() {
        FinalComponentData data = new FinalComponentData(Indexer.create(identities), Indexer.create(attributes), Indexer.create(capabilities), Indexer.create(variants));
        // Each listener receives the same FinalComponentData instance.
        listeners.forEach(listener -> listener.onComponentDataFinal(data));
    }

    /**
     * The leading kind word keeps the three kinds apart, and since "module" sorts before "project"
     * and "project" before "unknown", modules come first in the table.
     */
    private static String sortKey(ComponentIdentity identity) {
        if (identity instanceof ModuleComponentIdentity_1_1) {
            ModuleComponentIdentity_1_1 module = (ModuleComponentIdentity_1_1) identity;
            return Arrays.asList("module", module.group, module.module, module.version, module.variant).toString();
        } else if (identity instanceof ProjectComponentIdentity_1_2) {
            ProjectComponentIdentity_1_2 project = (ProjectComponentIdentity_1_2) identity;
            return Arrays.asList("project", project.buildPath, project.projectPath, project.variant).toString();
        }
        // Every identity made here and by ComponentIdentifierKeyFactory is one of the three types,
        // so whatever is neither module nor project is cast as the unknown type.
        UnknownTypeComponentIdentity_1_1 unknown = (UnknownTypeComponentIdentity_1_1) identity;
        return Arrays.asList("unknown", unknown.className, unknown.displayName, unknown.variant).toString();
    }
}
