/*
 * Turns a JSON map key such as "42" into PathHash 42; a key that is not a decimal long throws
 * NumberFormatException.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationContext;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.KeyDeserializer;

public class PathHashKeyDeserializer extends KeyDeserializer {

    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) {
        return PathHash.of(Long.parseLong(key));
    }
}
