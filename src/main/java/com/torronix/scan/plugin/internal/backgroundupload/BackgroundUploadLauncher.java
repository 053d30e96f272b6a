/*
 * Starts a separate JVM that performs a build scan upload in the background. forkBackgroundUpload
 * finds the java binary of the running runtime and makes sure the upload JAR has been extracted
 * from plugin resources into dataDir under a file name that contains its checksum. It then builds
 * the command line, starts the process with its output sent to the spec's log file, writes the
 * UploadSpec to the child's stdin, and polls for a sentinel file that the child creates. The
 * checksum is cached in a static field, so later forks skip reading it. Every failure is written
 * to the global failure log and reported as false instead of being thrown.
 */
package com.torronix.scan.plugin.internal.backgroundupload;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.scan.plugin.resources.PluginResources;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.SystemProperties;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.system.os.OperatingSystem;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class BackgroundUploadLauncher {
    /**
     * Null until resolveChecksum reads a non-empty checksum, and set only then; failed reads leave
     * it null, so the next call tries again.
     */
    private static String cachedChecksum;

    @SuppressFBWarnings(justification = "Forked process command is controlled")
    public static boolean forkBackgroundUpload(
            LoggingController logger,
            File globalFailureLog,
            File dataDir,
            UploadSpec uploadSpec,
            DeprecationCollector deprecationWarningSink
    ) {
        // Any exception, including failures to start the process or write the spec, is logged with
        // its stack and turned into false.
        try {
            Optional<Path> javaExecutable = findJavaExecutable();
            if (!javaExecutable.isPresent()) {
                FailureLog.logFailure(logger, globalFailureLog, "Cannot find path to java executable.");
                return false;
            }

            Optional<Path> uploadJar = resolveUploadJar(logger, globalFailureLog, dataDir);
            if (!uploadJar.isPresent()) {
                return false;
            }

            List<String> command = buildForkCommand(logger, javaExecutable.get(), uploadJar.get(), deprecationWarningSink);

            // Merging stderr into stdout sends both streams of the child to the single outputLog
            // file.
            Process process = new ProcessBuilder()
                .command(command)
                .redirectErrorStream(true)
                .redirectOutput(uploadSpec.files.outputLog())
                .start();

            // Closing the stream after writeSpec ends the child's stdin; the child must read the
            // fields in the order readSpec expects.
            try (ObjectOutputStream outputStream = new ObjectOutputStream(process.getOutputStream())) {
                UploadSpec.writeSpec(outputStream, uploadSpec);
            }

            // True only means the child signalled through the sentinel file or the wait was
            // interrupted; it does not mean the upload has finished.
            return awaitSentinelFile(process, uploadSpec.files.sentinelFile(), deprecationWarningSink);
        } catch (Exception e) {
            FailureLog.logFailureWithStack(logger, globalFailureLog, "Problem forking build scan upload", e);
            return false;
        }
    }

    /**
     * Polls every 100 ms and returns true when the sentinel appears, which it deletes; it returns
     * false if the child has exited or the wait runs out. The default wait is 5000 ms, or the
     * value of either property name, which gives about 50 polls.
     */
    private static boolean awaitSentinelFile(Process forkedProcess, File sentinelFile, DeprecationCollector deprecationWarningSink) {
        long startTime = System.nanoTime();

        Duration totalWaitDuration = Duration.ofMillis(
            SystemProperties.getLong("com.torronix.backgroundUpload.forkedProcessWaitMillis", "develocity.backgroundUpload.forkedProcessWaitMillis", 5000L, deprecationWarningSink)
        );
        Duration elapsedDuration = Duration.ZERO;

        while (elapsedDuration.compareTo(totalWaitDuration) < 0) {
            if (sentinelFile.exists()) {
                sentinelFile.delete(); // clean up the sentinel file
                return true;
            }
            if (!forkedProcess.isAlive()) {
                return false;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored for the caller, and the result is reported as a
                // success rather than a timeout.
                return true; // we've been interrupted so return as though we didn't time out
            }
            long time = System.nanoTime();
            // Elapsed time comes from nanoTime, so it counts the sleeps plus the checks and is
            // unaffected by wall-clock changes.
            elapsedDuration = Duration.ofNanos(time - startTime);
        }

        return false;
    }

    /**
     * Builds the command as java, then JVM options, then -jar and the JAR path; options must come
     * before -jar, because arguments after the JAR go to the program instead of the JVM.
     */
    private static List<String> buildForkCommand(LoggingController logger, Path javaExecutable, Path uploadJar, DeprecationCollector deprecationWarningSink) {
        List<String> command = new ArrayList<>();

        command.add(javaExecutable.toFile().getAbsolutePath());

        if (SystemProperties.getBoolean("com.torronix.backgroundUpload.debug", "develocity.backgroundUpload.debug", deprecationWarningSink)) {
            logger.lifecycle("Waiting for debugger to attach on port 5006");
            // With suspend=y the child blocks until a debugger attaches, so the sentinel wait will
            // likely time out unless forkedProcessWaitMillis is raised.
            command.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:5006");
        }

        // Pass the synthetic error flag on to the forked process
        if (SystemProperties.getBoolean("com.torronix.backgroundUpload.forkedProcessSyntheticError", "develocity.backgroundUpload.forkedProcessSyntheticError", deprecationWarningSink)) {
            // The flag is read under either property name but forwarded to the child only under
            // the develocity name.
            command.add("-Ddevelocity.backgroundUpload.forkedProcessSyntheticError=true");
        }

        // The null default means that when the property is absent, no sleep option is added.
        Long syntheticSleep = SystemProperties.getLong("com.torronix.backgroundUpload.forkedProcessSyntheticSleepMillis", "develocity.backgroundUpload.forkedProcessSyntheticSleepMillis", null, deprecationWarningSink);
        if (syntheticSleep != null) {
            command.add("-Ddevelocity.backgroundUpload.forkedProcessSyntheticSleepMillis=" + syntheticSleep);
        }

        // Forwards the parent's SSL and SSL-debug system properties, so the child uses the same
        // trust and key store settings.
        command.addAll(collectSslProperties(System.getProperties()));

        command.add("-jar");
        command.add(uploadJar.toFile().getAbsolutePath());

        return command;
    }

    /**
     * Turns each property whose name starts with either prefix into a -D option; for example
     * javax.net.ssl.trustStore=/x becomes -Djavax.net.ssl.trustStore=/x. The result is a Set, so
     * the order of options is unspecified. Each option is one ProcessBuilder argument, so values
     * need no quoting.
     */
    static Set<String> collectSslProperties(Properties properties) {
        return properties.stringPropertyNames().stream()
            .filter(name -> name.startsWith("javax.net.ssl") || name.startsWith("javax.net.debug"))
            .map(name -> "-D" + name + "=" + properties.get(name))
            .collect(Collectors.toSet());
    }

    /**
     * Uses java.home of the current JVM, so the child runs on the same runtime; the result is
     * empty if the property is missing or bin/java (java.exe on Windows) does not exist.
     */
    private static Optional<Path> findJavaExecutable() {
        String javaHome = System.getProperty("java.home");
        if (javaHome == null) {
            return Optional.empty();
        }

        String javaExecutable = OperatingSystem.current().isWindows() ? "java.exe" : "java";
        Path path = Paths.get(javaHome, "bin", javaExecutable);
        if (!path.toFile().exists()) {
            return Optional.empty();
        }

        return Optional.of(path);
    }

    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    private static Optional<Path> resolveUploadJar(LoggingController logger, File globalFailureLog, File dataDir) {
        String checksum = resolveChecksum(logger, globalFailureLog);
        if (checksum == null) {
            return Optional.empty();
        }

        String jarName = "gradle-build-scan-background-upload-" + checksum + ".jar";
        File jarFile = new File(dataDir, jarName);
        Path jarFilePath = jarFile.toPath();
        if (Files.exists(jarFilePath)) {
            return Optional.of(jarFilePath);
        }

        URL resource = findResource("background-upload.jar.embed");
        if (resource == null) {
            FailureLog.logFailure(logger, globalFailureLog, "Could not find background upload JAR.");
            return Optional.empty();
        }

        // mkdirs returns false when the directory already exists, so isDirectory tells that case
        // apart from a real failure.
        if (!dataDir.mkdirs() && !dataDir.isDirectory()) {
            FailureLog.logFailure(logger, globalFailureLog, "Could not create directory " + dataDir.getAbsolutePath() + ".");
            return Optional.empty();
        }

        // The random suffix keeps launchers that extract into the same directory at the same time
        // from sharing a temp file.
        File tmpFile = new File(jarFilePath.toAbsolutePath() + "." + UUID.randomUUID());
        Path tmpFilePath = tmpFile.toPath();

        // Unpack jar
        try (InputStream from = resource.openStream();
             OutputStream to = Files.newOutputStream(tmpFilePath)) {
            CollectionUtils.copy(from, to);
        } catch (IOException e) {
            FailureLog.logFailureWithStack(logger, globalFailureLog, "Failed to unpack background upload JAR", e);
            return Optional.empty();
        }

        try {
            Files.move(tmpFilePath, jarFilePath, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // If the target exists after a failed move, for instance because a concurrent launcher
            // placed its copy first, that file is returned.
            if (Files.exists(jarFilePath)) {
                // The move failed but the target file exists, so it is used as is.
            } else {
                FailureLog.logFailureWithStack(logger, globalFailureLog, "Failed to move tmp background upload JAR", e);
                // Delete the leftover tmp file.
                try {
                    Files.deleteIfExists(tmpFilePath);
                } catch (IOException ex) {
                    FailureLog.logFailureWithStack(logger, globalFailureLog, "Failed to delete tmp background upload JAR", ex);
                }
                return Optional.empty();
            }
        }

        return Optional.of(jarFilePath);
    }

    /**
     * Reads and trims the checksum resource; it returns null, after logging, if the resource is
     * missing, unreadable or empty. Only a successful value is cached.
     */
    private static String resolveChecksum(LoggingController logger, File globalFailureLog) {
        if (cachedChecksum != null) {
            return cachedChecksum;
        }

        URL resource = findResource("background-upload.jar.checksum");
        if (resource == null) {
            FailureLog.logFailure(logger, globalFailureLog, "Could not find background upload JAR checksum.");
            return null;
        }

        String value;
        try {
            // Trimming keeps a trailing newline out of the JAR file name.
            value = CollectionUtils.readString(resource.openStream()).trim();
        } catch (IOException e) {
            FailureLog.logFailureWithStack(logger, globalFailureLog, "Could not read background upload JAR checksum.", e);
            return null;
        }
        if (value.isEmpty()) {
            FailureLog.logFailure(logger, globalFailureLog, "Background upload JAR checksum is empty.");
            return null;
        }

        cachedChecksum = value;
        return value;
    }

    private static URL findResource(String resourceName) {
        // An absolute path, resolved through PluginResources; getResource returns null when the
        // resource is absent.
        String resourcePath = "/com/torronix/scan/" + resourceName;
        return PluginResources.class.getResource(resourcePath);
    }
}
