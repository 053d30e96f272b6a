package com.torronix.enterprise.testdistribution.shared.execution.options;

import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * What an agent needs to start the test JVM of a session and run tests in it: the JVM arguments,
 * the files of the class path, and the command that tells how tests are found; and the task's
 * working directory, which relative output paths in the JVM arguments, such as JaCoCo's, name the
 * output files of the client by.
 */
public final class RemoteOptions implements Serializable {

    /**
     * Concrete ArrayList fields copied from the inputs keep the object serializable whatever list
     * type the caller passes.
     */
    private final ArrayList<String> jvmArgs;
    private final ArrayList<RequiredFile> classpath;
    private final DiscoverTestsCommand discoverTestsCommand;
    /**
     * Kept as a String because Path is not Serializable; getWorkingDirectory turns it back into a
     * Path.
     */
    private final String workingDirectory;

    private RemoteOptions(List<String> jvmArgs, List<RequiredFile> classpath, DiscoverTestsCommand discoverTestsCommand, String workingDirectory) {
        this.jvmArgs = new ArrayList<>(jvmArgs);
        this.classpath = new ArrayList<>(classpath);
        this.discoverTestsCommand = discoverTestsCommand;
        this.workingDirectory = workingDirectory;
    }

    public static RemoteOptions create(RemoteJvmArgs jvmArgs, List<RequiredFile> classpath, DiscoverTestsCommand discoverTestsCommand, Path workingDirectory) {
        // Flattened to plain arguments for serialization; getJvmArgs parses them again.
        return new RemoteOptions(jvmArgs.getAllJvmArgs(), classpath, discoverTestsCommand, workingDirectory.toString());
    }

    public RemoteJvmArgs getJvmArgs() {
        // Parses on every call, returning a new object each time.
        return RemoteJvmArgs.parse(jvmArgs);
    }

    public List<RequiredFile> getClasspath() {
        return classpath;
    }

    public DiscoverTestsCommand getDiscoverTestsCommand() {
        return discoverTestsCommand;
    }

    public Path getWorkingDirectory() {
        return Paths.get(workingDirectory);
    }
}
