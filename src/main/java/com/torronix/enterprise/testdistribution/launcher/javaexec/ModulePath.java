package com.torronix.enterprise.testdistribution.launcher.javaexec;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An ordered list of jars and directories, as a class path or a module path.
 */
public final class ModulePath {

    private final List<Path> entries;

    private ModulePath(List<Path> entries) {
        this.entries = entries;
    }

    public static ModulePath of(List<Path> entries) {
        // The list is copied, so later changes to the caller's list do not reach this path;
        // getEntries hands out that copy itself.
        return new ModulePath(new ArrayList<>(entries));
    }

    public List<Path> getEntries() {
        return entries;
    }

    public String asPath() {
        // Joined with the platform separator, ':' on Unix and ';' on Windows.
        return entries.stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator));
    }
}
