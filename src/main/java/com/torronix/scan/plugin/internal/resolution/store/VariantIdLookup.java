package com.torronix.scan.plugin.internal.resolution.store;

import org.gradle.api.artifacts.result.ResolvedComponentResult;

/**
 * Whether a resolved component's identity names its variant.
 */
@FunctionalInterface
interface VariantIdLookup {

    /**
     * Single method, so callers can pass a lambda.
     */
    boolean hasVariantId(ResolvedComponentResult component);
}
