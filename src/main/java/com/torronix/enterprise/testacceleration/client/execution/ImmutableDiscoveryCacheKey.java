package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RemoteExecutionCriteria;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(
        from = "DiscoveryCacheKey",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressFBWarnings
final class ImmutableDiscoveryCacheKey extends DiscoveryCacheKey {
    private final Fingerprint inputFingerprint;
    private final MustRunCriteria mustRunCriteria;
    private final LocalExecutionCriteria localExecutionCriteria;
    private final RemoteExecutionCriteria remoteExecutionCriteria;
    private transient volatile long initBits;
    private transient String hexEncoded;

    private ImmutableDiscoveryCacheKey() {
        this.inputFingerprint = null;
        this.mustRunCriteria = null;
        this.localExecutionCriteria = null;
        this.remoteExecutionCriteria = null;
    }

    private ImmutableDiscoveryCacheKey(Fingerprint inputFingerprint, MustRunCriteria mustRunCriteria, LocalExecutionCriteria localExecutionCriteria, RemoteExecutionCriteria remoteExecutionCriteria) {
        this.inputFingerprint = Objects.requireNonNull(inputFingerprint, "inputFingerprint");
        this.mustRunCriteria = Objects.requireNonNull(mustRunCriteria, "mustRunCriteria");
        this.localExecutionCriteria = Objects.requireNonNull(localExecutionCriteria, "localExecutionCriteria");
        this.remoteExecutionCriteria = Objects.requireNonNull(remoteExecutionCriteria, "remoteExecutionCriteria");
    }

    @Override
    Fingerprint getInputFingerprint() {
        return this.inputFingerprint;
    }

    @Override
    MustRunCriteria getMustRunCriteria() {
        return this.mustRunCriteria;
    }

    @Override
    LocalExecutionCriteria getLocalExecutionCriteria() {
        return this.localExecutionCriteria;
    }

    @Override
    RemoteExecutionCriteria getRemoteExecutionCriteria() {
        return this.remoteExecutionCriteria;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        } else {
            return another instanceof ImmutableDiscoveryCacheKey && this.isEqualTo(0, (ImmutableDiscoveryCacheKey)another);
        }
    }

    private boolean isEqualTo(int __excludeHashCode, ImmutableDiscoveryCacheKey another) {
        return this.inputFingerprint.equals(another.inputFingerprint) && this.mustRunCriteria.equals(another.mustRunCriteria) && this.localExecutionCriteria.equals(another.localExecutionCriteria) && this.remoteExecutionCriteria.equals(another.remoteExecutionCriteria);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + this.inputFingerprint.hashCode();
        h += (h << 5) + this.mustRunCriteria.hashCode();
        h += (h << 5) + this.localExecutionCriteria.hashCode();
        h += (h << 5) + this.remoteExecutionCriteria.hashCode();
        return h;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DiscoveryCacheKey");
        builder.append("{");
        builder.append("inputFingerprint=").append(this.inputFingerprint);
        builder.append(", ");
        builder.append("mustRunCriteria=").append(this.mustRunCriteria);
        builder.append(", ");
        builder.append("localExecutionCriteria=").append(this.localExecutionCriteria);
        builder.append(", ");
        builder.append("remoteExecutionCriteria=").append(this.remoteExecutionCriteria);
        return builder.append("}").toString();
    }

    @Override
    String getHexEncoded() {
        if ((initBits & 0x1L) == 0L) { // hexEncoded is computed once, on first access
            synchronized (this) {
                if ((initBits & 0x1L) == 0L) {
                    this.hexEncoded = Objects.requireNonNull(super.getHexEncoded(), "hexEncoded");
                    initBits |= 0x1L;
                }
            }
        }
        return this.hexEncoded;
    }

    public static DiscoveryCacheKey of(Fingerprint inputFingerprint, MustRunCriteria mustRunCriteria, LocalExecutionCriteria localExecutionCriteria, RemoteExecutionCriteria remoteExecutionCriteria) {
        return new ImmutableDiscoveryCacheKey(inputFingerprint, mustRunCriteria, localExecutionCriteria, remoteExecutionCriteria);
    }
}
