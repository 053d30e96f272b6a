package com.torronix.enterprise.version.buildagent;

/**
 * The build tool and its version, and the version of this plugin running in it.
 */
public final class BuildAgentToolVersion {

    /**
     * Set only by the constructor and never checked for null; callers supply all three.
     */
    public final BuildToolType toolType;
    public final BuildAgentVersion toolVersion;
    public final BuildAgentVersion agentVersion;

    public BuildAgentToolVersion(BuildToolType toolType, BuildAgentVersion toolVersion, BuildAgentVersion agentVersion) {
        this.toolType = toolType;
        this.toolVersion = toolVersion;
        this.agentVersion = agentVersion;
    }
}
