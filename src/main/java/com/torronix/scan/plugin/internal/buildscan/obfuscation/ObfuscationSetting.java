package com.torronix.scan.plugin.internal.buildscan.obfuscation;

import java.util.function.Function;

/**
 * One obfuscation function; only the first one set is kept.
 */
public interface ObfuscationSetting<I, O> {

    /**
     * Returns false when a function was already set and this one is ignored.
     */
    boolean set(Function<? super I, ? extends O> obfuscator);

    /**
     * May return a default function while none is set; isSet tells the two apart.
     */
    Function<? super I, ? extends O> get();

    boolean isSet();
}
