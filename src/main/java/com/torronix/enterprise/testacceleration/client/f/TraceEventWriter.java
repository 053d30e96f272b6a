package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes trace events to a file as a JSON array in the Chrome trace format, one event per line.
 */
final class TraceEventWriter {

    private final ObjectMapper mapper = new ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    private final Writer out;
    private boolean first = true;

    TraceEventWriter(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            this.out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
            out.write("[");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void write(TraceEvent event) {
        try {
            if (!first) {
                out.write(",\n");
            }
            first = false;
            mapper.writeValue(out, event);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void close() {
        try {
            out.write("]\n");
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
