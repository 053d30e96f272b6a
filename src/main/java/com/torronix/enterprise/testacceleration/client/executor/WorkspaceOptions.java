/*
 * Holds the parts of a task's workspace that executors elsewhere need: named root directories,
 * sets of input and output paths, and groups of processed resource files, each tagged with the
 * charset used to process them. Every type here is built only through its static create method. Of
 * the top-level fields, only the processed resources have a getter.
 */
package com.torronix.enterprise.testacceleration.client.executor;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The files of a task's workspace that executors elsewhere need: roots, inputs, processed resources
 * and outputs.
 */
public final class WorkspaceOptions {

    private final List<WorkspaceRoot> roots;
    private final Set<Path> inputs;
    private final List<ProcessedResources> processedResources;
    private final Set<Path> outputs;

    private WorkspaceOptions(List<WorkspaceRoot> roots, Set<Path> inputs, List<ProcessedResources> processedResources, Set<Path> outputs) {
        // The two lists are copied, so later changes to the caller's lists do not show here. The
        // input and output sets are kept as given, so changes to those do show.
        this.roots = new ArrayList<>(roots);
        this.inputs = inputs;
        this.processedResources = new ArrayList<>(processedResources);
        this.outputs = outputs;
    }

    public static WorkspaceOptions create(List<WorkspaceRoot> roots, Set<Path> inputs, List<ProcessedResources> processedResources, Set<Path> outputs) {
        return new WorkspaceOptions(roots, inputs, processedResources, outputs);
    }

    public List<ProcessedResources> getProcessedResources() {
        // Returns the internal copy itself, so a caller that changes this list changes this
        // object.
        return processedResources;
    }

    /**
     * A named directory that workspace paths are given relative to.
     */
    public static final class WorkspaceRoot {

        private final String name;
        private final File dir;

        private WorkspaceRoot(String name, File dir) {
            this.name = name;
            this.dir = dir;
        }

        public static WorkspaceRoot create(String name, File dir) {
            return new WorkspaceRoot(name, dir);
        }
    }

    /**
     * Resource files that a task processed with a charset.
     */
    public static final class ProcessedResources {

        private final String name;
        /**
         * Stored as given, not copied.
         */
        private final Set<Path> files;
        /**
         * The charset the files were processed with; it travels with the files.
         */
        private final Charset charset;

        private ProcessedResources(String name, Set<Path> files, Charset charset) {
            this.name = name;
            this.files = files;
            this.charset = charset;
        }

        public static ProcessedResources create(String name, Set<Path> files, Charset charset) {
            return new ProcessedResources(name, files, charset);
        }

        public String getName() {
            return name;
        }

        public Set<Path> getFiles() {
            return files;
        }

        public Charset getCharset() {
            return charset;
        }
    }
}
