/*
 * Keeps at most one function, which can be set only once. get returns that function, or the
 * identity function given at construction while none is set.
 */
package com.torronix.scan.plugin.internal.buildscan.obfuscation;

import java.util.function.Function;

/**
 * Holds the first obfuscation function set; unset, it leaves data as it is.
 */
public final class DefaultObfuscationSetting<I, O> implements ObfuscationSetting<I, O> {

    private final Function<? super I, ? extends O> identity;
    private Function<? super I, ? extends O> obfuscator;

    public DefaultObfuscationSetting(Function<? super I, ? extends O> identity) {
        this.identity = identity;
    }

    @Override
    public synchronized boolean set(Function<? super I, ? extends O> obfuscator) {
        if (this.obfuscator != null) {
            return false;
        }
        this.obfuscator = obfuscator;
        return true;
    }

    @Override
    public synchronized Function<? super I, ? extends O> get() {
        return obfuscator != null ? obfuscator : identity;
    }

    @Override
    public synchronized boolean isSet() {
        return obfuscator != null;
    }
}
