package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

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
@Generated(from = "ChromeTraceListener.TransferStats.TransferKey", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
@Immutable
final class ImmutableTransferKey
    implements ChromeTraceListener.TransferStats.TransferKey {

    private final Path path;
    private final AgentIdentity descriptor;

    private ImmutableTransferKey() {
        this.path = null;
        this.descriptor = null;
    }

    private ImmutableTransferKey(Path path, AgentIdentity descriptor) {
        this.path = java.util.Objects.requireNonNull(path, "path");
        this.descriptor = descriptor;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableTransferKey
            && equalTo(0, (ImmutableTransferKey) another);
    }

    private boolean equalTo(int synthetic, ImmutableTransferKey another) {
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
     * Prints the immutable value {@code TransferStats.TransferKey}.
     *
     * @return A string representation
     */
    @Override
    public String toString() {
        return "TransferKey{path=" + path + ", descriptor=" + descriptor + "}";
    }

    /**
     * Construct a new immutable {@code ImmutableTransferKey} instance.
     * @param path The value for the {@code path} attribute
     * @param descriptor The value for the {@code descriptor} attribute
     * @return An immutable ImmutableTransferKey instance
     */
    public static ChromeTraceListener.TransferStats.TransferKey of(Path path, AgentIdentity descriptor) {
        return new ImmutableTransferKey(path, descriptor);
    }

}
