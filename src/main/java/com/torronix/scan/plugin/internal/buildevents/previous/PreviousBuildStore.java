/*
 * Keeps one previous build as two fixed files in a directory. store writes the event payload and
 * then a properties file with the tool type, tool version, agent version and build invocation id.
 * load reads both back into PreviousBuildData, whose close removes them. Each store overwrites the
 * files, so only the latest build is kept.
 */
package com.torronix.scan.plugin.internal.buildevents.previous;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.buildevents.BuildEventsPayload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.annotation.Nullable;

/**
 * Keeps the data of the last build in a directory, so that it can be published later: its events
 * and what identifies the build and the plugin that recorded them.
 */
public final class PreviousBuildStore {

    private final File payloadFile;
    private final File infoFile;

    /**
     * Both file names are fixed, so a directory holds at most one stored build.
     */
    public PreviousBuildStore(File directory) {
        this.payloadFile = new File(directory, "previous-build.payload");
        this.infoFile = new File(directory, "previous-build.properties");
    }

    public void store(BuildAgentToolVersion toolVersion, String buildInvocationId, BuildEventsPayload events) throws IOException {
        // Creates the directory, if it is missing, before the first write.
        payloadFile.getParentFile().mkdirs();
        events.writeTo(payloadFile);
        Properties info = new Properties();
        info.setProperty("toolType", toolVersion.toolType.name());
        info.setProperty("toolVersion", toolVersion.toolVersion.asString());
        info.setProperty("agentVersion", toolVersion.agentVersion.asString());
        info.setProperty("buildInvocationId", buildInvocationId);
        try (OutputStream out = Files.newOutputStream(infoFile.toPath())) {
            info.store(out, null);
        }
    }

    /**
     * Null when no build data is stored.
     */
    @Nullable
    public PreviousBuildData load() throws IOException {
        // Both files must exist. A payload without its properties file, or the reverse, loads as
        // nothing.
        if (!payloadFile.isFile() || !infoFile.isFile()) {
            return null;
        }
        Properties info = new Properties();
        try (InputStream in = Files.newInputStream(infoFile.toPath())) {
            info.load(in);
        }
        // The tool type is the enum name that store wrote; a missing or unknown name makes valueOf
        // throw.
        BuildAgentToolVersion toolVersion = new BuildAgentToolVersion(BuildToolType.valueOf(info.getProperty("toolType")),
            BuildAgentVersion.of(info.getProperty("toolVersion")), BuildAgentVersion.of(info.getProperty("agentVersion")));
        // The payload is read into memory here, and both files are handed over so that close can
        // delete them.
        return new PreviousBuildData(toolVersion, info.getProperty("buildInvocationId"), BuildEventsPayload.read(payloadFile), payloadFile, infoFile);
    }
}
