/*
 * Reads what a Test task runs with from the task and its JvmTestExecutionSpec and passes it to
 * test acceleration. Most getters pass the spec's values through. getTestFramework scans the
 * candidate class files for test class names. getInputFingerprint hashes the framework, the
 * filters and the contents of the class path into one SHA-256 value. The workspace inputs and
 * outputs are always empty sets.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.config;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFramework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.gradle.api.internal.tasks.testing.JvmTestExecutionSpec;
import org.gradle.api.internal.tasks.testing.filter.DefaultTestFilter;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.junitplatform.JUnitPlatformOptions;

/**
 * What a Test task asks for when it runs: its JVM, class path, test classes and filters.
 */
public final class TestTaskConfig {

    private final Test task;
    private final JvmTestExecutionSpec spec;

    private TestTaskConfig(Test task, JvmTestExecutionSpec spec) {
        this.task = task;
        this.spec = spec;
    }

    public static TestTaskConfig of(Test task, JvmTestExecutionSpec spec) {
        return new TestTaskConfig(task, spec);
    }

    public int getMaxParallelForks() {
        return spec.getMaxParallelForks();
    }

    /**
     * How many tests a test JVM runs at most; 0 means no limit.
     */
    public Long getForkEvery() {
        return spec.getForkEvery();
    }

    public TestFilters getTestFilters() {
        // The cast requires Gradle's DefaultTestFilter; any other filter implementation throws
        // ClassCastException.
        DefaultTestFilter filter = (DefaultTestFilter) task.getFilter();
        return TestFilters.create(filter.getIncludePatterns(), filter.getExcludePatterns(), filter.getCommandLineIncludePatterns());
    }

    /**
     * The JUnit Platform run: the task's test classes, found in its class files, and its tag and
     * engine filters.
     */
    public TestFramework getTestFramework() {
        // The task must use JUnit Platform options; with other options this cast throws
        // ClassCastException.
        JUnitPlatformOptions options = (JUnitPlatformOptions) task.getOptions();
        Set<String> classNames = new HashSet<>();
        spec.getCandidateClassFiles().visit(file -> {
            String path = file.getRelativePath().getPathString();
            // Skips directories, files that are not .class files, and nested or anonymous classes,
            // whose names contain a dollar sign.
            if (!file.isDirectory() && path.endsWith(".class") && !path.contains("$")) {
                // For example, com/acme/FooTest.class becomes com.acme.FooTest; the HashSet keeps
                // each name once.
                classNames.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
            }
        });
        return TestFramework.junitPlatform(classNames, options.getIncludeTags(), options.getExcludeTags(), options.getIncludeEngines(), options.getExcludeEngines());
    }

    /**
     * A fingerprint of what discovery finds the tests in: the task's test classes and filters, and
     * the paths and contents of the files of the class path.
     */
    public Fingerprint getInputFingerprint() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest sees every byte written through the stream. It must be read only after
            // this block closes the stream, because closing flushes the ObjectOutputStream's
            // buffer into the digest.
            try (ObjectOutputStream out = new ObjectOutputStream(new DigestOutputStream(new ByteArrayOutputStream(), digest))) {
                out.writeObject(getTestFramework());
                out.writeObject(getTestFilters());
                for (File entry : spec.getClasspath()) {
                    // Class path entries that do not exist add nothing to the fingerprint.
                    if (!entry.exists()) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(entry.toPath())) {
                        // Walking a jar file yields just that file, while a directory yields all
                        // the regular files below it. Sorting gives the same order on every run,
                        // so the same inputs give the same hash.
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                            // Writing each path before its bytes means a renamed or moved file
                            // changes the hash even when its contents are unchanged. writeUTF
                            // fails with an IOException for a path that encodes to more than 65535
                            // bytes.
                            out.writeUTF(file.toString());
                            out.write(Files.readAllBytes(file));
                        }
                    }
                }
            }
            return Fingerprint.of(digest.digest());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this case is treated as an illegal
            // state rather than a checked error.
            throw new IllegalStateException(e);
        }
    }

    public boolean isDryRun() {
        return task.getDryRun().get();
    }

    public Stream<? extends File> getModulePath() {
        // Each call makes a new sequential stream over the spec's file collection.
        return StreamSupport.stream(spec.getModulePath().spliterator(), false);
    }

    public Stream<? extends File> getClasspath() {
        return StreamSupport.stream(spec.getClasspath().spliterator(), false);
    }

    public Path getJavaExecutable() {
        // The executable path is taken as given, so a relative one stays relative.
        return new File(spec.getJavaForkOptions().getExecutable()).toPath();
    }

    public Path getWorkingDirectory() {
        return spec.getJavaForkOptions().getWorkingDir().toPath();
    }

    public Collection<String> getJvmArgs() {
        return spec.getJavaForkOptions().getAllJvmArgs();
    }

    public Map<String, ?> getEnvironment() {
        return spec.getJavaForkOptions().getEnvironment();
    }

    /**
     * Executors on this machine use the workspace as it is, so none of it is sent.
     */
    public Set<Path> getWorkspaceInputs() {
        return Collections.emptySet();
    }

    public Set<Path> getWorkspaceOutputs() {
        return Collections.emptySet();
    }
}
