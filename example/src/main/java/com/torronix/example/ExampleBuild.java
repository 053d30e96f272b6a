/*
 * Runs a Gradle build of one directory inside this JVM with Gradle's internal classes. configure
 * parses the arguments, creates a ProjectBuilder project rooted at the directory, and evaluates
 * settings.gradle and then build.gradle, firing the build listener callbacks in between. runTasks
 * hands the named tasks to TaskRunner, and finish fires buildFinished and prints a Gradle-style
 * outcome. A throwable from configuration or from a task is kept in one field rather than thrown,
 * so callers must go configure, runTasks, finish, and the end-of-build listeners run even after a
 * failure.
 */
package com.torronix.example;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.gradle.BuildListener;
import org.gradle.BuildResult;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.api.internal.initialization.ScriptHandlerFactory;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.internal.properties.GradleProperties;
import org.gradle.api.logging.configuration.WarningMode;
import org.gradle.api.problems.Problems;
import org.gradle.groovy.scripts.TextResourceScriptSource;
import org.gradle.initialization.SettingsFactory;
import org.gradle.initialization.SettingsState;
import org.gradle.internal.deprecation.DeprecationLogger;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.DefaultBuildOperationProgressEventEmitter;
import org.gradle.internal.reflect.Instantiator;
import org.gradle.internal.resource.TextFileResourceLoader;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.problems.buildtree.ProblemStream;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Does Gradle's part for a build directory with Gradle's own classes: creates the build and its
 * settings, evaluates {@code settings.gradle} (which applies the plugin by id) and
 * {@code build.gradle}, runs the named tasks, and finishes the build as Gradle does.
 * <p>
 * Usage: {@code ExampleBuild <dir> [--scan|--no-scan] [-Dname=value ...] [task ...]}
 */
public final class ExampleBuild {

    public final File dir;
    public final ProjectInternal project;
    public final GradleInternal gradle;
    /**
     * Task names in command-line order, filled by configure before evaluation and read by
     * runTasks.
     */
    private final List<String> tasks = new ArrayList<>();
    /**
     * Null until evaluate attaches the settings; stays null if settings creation throws.
     */
    private SettingsInternal settings;
    /**
     * First throwable from configuration or task execution. Once it is set, runTasks runs nothing,
     * and finish reports it and returns 1.
     */
    private Throwable failure;

    private ExampleBuild(File dir, boolean scan, boolean noScan) {
        this.dir = dir;
        // The project is named after the directory, and the Gradle user home sits under the build
        // directory's .gradle folder, so caches stay with that build and not in the real user
        // home.
        this.project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(dir).withName(dir.getName())
            .withGradleUserHomeDir(new File(dir, ".gradle/user-home")).build();
        this.gradle = project.getGradle();
        // Both flags are copied as given; if both --scan and --no-scan are passed, both stay true
        // on the start parameter.
        gradle.getStartParameter().setBuildScan(scan);
        gradle.getStartParameter().setNoBuildScan(noScan);
    }

    /**
     * Exits with finish's code. configure can still throw before any failure is captured, for
     * example with no arguments at all, because args[0] is read first.
     */
    public static void main(String[] args) throws Exception {
        ExampleBuild build = configure(args);
        build.runTasks();
        System.exit(build.finish());
    }

    /**
     * Creates the build from the arguments and evaluates its settings and build script, as Gradle's
     * configuration phase does. A failure is kept for {@link #finish()}.
     */
    public static ExampleBuild configure(String... args) throws Exception {
        // The canonical path makes dir.getName(), the project name, the real directory name even
        // when the argument is '.' or ends in '..'.
        File dir = new File(args[0]).getCanonicalFile();
        List<String> tasks = new ArrayList<>();
        boolean scan = false;
        boolean noScan = false;
        // Options and task names may come in any order; any argument that is not an option is a
        // task name.
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--scan")) {
                scan = true;
            } else if (arg.equals("--no-scan")) {
                noScan = true;
            } else if (arg.startsWith("-D")) {
                // The split happens at the first '=' only, so -Dkey=a=b sets key to 'a=b', and
                // -Dkey alone sets an empty value. These are JVM-wide system properties that
                // outlive this build.
                String[] property = arg.substring(2).split("=", 2);
                System.setProperty(property[0], property.length > 1 ? property[1] : "");
            } else {
                tasks.add(arg);
            }
        }
        ExampleBuild build = new ExampleBuild(dir, scan, noScan);
        build.tasks.addAll(tasks);
        // The names also go to the start parameter, so code reading the requested tasks from
        // Gradle sees the same list.
        build.gradle.getStartParameter().setTaskNames(tasks);
        // Evaluation happens here, so a configure call that returns has a build that is already
        // configured or has a failure kept.
        build.evaluate();
        return build;
    }

    public SettingsInternal getSettings() {
        return settings;
    }

    /**
     * Follows Gradle's configuration phase: it creates the Settings, fires beforeSettings, runs
     * settings.gradle, fires settingsEvaluated and projectsLoaded, applies build.gradle if it
     * exists, and fires projectsEvaluated. A throwable from any step stops the sequence and is
     * stored, so the listeners for later steps are not called.
     */
    private void evaluate() {
        ServiceRegistry services = gradle.getServices();
        BuildListener listeners = gradle.getBuildListenerBroadcaster();
        // As Gradle does at the start of a build: deprecated uses are reported as progress of the running build operation.
        DeprecationLogger.init(WarningMode.Summary, new DefaultBuildOperationProgressEventEmitter(System::currentTimeMillis, CurrentBuildOperationRef.instance(),
            services.get(BuildOperationListenerManager.class).getBroadcaster()), services.get(Problems.class), services.get(ProblemStream.class));
        try {
            File settingsFile = new File(dir, "settings.gradle");
            // The settings script itself is run by the apply call below, after beforeSettings, so
            // listeners see the Settings before the script changes it.
            SettingsState settingsState = new SettingsFactory(services.get(Instantiator.class), services, services.get(ScriptHandlerFactory.class))
                .createSettings(gradle, dir,
                    new TextResourceScriptSource(services.get(TextFileResourceLoader.class).loadFile("settings file", settingsFile)),
                    services.get(GradleProperties.class), gradle.getStartParameter(), gradle.getClassLoaderScope());
            // Attached before the script runs, so the Gradle object already refers to these
            // settings while the script and the plugins it applies execute.
            gradle.attachSettings(settingsState);
            settings = settingsState.getSettings();
            listeners.beforeSettings(settings);
            // Running the settings script is what applies the plugins it declares, so those
            // plugins exist before settingsEvaluated fires.
            settings.apply(Map.of("from", settingsFile));
            listeners.settingsEvaluated(settings);
            listeners.projectsLoaded(gradle);

            File buildFile = new File(dir, "build.gradle");
            // build.gradle is optional; without it the project has only what the settings script
            // and its plugins set up.
            if (buildFile.isFile()) {
                project.apply(Map.of("from", buildFile));
            }
            // Fired whether or not a build script was applied, as after Gradle has configured all
            // projects.
            listeners.projectsEvaluated(gradle);
        } catch (Throwable t) {
            failure = t;
        }
    }

    /**
     * Runs the named tasks unless configuration failed.
     */
    public void runTasks() {
        // After a configuration failure no task runs, and finish reports that failure as it was
        // kept.
        if (failure == null) {
            try {
                // TaskRunner throws at the first failing task, so the tasks after it in its order
                // are not run.
                new TaskRunner(project).run(tasks);
            } catch (Throwable t) {
                failure = t;
            }
        }
    }

    /**
     * Finishes the build as Gradle does and prints its outcome; returns the exit code.
     */
    public int finish() {
        // buildFinished fires before anything is printed, so output from listeners appears above
        // the outcome lines. The result carries the kept failure, or null on success.
        gradle.getBuildListenerBroadcaster().buildFinished(new BuildResult("Build", gradle, failure));
        if (failure != null) {
            System.out.println();
            System.out.println("FAILURE: Build failed with an exception.");
            System.out.println();
            System.out.println("* What went wrong:");
            // Prints the message of each cause in the chain, outermost first; a cause with no
            // message prints as 'null'.
            for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
                System.out.println(cause.getMessage());
            }
            System.out.println();
            System.out.println("BUILD FAILED");
            return 1;
        }
        System.out.println();
        System.out.println("BUILD SUCCESSFUL");
        return 0;
    }
}
