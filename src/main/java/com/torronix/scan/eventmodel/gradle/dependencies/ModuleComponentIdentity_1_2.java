package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * The identity of a module component, with the index of its variant in the resolution data.
 */
public final class ModuleComponentIdentity_1_2 implements ComponentIdentity {

    public final String group;
    public final String module;
    public final String version;
    /**
     * An Integer index into the resolution data, unlike the Long id in
     * ModuleComponentIdentity_1_1; null when no variant is recorded.
     */
    @Nullable
    public final Integer variant;

    public ModuleComponentIdentity_1_2(String group, String module, String version, @Nullable Integer variant) {
        this.group = group;
        this.module = module;
        this.version = version;
        this.variant = variant;
    }
}
