package com.torronix.enterprise.java.support;

/**
 * The defaults that extracted files get.
 */
public final class Defaults {

    /**
     * The only instance; the private constructor prevents any other.
     */
    private static final Defaults INSTANCE = new Defaults();

    private Defaults() {
    }

    public static Defaults instance() {
        return INSTANCE;
    }
}
