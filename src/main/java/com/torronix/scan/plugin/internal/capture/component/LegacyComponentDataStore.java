package com.torronix.scan.plugin.internal.capture.component;

import javax.annotation.Nullable;

import org.gradle.api.artifacts.component.ComponentIdentifier;

/**
 * A component store for Gradle versions before {@code VersionFeatures.KEYED_COMPONENT_STORE_SUPPORTED},
 * which keys identities by Gradle's identifier objects.
 */
public interface LegacyComponentDataStore extends ComponentDataStore {

    /**
     * The variant id may be null, as for requested components.
     */
    long resolveKey(ComponentIdentifier id, @Nullable Long variantId);
}
