/*
 * Carries one stored build's tool version, invocation id and events, together with the files they
 * were read from. close deletes those files and ignores whether each deletion succeeds.
 */
package com.torronix.scan.plugin.internal.buildevents.previous;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.plugin.internal.buildevents.BuildEventsPayload;

import java.io.File;

/**
 * The stored data of the previous build; closing it removes it from the store.
 */
public final class PreviousBuildData {

    public final BuildAgentToolVersion toolVersion;
    public final String buildInvocationId;
    public final BuildEventsPayload events;
    /**
     * The files to delete on close, as the store passes them: the payload and the properties file.
     */
    private final File[] files;

    PreviousBuildData(BuildAgentToolVersion toolVersion, String buildInvocationId, BuildEventsPayload events, File... files) {
        this.toolVersion = toolVersion;
        this.buildInvocationId = buildInvocationId;
        this.events = events;
        this.files = files;
    }

    /**
     * The store read the events fully into memory, so they stay usable after the files are gone.
     */
    public void close() {
        for (File file : files) {
            file.delete();
        }
    }
}
