package com.torronix.scan.plugin.internal.resolution.store;

import org.gradle.api.artifacts.result.ResolvedComponentResult;

/**
 * A component of which one variant was selected is identified with that variant.
 */
final class DefaultVariantIdLookup implements VariantIdLookup {

    @Override
    public boolean hasVariantId(ResolvedComponentResult component) {
        // A component with no variant or with several variants has no variant id.
        return component.getVariants().size() == 1;
    }
}
