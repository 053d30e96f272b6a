/*
 * Describes one Chrome trace event as an immutable value that Jackson writes with the trace
 * format's short keys such as ph, ts, pid, tid, cat and cname. TraceEventFactory fills the common
 * fields, and callers add arguments, categories or color. Phase and Color serialize to the exact
 * strings the format expects.
 */
package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * NON_EMPTY leaves null fields and an empty argument map out of the JSON.
 */
@KeepProperties
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize(as = ImmutableTraceEvent.class)
@Value.Immutable(copy = false)
@Value.Style(allParameters = true, privateNoargConstructor = true, init = "*", overshadowImplementation = true, redactedMask = "<redacted>", jdkOnly = true)
public interface TraceEvent {
    @JsonProperty("name")
    @Nullable
    String getName();

    @JsonProperty("ph")
    Phase getPhaseType();

    /**
     * @return timestamp in microseconds
     * */
    @JsonProperty("ts")
    long getTimestamp();

    @JsonProperty("dur")
    @Nullable
    Long getDuration();

    /**
     * @return process id
     */
    @JsonProperty("pid")
    long getProcessId();

    /**
     * This field is only used with "async" traces. Used to group the "b" and "e" events together.
     * @return event id to show "b" and "e" events together. Only used with {@link Phase#BEGIN_ASYNC}
     * and {@link Phase#END_ASYNC}
     */
    @JsonProperty("id")
    @Nullable
    Long getId();

    /**
     * @return thread id
     */
    @JsonProperty("tid")
    @Nullable
    Long getThreadId();

    @JsonProperty("cat")
    @Nullable
    String getCategories();

    @JsonProperty("cname")
    @Nullable
    Color getColor();

    @JsonProperty("args")
    Map<String, Object> getArguments();

    @KeepProperties
    enum Phase {

        /**
         * Uppercase B and E are synchronous pairs matched by process and thread; lowercase b and e
         * are async pairs matched by id.
         */
        BEGIN("B"),
        END("E"),
        BEGIN_ASYNC("b"),
        END_ASYNC("e"),

        INSTANT("i"),

        /**
         * M events name and order processes and threads rather than marking time.
         */
        METADATA("M"),
        COMPLETE("X");

        private final String jsonValue;

        Phase(String value) {
            this.jsonValue = value;
        }

        @JsonValue
        public String getJsonValue() {
            return jsonValue;
        }
    }

    @KeepProperties
    enum Color {
        /**
         * Serialized in lowercase: "good", "bad", "grey".
         */
        GOOD, BAD, GREY;

        @JsonValue
        public String getJsonValue() {
            return name().toLowerCase(Locale.ROOT);
        }

    }
}
