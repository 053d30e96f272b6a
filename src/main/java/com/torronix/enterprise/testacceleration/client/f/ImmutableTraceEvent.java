package com.torronix.enterprise.testacceleration.client.f;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link TraceEvent}; only the phase is required.
 */
@Immutable
final class ImmutableTraceEvent implements TraceEvent {
    private final @Nullable String name;
    private final Phase phaseType;
    private final long timestamp;
    private final long processId;
    private final @Nullable Long id;
    private final @Nullable Long threadId;
    private final @Nullable String categories;
    private final @Nullable Color color;
    private final Map<String, Object> arguments;

    private ImmutableTraceEvent(Builder builder) {
        this.name = builder.name;
        this.phaseType = Objects.requireNonNull(builder.phaseType, "phaseType");
        this.timestamp = builder.timestamp;
        this.processId = builder.processId;
        this.id = builder.id;
        this.threadId = builder.threadId;
        this.categories = builder.categories;
        this.color = builder.color;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(builder.arguments));
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public Phase getPhaseType() {
        return phaseType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public @Nullable Long getDuration() {
        return null;
    }

    @Override
    public long getProcessId() {
        return processId;
    }

    @Override
    public @Nullable Long getId() {
        return id;
    }

    @Override
    public @Nullable Long getThreadId() {
        return threadId;
    }

    @Override
    public @Nullable String getCategories() {
        return categories;
    }

    @Override
    public @Nullable Color getColor() {
        return color;
    }

    @Override
    public Map<String, Object> getArguments() {
        return arguments;
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Builds {@link ImmutableTraceEvent}; arguments keep the order they were put in.
     */
    @NotThreadSafe
    static final class Builder {
        private @Nullable String name;
        private @Nullable Phase phaseType;
        private long timestamp;
        private long processId;
        private @Nullable Long id;
        private @Nullable Long threadId;
        private @Nullable String categories;
        private @Nullable Color color;
        private final Map<String, Object> arguments = new LinkedHashMap<>();

        Builder name(@Nullable String name) {
            this.name = name;
            return this;
        }

        Builder phaseType(Phase phaseType) {
            this.phaseType = phaseType;
            return this;
        }

        Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        Builder processId(long processId) {
            this.processId = processId;
            return this;
        }

        Builder id(@Nullable Long id) {
            this.id = id;
            return this;
        }

        Builder threadId(long threadId) {
            this.threadId = threadId;
            return this;
        }

        Builder categories(@Nullable String categories) {
            this.categories = categories;
            return this;
        }

        Builder color(Color color) {
            this.color = color;
            return this;
        }

        Builder putArguments(String key, Object value) {
            arguments.put(key, value);
            return this;
        }

        ImmutableTraceEvent build() {
            return new ImmutableTraceEvent(this);
        }
    }
}
