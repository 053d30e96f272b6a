package com.torronix.scan.plugin.internal.capture.component;

import com.torronix.scan.eventmodel.gradle.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.gradle.dependencies.Variant_1_0;
import com.torronix.scan.plugin.internal.interning.Indexer;

import org.gradle.api.artifacts.component.ComponentSelector;

/**
 * The component identities, attributes, capabilities and variants that dependency resolution
 * refers to, each with an id; at the end of the build their tables are final and the listeners
 * are told.
 */
public interface ComponentDataStore {

    /**
     * Each method returns the id its data has in the store. The tables holding that data become
     * final in finish.
     */
    long selectorId(ComponentSelector selector);

    long attributeId(Attribute_1_0 attribute);

    long capabilityId(Capability_1_0 capability);

    long variantId(Variant_1_0 variant);

    /**
     * A listener only receives the tables through finish.
     */
    void addListener(ComponentDataListener listener);

    /**
     * Makes the tables final and tells the listeners.
     */
    void finish();

    /**
     * Told once the tables are final.
     */
    interface ComponentDataListener {
        void onComponentDataFinal(FinalComponentData finalComponentData);
    }

    /**
     * The final tables.
     */
    final class FinalComponentData {

        public final Indexer<ComponentIdentity> identities;
        public final Indexer<Attribute_1_0> attributes;
        public final Indexer<Capability_1_0> capabilities;
        public final Indexer<Variant_1_0> variants;

        /**
         * Holds the four tables together, so a listener gets identities, attributes, capabilities
         * and variants in one call.
         */
        public FinalComponentData(Indexer<ComponentIdentity> identities, Indexer<Attribute_1_0> attributes, Indexer<Capability_1_0> capabilities, Indexer<Variant_1_0> variants) {
            this.identities = identities;
            this.attributes = attributes;
            this.capabilities = capabilities;
            this.variants = variants;
        }
    }
}
