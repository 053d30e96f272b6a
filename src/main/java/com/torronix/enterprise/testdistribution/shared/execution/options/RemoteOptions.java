package com.torronix.enterprise.testdistribution.shared.execution.options;

import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an agent needs to start the test JVM of a session and run tests in it: the JVM arguments,
 * the files of the class path, and the command that tells how tests are found.
 */
public final class RemoteOptions implements Serializable {

    private final ArrayList<String> jvmArgs;
    private final ArrayList<RequiredFile> classpath;
    private final DiscoverTestsCommand discoverTestsCommand;

    private RemoteOptions(List<String> jvmArgs, List<RequiredFile> classpath, DiscoverTestsCommand discoverTestsCommand) {
        this.jvmArgs = new ArrayList<>(jvmArgs);
        this.classpath = new ArrayList<>(classpath);
        this.discoverTestsCommand = discoverTestsCommand;
    }

    public static RemoteOptions create(RemoteJvmArgs jvmArgs, List<RequiredFile> classpath, DiscoverTestsCommand discoverTestsCommand) {
        return new RemoteOptions(jvmArgs.getAllJvmArgs(), classpath, discoverTestsCommand);
    }

    public RemoteJvmArgs getJvmArgs() {
        return RemoteJvmArgs.parse(jvmArgs);
    }

    public List<RequiredFile> getClasspath() {
        return classpath;
    }

    public DiscoverTestsCommand getDiscoverTestsCommand() {
        return discoverTestsCommand;
    }
}
