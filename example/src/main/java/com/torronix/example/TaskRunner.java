/*
 * Runs a project's requested tasks inside this JVM. collect walks each task's dependencies
 * depth-first into an insertion-ordered set, so every task comes after the tasks it depends on and
 * appears once. run then prepares Gradle's output registry and logging and gets the project's
 * TaskExecuter. For each task it prints a '> Task' header, then compiles JavaCompile tasks with
 * the JDK compiler and passes other tasks that have actions to the executer. A failing task throws
 * out of run, so later tasks are not attempted.
 */
package com.torronix.example;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.gradle.api.GradleException;
import org.gradle.api.Task;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.internal.tasks.TaskExecuter;
import org.gradle.api.internal.tasks.execution.DefaultTaskExecutionContext;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.tasks.compile.JavaCompile;
import org.gradle.execution.ProjectExecutionServices;
import org.gradle.execution.plan.LocalTaskNode;
import org.gradle.internal.execution.BuildOutputCleanupRegistry;
import org.gradle.internal.execution.WorkValidationContext;
import org.gradle.internal.execution.impl.DefaultWorkValidationContext;
import org.gradle.internal.logging.LoggingManagerInternal;

/**
 * Runs the named tasks of the sample project and the tasks they depend on, in dependency order,
 * through Gradle's own task executer. Java compilation is the exception: Gradle's compiler module
 * is not part of this host, so the JDK's compiler compiles into the directories the java plugin expects.
 */
final class TaskRunner {

    private final ProjectInternal project;

    TaskRunner(ProjectInternal project) {
        this.project = project;
    }

    void run(List<String> taskNames) {
        // LinkedHashSet keeps the dependency-first order that collect builds and drops tasks
        // shared by several requested tasks.
        Set<Task> ordered = new LinkedHashSet<>();
        for (String name : taskNames) {
            // getByName throws for an unknown task name, before any task has run.
            collect(project.getTasks().getByName(name), ordered);
        }
        // When no tasks are requested, no services are touched and nothing is printed.
        if (ordered.isEmpty()) {
            return;
        }
        // Done once per run, before any task executes.
        project.getGradle().getServices().get(BuildOutputCleanupRegistry.class).resolveOutputs();
        // Lifecycle level keeps lifecycle messages and warnings and errors, and drops info and
        // debug output from tasks.
        project.getGradle().getServices().get(LoggingManagerInternal.class).setLevelInternal(LogLevel.LIFECYCLE);
        // One executer, taken from the project's execution services, serves every task in the run.
        TaskExecuter executer = ProjectExecutionServices.create(project).get(TaskExecuter.class);
        for (Task task : ordered) {
            System.out.println("> Task " + task.getPath());
            // JavaCompile tasks never reach the executer, so there is no up-to-date check: compile
            // recompiles every source on each run.
            if (task instanceof JavaCompile) {
                compile((JavaCompile) task);
            } else if (!task.getActions().isEmpty()) {
                execute(executer, (TaskInternal) task);
            }
        }
    }

    /**
     * Depth-first post-order: a task is added only after all of its dependencies, and the check at
     * the top skips tasks already added. For example, if a depends on b and c, and b depends on c,
     * the order becomes c, b, a.
     */
    private static void collect(Task task, Set<Task> ordered) {
        if (ordered.contains(task)) {
            return;
        }
        // TreeSet sorts sibling dependencies by Task's natural ordering, so they are visited in a
        // fixed order, not the order the dependency set returns.
        for (Task dependency : new TreeSet<>(task.getTaskDependencies().getDependencies(task))) {
            collect(dependency, ordered);
        }
        ordered.add(task);
    }

    /**
     * Runs one task through Gradle's executer with a single-task node in place of a full execution
     * plan.
     */
    private void execute(TaskExecuter executer, TaskInternal task) {
        // Called before the node is built, as for each task about to execute.
        project.getTasks().prepareForExecution(task);
        DefaultWorkValidationContext validationContext = new DefaultWorkValidationContext(WorkValidationContext.TypeOriginInspector.NO_OP);
        // Only this task's node is made; the function passed returns null for every input.
        LocalTaskNode node = new LocalTaskNode(task, validationContext, ignored -> null);
        // Resolved here because the execution context below reads the node's task properties.
        node.resolveMutations();
        // The last argument does nothing with what it is given.
        executer.execute(task, task.getState(), new DefaultTaskExecutionContext(node, node.getTaskProperties(), validationContext, context -> {
        }));
        // A failure recorded in the task state is rethrown here, so run stops at this task.
        task.getState().rethrowFailure();
    }

    /**
     * Compiles every source of the task with the system JDK compiler, passing only its compiler
     * args, destination directory and classpath. A task with no sources does nothing. A compile
     * error throws GradleException, and javac's diagnostics go to standard error because no writer
     * or listener is given.
     */
    private static void compile(JavaCompile task) {
        List<File> sources = new ArrayList<>(task.getSource().getFiles());
        if (sources.isEmpty()) {
            return;
        }
        File destination = task.getDestinationDirectory().get().getAsFile();
        // Created first, so -d names a directory that exists; mkdirs returns false when it already
        // exists, and that result is not used.
        destination.mkdirs();
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null)) {
            // A copy, so adding -d and -classpath leaves the task's own argument list unchanged.
            List<String> options = new ArrayList<>(task.getOptions().getCompilerArgs());
            options.add("-d");
            options.add(destination.getPath());
            options.add("-classpath");
            // getAsPath joins the entries with the platform path separator, the form -classpath
            // expects.
            options.add(task.getClasspath().getAsPath());
            if (!compiler.getTask(null, files, null, options, null, files.getJavaFileObjectsFromFiles(sources)).call()) {
                throw new GradleException("Compilation failed; see the compiler error output for details.");
            }
        } catch (java.io.IOException e) {
            throw new GradleException("Could not close the compiler's file manager", e);
        }
    }
}
