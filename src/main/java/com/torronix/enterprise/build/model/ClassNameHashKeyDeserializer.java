/*
 * Turns each JSON map key into a ClassNameHash by reading the key as a decimal long.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationContext;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.KeyDeserializer;

/**
 * Turns JSON object keys back into class name hashes.
 */
public class ClassNameHashKeyDeserializer extends KeyDeserializer {

    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) {
        // A key that is not a decimal long, such as "ab", makes parseLong throw
        // NumberFormatException.
        return ClassNameHash.of(Long.parseLong(key));
    }
}
