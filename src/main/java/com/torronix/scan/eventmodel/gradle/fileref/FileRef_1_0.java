package com.torronix.scan.eventmodel.gradle.fileref;

import javax.annotation.Nullable;

/**
 * A reference to a file that the build used: its path relative to a root of the build, such as
 * the root project's directory, or its absolute path when it lies under none.
 */
public final class FileRef_1_0 {

    /**
     * Null when the file lies under no root; path is then absolute rather than relative.
     */
    @Nullable
    public final String root;
    public final String path;

    public FileRef_1_0(@Nullable String root, String path) {
        this.root = root;
        this.path = path;
    }
}
