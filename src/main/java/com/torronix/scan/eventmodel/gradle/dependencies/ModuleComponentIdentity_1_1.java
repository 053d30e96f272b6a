package com.torronix.scan.eventmodel.gradle.dependencies;

import javax.annotation.Nullable;

/**
 * The identity of a module component, with the id of its variant.
 */
public final class ModuleComponentIdentity_1_1 implements ComponentIdentity {

    public final String group;
    public final String module;
    public final String version;
    @Nullable
    public final Long variant;

    public ModuleComponentIdentity_1_1(String group, String module, String version, @Nullable Long variant) {
        this.group = group;
        this.module = module;
        this.version = version;
        this.variant = variant;
    }
}
