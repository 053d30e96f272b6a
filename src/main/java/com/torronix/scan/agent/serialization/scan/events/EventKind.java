package com.torronix.scan.agent.serialization.scan.events;

import com.torronix.enterprise.version.buildagent.BuildToolType;

/**
 * A kind of build scan event, by the name that the versioned data classes of that kind start with.
 */
public interface EventKind {

    /**
     * The class-name prefix matched in register, e.g. BasicMemoryStats for BasicMemoryStats_1_1.
     */
    String getName();

    /**
     * The build tool whose events this kind belongs to.
     */
    BuildToolType getVersion();
}
