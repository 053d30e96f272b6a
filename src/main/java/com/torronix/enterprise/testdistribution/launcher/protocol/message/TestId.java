package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

/**
 * The unique id of a test or container, in the JUnit Platform form {@code [engine:x]/[class:y]/...}.
 */
public final class TestId implements Serializable {

    private final String value;

    private TestId(String value) {
        this.value = value;
    }

    public static TestId create(String value) {
        return new TestId(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * The value of the last segment, e.g. the class name for {@code [engine:x]/[class:com.example.FooTest]}.
     */
    public String getLastSegment() {
        // For "[engine:x]/[method:foo()]" this takes what follows the colon of the last segment
        // and drops the last character: "foo()". The value must end with ']'; without '[' or a ':'
        // after the last one, it comes back whole.
        int start = value.lastIndexOf('[');
        int colon = value.indexOf(':', start);
        return start < 0 || colon < 0 ? value : value.substring(colon + 1, value.length() - 1);
    }

    @Override
    public boolean equals(Object o) {
        // Equal by value alone, which the running deque and the id sets rely on.
        return o instanceof TestId && ((TestId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
