package com.torronix.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Runs builds with the plugin in a test's directory and keeps what they print. Gradle's console
 * binds to the standard output it finds at the first build of the JVM, so the output is redirected
 * once for the JVM and cleared between tests.
 */
public final class SampleBuilds {

    /**
     * Shared by every test in the JVM and never emptied by a build, so a test reads only its own
     * output after calling clearOutput first.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    static {
        try {
            // Autoflush is on, so everything printed is in the buffer as soon as a build returns.
            // Standard output stays redirected for the rest of the JVM.
            System.setOut(new PrintStream(OUTPUT, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private SampleBuilds() {
    }

    /**
     * Writes a settings file that applies the plugin, followed by the given lines, and configures the build.
     */
    public static ExampleBuild configure(Path dir, String settings, String... arguments) throws Exception {
        Files.createDirectories(dir);
        Files.write(dir.resolve("settings.gradle"), ("apply plugin: 'com.torronix.develocity'\n" + settings + "\n").getBytes(StandardCharsets.UTF_8));
        // The directory comes first, then the given arguments: for arguments ["test"] this is
        // [dir, "test"].
        String[] args = new String[arguments.length + 1];
        args[0] = dir.toString();
        System.arraycopy(arguments, 0, args, 1, arguments.length);
        return ExampleBuild.configure(args);
    }

    /**
     * Configures, runs and finishes a build; returns its exit code.
     */
    public static int run(Path dir, String settings, String... arguments) throws Exception {
        ExampleBuild build = configure(dir, settings, arguments);
        build.runTasks();
        return build.finish();
    }

    /**
     * Copies the sample build, without its outputs, into the directory.
     */
    public static void copySample(Path dir) throws IOException {
        // Resolved against the working directory, so tests must run from the directory that holds
        // the sample.
        Path sample = Path.of("sample");
        try (Stream<Path> files = Files.walk(sample)) {
            // Only the sample's own top-level build and .gradle directories are left out; regular
            // files anywhere else are copied.
            for (Path file : (Iterable<Path>) files.filter(f -> Files.isRegularFile(f) && !f.startsWith(sample.resolve("build")) && !f.startsWith(sample.resolve(".gradle")))::iterator) {
                Path copy = dir.resolve(sample.relativize(file));
                Files.createDirectories(copy.getParent());
                Files.copy(file, copy);
            }
        }
    }

    public static String output() {
        return new String(OUTPUT.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Must be called before a build whose output a test inspects; otherwise earlier builds' output
     * is still there.
     */
    public static void clearOutput() {
        OUTPUT.reset();
    }
}
