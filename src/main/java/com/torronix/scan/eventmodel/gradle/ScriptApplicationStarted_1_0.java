/*
 * Marks the start of a script application as EventData with its id, target type and path, build
 * path, and source as a file reference or URI; the constructor only assigns fields.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.fileref.FileRef_1_0;

import javax.annotation.Nullable;

/**
 * A script being applied, stamped with the start of its application.
 */
public final class ScriptApplicationStarted_1_0 implements EventData {

    public final long id;
    public final String targetType;
    @Nullable
    public final String targetPath;
    public final String buildPath;
    @Nullable
    public final FileRef_1_0 file;
    @Nullable
    public final String uri;

    public ScriptApplicationStarted_1_0(long id, String targetType, @Nullable String targetPath, String buildPath, @Nullable FileRef_1_0 file, @Nullable String uri) {
        this.id = id;
        this.targetType = targetType;
        this.targetPath = targetPath;
        this.buildPath = buildPath;
        this.file = file;
        this.uri = uri;
    }
}
