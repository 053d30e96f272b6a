/*
 * Subclasses supply only the header and footer, and this class owns the file's lifecycle. The
 * constructor creates any missing parent directories, opens the file as UTF-8 (replacing any
 * existing content) and writes the header; each call to write then appends one item, and close
 * writes the footer and closes the file. Any IOException is rethrown as UncheckedIOException.
 */
package com.torronix.enterprise.testacceleration.client.json;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes items of one type to a file as JSON: the header when the file is opened, each item as
 * the type serializes it, and the footer when the writer is closed.
 */
public abstract class JsonFileWriter<T> {

    private final ObjectWriter objectWriter;
    private final Writer out;

    protected JsonFileWriter(Path file, Class<T> type) {
        // With AUTO_CLOSE_TARGET disabled, writeValue leaves the shared writer open after each
        // item; otherwise the first item would close it and later items and the footer could not
        // be written.
        this.objectWriter = new ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET).writerFor(type);
        try {
            // The path is made absolute first so that a bare file name still has a parent
            // directory to create.
            Files.createDirectories(file.toAbsolutePath().getParent());
            this.out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
            // writeHeader runs inside this constructor, before the subclass's own field
            // initializers, so an override must not depend on subclass fields.
            writeHeader(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected abstract void writeHeader(Writer out) throws IOException;

    protected void writeItem(T item, Writer out) throws IOException {
        objectWriter.writeValue(out, item);
    }

    protected abstract void writeFooter(Writer out) throws IOException;

    public void write(T item) {
        try {
            writeItem(item, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            writeFooter(out);
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
