package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "TraceEvent", generator = "Immutables")
@SuppressWarnings({"all"})
@SuppressFBWarnings
@Immutable
public final class ImmutableTraceEvent
    implements TraceEvent {

    private final String name;
    private final TraceEvent.Phase phaseType;
    private final long timestamp;
    private final Long duration;
    private final long processId;
    private final Long id;
    private final Long threadId;
    private final String categories;
    private final TraceEvent.Color color;
    private final Map<String, Object> arguments;

    private ImmutableTraceEvent() {
        this.name = null;
        this.phaseType = null;
        this.timestamp = 0L;
        this.duration = null;
        this.processId = 0L;
        this.id = null;
        this.threadId = null;
        this.categories = null;
        this.color = null;
        this.arguments = null;
    }

    private ImmutableTraceEvent(ImmutableTraceEvent.Builder builder) {
        this.name = builder.name;
        this.phaseType = builder.phaseType;
        this.timestamp = builder.timestamp;
        this.duration = builder.duration;
        this.processId = builder.processId;
        this.id = builder.id;
        this.threadId = builder.threadId;
        this.categories = builder.categories;
        this.color = builder.color;
        this.arguments = createUnmodifiableMap(false, false, builder.arguments);
    }

    /**
     * @return The value of the {@code name} attribute
     */
    @JsonProperty("name")
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return The value of the {@code phaseType} attribute
     */
    @JsonProperty("ph")
    @Override
    public TraceEvent.Phase getPhaseType() {
        return phaseType;
    }

    /**
     * @return The value of the {@code timestamp} attribute
     */
    @JsonProperty("ts")
    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return The value of the {@code duration} attribute
     */
    @JsonProperty("dur")
    @Override
    public Long getDuration() {
        return duration;
    }

    /**
     * @return The value of the {@code processId} attribute
     */
    @JsonProperty("pid")
    @Override
    public long getProcessId() {
        return processId;
    }

    /**
     * @return The value of the {@code id} attribute
     */
    @JsonProperty("id")
    @Override
    public Long getId() {
        return id;
    }

    /**
     * @return The value of the {@code threadId} attribute
     */
    @JsonProperty("tid")
    @Override
    public Long getThreadId() {
        return threadId;
    }

    /**
     * @return The value of the {@code categories} attribute
     */
    @JsonProperty("cat")
    @Override
    public String getCategories() {
        return categories;
    }

    /**
     * @return The value of the {@code color} attribute
     */
    @JsonProperty("cname")
    @Override
    public TraceEvent.Color getColor() {
        return color;
    }

    /**
     * @return The value of the {@code arguments} attribute
     */
    @JsonProperty("args")
    @Override
    public Map<String, Object> getArguments() {
        return arguments;
    }

    /**
     * This instance is equal to all instances of {@code ImmutableTraceEvent} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableTraceEvent
            && equalTo(0, (ImmutableTraceEvent) another);
    }

    private boolean equalTo(int synthetic, ImmutableTraceEvent another) {
        return Objects.equals(name, another.name)
            && phaseType.equals(another.phaseType)
            && timestamp == another.timestamp
            && Objects.equals(duration, another.duration)
            && processId == another.processId
            && Objects.equals(id, another.id)
            && Objects.equals(threadId, another.threadId)
            && Objects.equals(categories, another.categories)
            && Objects.equals(color, another.color)
            && arguments.equals(another.arguments);
    }

    /**
     * Computes a hash code from attributes: {@code name}, {@code phaseType}, {@code timestamp}, {@code duration}, {@code processId}, {@code id}, {@code threadId}, {@code categories}, {@code color}, {@code arguments}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Objects.hashCode(name);
        h += (h << 5) + phaseType.hashCode();
        h += (h << 5) + Long.hashCode(timestamp);
        h += (h << 5) + Objects.hashCode(duration);
        h += (h << 5) + Long.hashCode(processId);
        h += (h << 5) + Objects.hashCode(id);
        h += (h << 5) + Objects.hashCode(threadId);
        h += (h << 5) + Objects.hashCode(categories);
        h += (h << 5) + Objects.hashCode(color);
        h += (h << 5) + arguments.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code ImmutableTraceEvent}.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "TraceEvent{"
            + "name=" + name
            + ", phaseType=" + phaseType
            + ", timestamp=" + timestamp
            + ", duration=" + duration
            + ", processId=" + processId
            + ", id=" + id
            + ", threadId=" + threadId
            + ", categories=" + categories
            + ", color=" + color
            + ", arguments=" + arguments
            + "}";
    }

    /**
     * Utility type used to correctly read immutable object from JSON representation.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(from = "TraceEvent", generator = "Immutables")
    static final class TraceEventJson
        implements TraceEvent {
        @Nullable String name;
        @Nullable TraceEvent.Phase phaseType;
        long timestamp;
        boolean hasTimestamp;
        @Nullable Long duration;
        long processId;
        boolean hasProcessId;
        @Nullable Long id;
        @Nullable Long threadId;
        @Nullable String categories;
        @Nullable TraceEvent.Color color;
        @Nullable Map<String, Object> arguments = Collections.emptyMap();
        TraceEventJson() {
        }
        @JsonProperty("name") public void setName(String name) {
            this.name = name;
        }
        @JsonProperty("ph") public void setPhaseType(TraceEvent.Phase phaseType) {
            this.phaseType = phaseType;
        }
        @JsonProperty("ts") public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            this.hasTimestamp = true;
        }
        @JsonProperty("dur") public void setDuration(Long duration) {
            this.duration = duration;
        }
        @JsonProperty("pid") public void setProcessId(long processId) {
            this.processId = processId;
            this.hasProcessId = true;
        }
        @JsonProperty("id") public void setId(Long id) {
            this.id = id;
        }
        @JsonProperty("tid") public void setThreadId(Long threadId) {
            this.threadId = threadId;
        }
        @JsonProperty("cat") public void setCategories(String categories) {
            this.categories = categories;
        }
        @JsonProperty("cname") public void setColor(TraceEvent.Color color) {
            this.color = color;
        }
        @JsonProperty("args") public void setArguments(Map<String, Object> arguments) {
            this.arguments = arguments;
        }
        @Override
        public String getName() { throw new UnsupportedOperationException(); }
        @Override
        public TraceEvent.Phase getPhaseType() { throw new UnsupportedOperationException(); }
        @Override
        public long getTimestamp() { throw new UnsupportedOperationException(); }
        @Override
        public Long getDuration() { throw new UnsupportedOperationException(); }
        @Override
        public long getProcessId() { throw new UnsupportedOperationException(); }
        @Override
        public Long getId() { throw new UnsupportedOperationException(); }
        @Override
        public Long getThreadId() { throw new UnsupportedOperationException(); }
        @Override
        public String getCategories() { throw new UnsupportedOperationException(); }
        @Override
        public TraceEvent.Color getColor() { throw new UnsupportedOperationException(); }
        @Override
        public Map<String, Object> getArguments() { throw new UnsupportedOperationException(); }
    }

    /**
     * @param json A JSON-bindable data structure
     * @return An immutable value type
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableTraceEvent fromJson(TraceEventJson json) {
        ImmutableTraceEvent.Builder builder = ImmutableTraceEvent.builder();
        if (json.name != null) {
            builder.name(json.name);
        }
        if (json.phaseType != null) {
            builder.phaseType(json.phaseType);
        }
        if (json.hasTimestamp) {
            builder.timestamp(json.timestamp);
        }
        if (json.duration != null) {
            builder.duration(json.duration);
        }
        if (json.hasProcessId) {
            builder.processId(json.processId);
        }
        if (json.id != null) {
            builder.id(json.id);
        }
        if (json.threadId != null) {
            builder.threadId(json.threadId);
        }
        if (json.categories != null) {
            builder.categories(json.categories);
        }
        if (json.color != null) {
            builder.color(json.color);
        }
        if (json.arguments != null) {
            builder.putArguments(json.arguments);
        }
        return (ImmutableTraceEvent) builder.build();
    }

    /**
     * Creates a builder for {@link ImmutableTraceEvent ImmutableTraceEvent}.
     * <pre>
     * TraceEvent an = ImmutableTraceEvent.builder()
     *    .name(String) // optional {@link ImmutableTraceEvent#getName() name}
     *    .phaseType(com.torronix.enterprise.testacceleration.client.f.TraceEvent.Phase) // required {@link ImmutableTraceEvent#getPhaseType() phaseType}
     *    .timestamp(long) // required {@link ImmutableTraceEvent#getTimestamp() timestamp}
     *    .duration(Long) // nullable {@link ImmutableTraceEvent#getDuration() duration}
     *    .processId(long) // required {@link ImmutableTraceEvent#getProcessId() processId}
     *    .id(Long) // nullable {@link ImmutableTraceEvent#getId() id}
     *    .threadId(Long | null) // nullable {@link ImmutableTraceEvent#getThreadId() threadId}
     *    .categories(String) // optional {@link ImmutableTraceEvent#getCategories() categories}
     *    .color(com.torronix.enterprise.testacceleration.client.f.TraceEvent.Color) // optional {@link ImmutableTraceEvent#getColor() color}
     *    .putArgument|putArguments(String =&gt; Object) // {@link ImmutableTraceEvent#getArguments() arguments} mappings
     *    .build();
     * </pre>
     * @return A new ImmutableTraceEvent builder
     */
    public static ImmutableTraceEvent.Builder builder() {
        return new ImmutableTraceEvent.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableTraceEvent ImmutableTraceEvent}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "TraceEvent", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_PHASE_TYPE = 0x1L;
        private static final long INIT_BIT_TIMESTAMP = 0x2L;
        private static final long INIT_BIT_PROCESS_ID = 0x4L;
        private long initBits = 0x7L;

        private @Nullable String name;
        private @Nullable TraceEvent.Phase phaseType;
        private long timestamp;
        private @Nullable Long duration;
        private long processId;
        private @Nullable Long id;
        private @Nullable Long threadId;
        private @Nullable String categories;
        private @Nullable TraceEvent.Color color;
        private Map<String, Object> arguments = new LinkedHashMap<String, Object>();

        private Builder() {
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getName() name} attribute.
         * @param name The value for name
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("name")
        public final ImmutableTraceEvent.Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getPhaseType() phaseType} attribute.
         * @param phaseType The value for phaseType 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("ph")
        public final ImmutableTraceEvent.Builder phaseType(TraceEvent.Phase phaseType) {
            this.phaseType = java.util.Objects.requireNonNull(phaseType, "phaseType");
            initBits &= ~INIT_BIT_PHASE_TYPE;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getTimestamp() timestamp} attribute.
         * @param timestamp The value for timestamp 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("ts")
        public final ImmutableTraceEvent.Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            initBits &= ~INIT_BIT_TIMESTAMP;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getDuration() duration} attribute.
         * @param duration The value for duration (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("dur")
        public final ImmutableTraceEvent.Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getProcessId() processId} attribute.
         * @param processId The value for processId 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("pid")
        public final ImmutableTraceEvent.Builder processId(long processId) {
            this.processId = processId;
            initBits &= ~INIT_BIT_PROCESS_ID;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getId() id} attribute.
         * @param id The value for id (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("id")
        public final ImmutableTraceEvent.Builder id(Long id) {
            this.id = id;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getThreadId() threadId} attribute.
         * @param threadId The value for threadId (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("tid")
        public final ImmutableTraceEvent.Builder threadId(Long threadId) {
            this.threadId = threadId;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getCategories() categories} attribute.
         * @param categories The value for categories 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("cat")
        public final ImmutableTraceEvent.Builder categories(String categories) {
            this.categories = categories;
            return this;
        }

        /**
         * Initializes the value for the {@link ImmutableTraceEvent#getColor() color} attribute.
         * @param color The value for color 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("cname")
        public final ImmutableTraceEvent.Builder color(TraceEvent.Color color) {
            this.color = color;
            return this;
        }

        /**
         * Put one entry to the {@link ImmutableTraceEvent#getArguments() arguments} map.
         * @param key The key in the arguments map
         * @param value The associated value in the arguments map
         * @return {@code this} builder for use in a chained invocation
         */
        public final ImmutableTraceEvent.Builder putArgument(String key, Object value) {
            this.arguments.put(
                java.util.Objects.requireNonNull(key, "arguments key"),
                java.util.Objects.requireNonNull(value, "arguments value for key: " + key));
            return this;
        }

        /**
         * Put one entry to the {@link ImmutableTraceEvent#getArguments() arguments} map, as {@link #putArgument(String, Object)} does.
         * @param key The key in the arguments map
         * @param value The associated value in the arguments map
         * @return {@code this} builder for use in a chained invocation
         */
        public final ImmutableTraceEvent.Builder putArguments(String key, Object value) {
            return putArgument(key, value);
        }

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link ImmutableTraceEvent#getArguments() arguments} map. Nulls are not permitted
         * @param arguments The entries to be added to the arguments map
         * @return {@code this} builder for use in a chained invocation
         */
        public final ImmutableTraceEvent.Builder putArguments(Map<String, ? extends Object> arguments) {
            for (Map.Entry<String, ? extends Object> entry : arguments.entrySet()) {
                String k = entry.getKey();
                Object v = entry.getValue();
                this.arguments.put(
                    java.util.Objects.requireNonNull(k, "arguments key"),
                    java.util.Objects.requireNonNull(v, "arguments value for key: " + k));
            }
            return this;
        }

        /**
         * Builds a new {@link ImmutableTraceEvent ImmutableTraceEvent}.
         * @return An immutable instance of ImmutableTraceEvent
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public TraceEvent build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableTraceEvent(this);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_PHASE_TYPE) != 0) attributes.add("phaseType");
            if ((initBits & INIT_BIT_TIMESTAMP) != 0) attributes.add("timestamp");
            if ((initBits & INIT_BIT_PROCESS_ID) != 0) attributes.add("processId");
            return "Cannot build TraceEvent, some of required attributes are not set " + attributes;
        }
    }

    private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
        switch (map.size()) {
            case 0: return Collections.emptyMap();
            case 1: {
                Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
                K k = e.getKey();
                V v = e.getValue();
                if (checkNulls) {
                    java.util.Objects.requireNonNull(k, "key");
                    if (v == null) java.util.Objects.requireNonNull(v, "value for key: " + k);
                }
                if (skipNulls && (k == null || v == null)) {
                    return Collections.emptyMap();
                }
                return Collections.singletonMap(k, v);
            }
            default: {
                Map<K, V> linkedMap = new LinkedHashMap<>(map.size());
                if (skipNulls || checkNulls) {
                    for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
                        K k = e.getKey();
                        V v = e.getValue();
                        if (skipNulls) {
                            if (k == null || v == null) continue;
                        } else if (checkNulls) {
                            java.util.Objects.requireNonNull(k, "key");
                            if (v == null) {
                                java.util.Objects.requireNonNull(v, "value for key: " + k);
                            }
                        }
                        linkedMap.put(k, v);
                    }
                } else {
                    linkedMap.putAll(map);
                }
                return Collections.unmodifiableMap(linkedMap);
            }
        }
    }
}
