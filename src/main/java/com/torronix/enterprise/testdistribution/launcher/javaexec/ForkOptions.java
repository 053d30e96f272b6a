/*
 * Holds the settings used to start a test JVM and answers three questions about its JVM arguments:
 * whether any of them attaches a debugger, whether the JUnit Platform dry run is on, and whether
 * Gradle's single-test filter is set. Every field is set once through create. withJvmArguments
 * copies every other setting into a new instance with the given argument list. The lists, map and
 * set are stored without copying, so the getters return the same collections the caller passed in.
 */
package com.torronix.enterprise.testdistribution.launcher.javaexec;

import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * How to start a test JVM: the java executable, working directory, class and module path, JVM
 * arguments and environment. The worker placeholder in the JVM arguments stands for the number of
 * the session.
 */
public final class ForkOptions {

    private final Path javaExecutable;
    private final Path workingDirectory;
    /**
     * The launcher main, and the JUnit Platform launcher when this path lacks it, are appended
     * after these entries when the command line is built.
     */
    private final ModulePath classpath;
    /**
     * Left off the command line entirely when it has no entries.
     */
    private final ModulePath modulePath;
    private final List<String> jvmArguments;
    private final Map<String, String> environmentOverrides;
    /**
     * These keys are removed from the inherited environment before the overrides are applied, so a
     * key in both sets ends up with its override value.
     */
    private final Set<String> unsetEnvironmentKeys;
    /**
     * Every occurrence of this text in each JVM argument is replaced with the session id's string
     * when the command is built.
     */
    private final String workerPlaceholder;
    /**
     * Bounds the wait for the session-closed answer and, separately, the wait for the process to
     * exit.
     */
    private final Duration forkedVMShutdownTimeout;
    private final boolean useErsatzEngineForJUnitVintageDiscovery;

    private ForkOptions(Path javaExecutable, Path workingDirectory, ModulePath classpath, ModulePath modulePath, List<String> jvmArguments, Map<String, String> environmentOverrides,
                        Set<String> unsetEnvironmentKeys, String workerPlaceholder, Duration forkedVMShutdownTimeout, boolean useErsatzEngineForJUnitVintageDiscovery) {
        this.javaExecutable = javaExecutable;
        this.workingDirectory = workingDirectory;
        this.classpath = classpath;
        this.modulePath = modulePath;
        this.jvmArguments = jvmArguments;
        this.environmentOverrides = environmentOverrides;
        this.unsetEnvironmentKeys = unsetEnvironmentKeys;
        this.workerPlaceholder = workerPlaceholder;
        this.forkedVMShutdownTimeout = forkedVMShutdownTimeout;
        this.useErsatzEngineForJUnitVintageDiscovery = useErsatzEngineForJUnitVintageDiscovery;
    }

    public static ForkOptions create(Path javaExecutable, Path workingDirectory, ModulePath classpath, ModulePath modulePath, List<String> jvmArguments, Map<String, String> environmentOverrides,
                                     Set<String> unsetEnvironmentKeys, String workerPlaceholder, Duration forkedVMShutdownTimeout, boolean useErsatzEngineForJUnitVintageDiscovery) {
        return new ForkOptions(javaExecutable, workingDirectory, classpath, modulePath, jvmArguments, environmentOverrides, unsetEnvironmentKeys, workerPlaceholder,
            forkedVMShutdownTimeout, useErsatzEngineForJUnitVintageDiscovery);
    }

    /**
     * Returns a new instance and leaves this one unchanged.
     */
    public ForkOptions withJvmArguments(List<String> jvmArguments) {
        return create(javaExecutable, workingDirectory, classpath, modulePath, jvmArguments, environmentOverrides, unsetEnvironmentKeys, workerPlaceholder,
            forkedVMShutdownTimeout, useErsatzEngineForJUnitVintageDiscovery);
    }

    /**
     * A JDWP agent argument, which makes the JVM wait for or connect to a debugger.
     */
    public static boolean isDebugArgument(String jvmArgument) {
        return RemoteJvmArgs.JdwpArg.determineJdwpJvmArgPrefix(jvmArgument).isPresent();
    }

    public boolean isDebugEnabled() {
        // True when at least one argument counts as a debug argument; false for an empty list.
        return jvmArguments.stream().anyMatch(ForkOptions::isDebugArgument);
    }

    /**
     * The JVM arguments turn on JUnit Platform's dry run.
     */
    public boolean isDryRun() {
        // Needs an exact match of the whole argument, so a value written as TRUE, or with added
        // spaces, does not count.
        return jvmArguments.contains("-Djunit.platform.execution.dryRun.enabled=true");
    }

    /**
     * The JVM arguments carry Gradle's single-test filter.
     */
    public boolean hasTestFilters() {
        // A prefix match, so this filter counts with any value, even an empty one.
        return jvmArguments.stream().anyMatch(argument -> argument.startsWith("-Dtest.single="));
    }

    public Path getJavaExecutable() {
        return javaExecutable;
    }

    public Path getWorkingDirectory() {
        return workingDirectory;
    }

    public ModulePath getClasspath() {
        return classpath;
    }

    public ModulePath getModulePath() {
        return modulePath;
    }

    public List<String> getJvmArguments() {
        return jvmArguments;
    }

    public Map<String, String> getEnvironmentOverrides() {
        return environmentOverrides;
    }

    public Set<String> getUnsetEnvironmentKeys() {
        return unsetEnvironmentKeys;
    }

    public String getWorkerPlaceholder() {
        return workerPlaceholder;
    }

    public Duration getForkedVMShutdownTimeout() {
        return forkedVMShutdownTimeout;
    }
}
