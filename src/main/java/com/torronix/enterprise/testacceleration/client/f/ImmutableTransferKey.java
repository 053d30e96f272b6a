package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable implementation of {@link ChromeTraceListener.TransferStats.TransferKey}: a path, and the
 * agent for output transfers.
 */
@Immutable
final class ImmutableTransferKey implements ChromeTraceListener.TransferStats.TransferKey {
    private final Path file;
    private final @Nullable AgentIdentity agent;

    private ImmutableTransferKey(Path file, @Nullable AgentIdentity agent) {
        this.file = Objects.requireNonNull(file, "file");
        this.agent = agent;
    }

    static ChromeTraceListener.TransferStats.TransferKey of(Path file, @Nullable AgentIdentity agent) {
        return new ImmutableTransferKey(file, agent);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        return another instanceof ImmutableTransferKey && file.equals(((ImmutableTransferKey) another).file) && Objects.equals(agent, ((ImmutableTransferKey) another).agent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, agent);
    }
}
