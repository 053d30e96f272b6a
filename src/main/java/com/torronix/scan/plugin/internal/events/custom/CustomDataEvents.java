package com.torronix.scan.plugin.internal.events.custom;

import com.torronix.scan.plugin.internal.capture.warnings.CustomData;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.warnings.ExclusionSink;

/**
 * The custom data calls of the DSL as events for the build scan's custom data sink.
 */
public final class CustomDataEvents {

    private CustomDataEvents() {
    }

    public static CustomDataEvent tag(String tag) {
        // Nothing reaches the sink until sendTo is called, with the timestamp given then.
        return (sink, timestamp) -> sink.addTag(timestamp, CustomData.tag(tag));
    }

    public static CustomDataEvent value(String name, String value) {
        return (sink, timestamp) -> sink.addValue(timestamp, CustomData.value(name, value));
    }

    public static CustomDataEvent link(String name, String url) {
        return (sink, timestamp) -> sink.addLink(timestamp, CustomData.link(name, url));
    }

    /**
     * One entry of custom data, given to the sink with the time it was made.
     */
    @FunctionalInterface
    public interface CustomDataEvent {

        void sendTo(ExclusionSink sink, Timestamp timestamp);
    }
}
