/*
 * Holds a byte array by content: the constructor and the getter each clone, so neither the
 * caller's array nor a returned copy can change the held bytes. Equality, hash and text all derive
 * from those bytes.
 */
package com.torronix.enterprise.build.model;

import java.util.Arrays;

/**
 * A value made of bytes, compared by content; written by {@link ValueSerializer} as binary.
 */
public abstract class ByteArrayValue {

    private final byte[] binaryValue;

    protected ByteArrayValue(byte[] binaryValue) {
        this.binaryValue = binaryValue.clone();
    }

    public byte[] getBinaryValue() {
        return binaryValue.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass keeps two different subclasses with the same bytes unequal.
        return this == o || o != null && getClass() == o.getClass() && Arrays.equals(binaryValue, ((ByteArrayValue) o).binaryValue);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(binaryValue);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder(getClass().getSimpleName()).append('[');
        for (byte b : binaryValue) {
            hex.append(String.format("%02x", b));
        }
        return hex.append(']').toString();
    }
}
