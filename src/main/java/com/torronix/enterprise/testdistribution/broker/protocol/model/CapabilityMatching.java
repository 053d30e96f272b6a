package com.torronix.enterprise.testdistribution.broker.protocol.model;

import java.util.Collection;

/**
 * Whether an agent's capabilities meet a build's requirements, as a broker decides it.
 */
public final class CapabilityMatching {

    /**
     * Holds only static methods.
     */
    private CapabilityMatching() {
    }

    /**
     * Each requirement must be met by one of the capabilities.
     */
    public static boolean meets(Collection<AgentCapability> capabilities, Collection<BuildRequirement> requirements) {
        // Each requirement may be met by a different capability, and one capability may meet
        // several requirements.
        return requirements.stream().allMatch(requirement -> capabilities.stream().anyMatch(requirement.matcher()::matches));
    }
}
