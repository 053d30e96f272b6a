package com.torronix.enterprise.build.model.hashing;

import com.torronix.scan.plugin.internal.dep.com.google.common.hash.HashFunction;
import com.torronix.scan.plugin.internal.dep.com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * The 64-bit hash shared by class name, path and content hashes; client and server must agree on it.
 */
public final class HashFunctions {

    /**
     * murmur3_128 yields 128 bits and asLong keeps the first 64; changing the function or the
     * UTF-8 charset changes every hash on both sides.
     */
    private static final HashFunction FUNCTION = Hashing.murmur3_128();

    private HashFunctions() {
    }

    public static long hash(String value) {
        return FUNCTION.hashString(value, StandardCharsets.UTF_8).asLong();
    }

    public static long hash(byte[] value) {
        return FUNCTION.hashBytes(value).asLong();
    }
}
