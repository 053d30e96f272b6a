/*
 * Collects the chunks of one transfer into a sibling file named after the destination plus
 * ".chunks", opening it only when the first chunk arrives. getFile and isDirectory tell where the
 * bytes went and whether they form a directory archive. close both closes the stream and deletes
 * that file.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer.chunk;

import com.torronix.enterprise.testdistribution.common.channel.ChunkData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the chunks of a transferred file or directory to a file beside the destination, from which
 * it is extracted.
 */
public final class FileChunkWriter {

    private final Path file;
    private final boolean directory;
    private OutputStream out;

    public FileChunkWriter(Path destination, boolean directory) {
        // For destination "out/report.xml" this gives "out/report.xml.chunks".
        this.file = destination.resolveSibling(destination.getFileName() + ".chunks");
        this.directory = directory;
    }

    public void write(ChunkData chunk, boolean last) {
        try {
            if (out == null) {
                out = Files.newOutputStream(file);
            }
            out.write(chunk.getBytes());
            if (last) {
                // The last chunk is flushed, but the stream stays open until close.
                out.flush();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void close() {
        try {
            if (out != null) {
                out.close();
            }
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
