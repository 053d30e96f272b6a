package com.torronix.scan.plugin.internal.privacy.obfuscation;

/**
 * Replaces data that identifies a person or machine before it goes into the build scan.
 */
@FunctionalInterface
public interface Obfuscator<I, O> {

    /**
     * Returns the replacement for the data; the input type and the output type may differ.
     */
    O obfuscate(I data);
}
