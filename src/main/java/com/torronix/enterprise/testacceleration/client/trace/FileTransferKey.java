package com.torronix.enterprise.testacceleration.client.trace;

import com.torronix.enterprise.testacceleration.client.model.ExecutorDescriptor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "JsonTraceEventFileWritingListener.FileTransferStats.FileTransferKey", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
@Immutable
final class FileTransferKey
    implements JsonTraceEventFileWritingListener.FileTransferStats.FileTransferKeyView {

    private final Path path;
    private final ExecutorDescriptor descriptor;

    private FileTransferKey() {
        this.path = null;
        this.descriptor = null;
    }

    private FileTransferKey(Path path, ExecutorDescriptor descriptor) {
        this.path = java.util.Objects.requireNonNull(path, "path");
        this.descriptor = descriptor;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof FileTransferKey
            && equalTo(0, (FileTransferKey) another);
    }

    private boolean equalTo(int synthetic, FileTransferKey another) {
        return path.equals(another.path)
            && Objects.equals(descriptor, another.descriptor);
    }

    /**
     * @return A computed hash code
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + path.hashCode();
        h += (h << 5) + Objects.hashCode(descriptor);
        return h;
    }

    /**
     * Prints the immutable value {@code FileTransferStats.FileTransferKey}.
     *
     * @return A string representation
     */
    @Override
    public String toString() {
        return "FileTransferKey{path=" + path + ", descriptor=" + descriptor + "}";
    }

    /**
     * Construct a new immutable {@code FileTransferKey} instance.
     * @param path The value for the {@code path} attribute
     * @param descriptor The value for the {@code descriptor} attribute
     * @return An immutable FileTransferKey instance
     */
    public static JsonTraceEventFileWritingListener.FileTransferStats.FileTransferKeyView of(Path path, ExecutorDescriptor descriptor) {
        return new FileTransferKey(path, descriptor);
    }

}
