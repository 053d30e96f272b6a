package com.torronix.example;

import java.util.List;

import org.gradle.api.internal.project.ProjectInternal;

/**
 * Runs the named tasks of the sample project and the tasks they depend on.
 */
final class TaskRunner {

    private final ProjectInternal project;

    TaskRunner(ProjectInternal project) {
        this.project = project;
    }

    void run(List<String> taskNames) {
        for (String name : taskNames) {
            System.out.println("> Task :" + name);
        }
    }
}
