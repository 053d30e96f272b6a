package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.api.testselection.serialization.ObjectMappers;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectWriter;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Writes the report of a selection in inspection mode as JSON to a file of the task, the last
 * selection's report when the task selected more than once.
 */
public final class TestSelectionReportWriter {

    /**
     * Durations are not written as numeric timestamps. The output is pretty-printed.
     */
    private static final ObjectWriter JSON = ObjectMappers.createJsonMapper()
        .disable(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS)
        .writerWithDefaultPrettyPrinter();

    private final Path reportFile;
    @Nullable
    private TestSelectionReport report;

    public TestSelectionReportWriter(Path reportFile) {
        this.reportFile = reportFile;
    }

    /**
     * Synchronized with flush and getReportPath, so a report is never replaced while it is being
     * written.
     */
    public synchronized void write(SelectionEvent selection) {
        // Each call replaces the previous report, so the file ends up holding the last selection.
        // A null selection is passed on as is.
        report = TestSelectionReport.fromResult(selection.getSelection(), selection.getSelectionMode());
        flush();
    }

    /**
     * The report file, once a report was written.
     */
    public synchronized Optional<Path> getReportPath() {
        // Stays empty until write has been called once.
        return report == null ? Optional.empty() : Optional.of(reportFile);
    }

    public synchronized void flush() {
        if (report != null) {
            try {
                // The parent directories are created first, so the write works when the task's
                // directory does not exist yet.
                Files.createDirectories(reportFile.getParent());
                // Overwrites the whole file each time.
                Files.write(reportFile, JSON.writeValueAsBytes(report));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
