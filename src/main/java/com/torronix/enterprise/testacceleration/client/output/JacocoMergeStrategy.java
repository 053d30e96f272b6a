/*
 * Merges JaCoCo execution-data fragments into a single exec file, acting as an OutputMergeStrategy
 * for the destinations it is registered for.
 */
package com.torronix.enterprise.testacceleration.client.output;

import com.torronix.scan.plugin.internal.dep.org.jacoco.core.tools.ExecFileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class JacocoMergeStrategy implements OutputMergeStrategy {

    @Override
    public String name() {
        return "JaCoCo";
    }

    @Override
    public void merge(Path destination, List<Path> fragments) throws IOException {
        ExecFileLoader loader = new ExecFileLoader();

        // An existing destination is loaded first, so its data is combined with the fragments and
        // not lost when the file is rewritten below.
        if (Files.exists(destination)) {
            loadExecFile(loader, destination);
        }
        for (Path fragment : fragments) {
            loadExecFile(loader, fragment);
        }

        try (OutputStream outputStream = Files.newOutputStream(destination)) {
            loader.save(outputStream);
        }
    }

    /**
     * Wraps any read or parse failure with the failing file's path, so the caller's error message
     * names it.
     */
    private static void loadExecFile(ExecFileLoader loader, Path execFile) throws IOException {
        try (InputStream inputStream = Files.newInputStream(execFile)) {
            loader.load(inputStream);
        } catch (IOException e) {
            throw new IOException("Failed to load exec file: " + execFile, e);
        }
    }
}
