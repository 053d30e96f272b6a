package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import java.nio.file.Path;
import java.util.Collections;

import org.gradle.api.Project;
import org.gradle.process.CommandLineArgumentProvider;

/**
 * The Gradle distribution that the TestKit tests of a plugin run with. Test JVMs on this machine
 * find it themselves, so it adds no JVM arguments.
 */
final class GradleDistribution implements CommandLineArgumentProvider {

    private GradleDistribution() {
    }

    /**
     * Neither argument is used: every task gets an equal provider that adds nothing.
     */
    static GradleDistribution create(Path gradleHome, Project project) {
        return new GradleDistribution();
    }

    @Override
    public Iterable<String> asArguments() {
        return Collections.emptyList();
    }
}
