/*
 * Holds one header name and value, both required to be non-null, and compares headers by their
 * exact text.
 */
package com.torronix.enterprise.java.http;

import java.util.Objects;

/**
 * One request header, as added to outgoing requests.
 */
public final class HttpHeader {

    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        // A null argument throws NullPointerException naming the missing part.
        this.name = Objects.requireNonNull(name, "name");
        this.value = Objects.requireNonNull(value, "value");
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpHeader)) return false;
        HttpHeader that = (HttpHeader) o;
        // The name comparison is case-sensitive too, so Accept and accept count as different
        // headers.
        return name.equals(that.name) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // E.g. Accept: text/plain.
        return name + ": " + value;
    }
}
