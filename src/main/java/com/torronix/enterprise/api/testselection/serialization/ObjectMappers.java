package com.torronix.enterprise.api.testselection.serialization;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationFeature;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.json.JsonMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.databind.SmileMapper;

/**
 * The mappers of the selection protocol: Smile for request and response bodies, JSON for problems
 * and reports. Both write durations and tolerate fields they do not know.
 */
public final class ObjectMappers {

    /**
     * Holds only static factories; each call builds a new mapper.
     */
    private ObjectMappers() {
    }

    public static SmileMapper createSmileMapper() {
        // JavaTimeModule lets Jackson read and write Duration and other java.time values, which it
        // cannot handle without the module.
        return SmileMapper.builder()
            .addModule(new JavaTimeModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();
    }

    public static ObjectMapper createJsonMapper() {
        return JsonMapper.builder()
            .addModule(new JavaTimeModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();
    }
}
