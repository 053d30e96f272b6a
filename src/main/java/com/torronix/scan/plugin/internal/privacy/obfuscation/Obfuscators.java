package com.torronix.scan.plugin.internal.privacy.obfuscation;

import com.torronix.scan.plugin.internal.buildscan.obfuscation.Obfuscation;

import java.net.InetAddress;
import java.util.List;

/**
 * The obfuscation functions that the build set through the DSL, or ones that leave the data as it
 * is where it set none.
 */
public final class Obfuscators {

    private final Obfuscation obfuscation;

    public Obfuscators(Obfuscation obfuscation) {
        this.obfuscation = obfuscation;
    }

    public Obfuscator<String, String> username() {
        return obfuscation.username().get()::apply;
    }

    public Obfuscator<String, String> hostname() {
        return obfuscation.hostname().get()::apply;
    }

    public Obfuscator<List<InetAddress>, List<String>> ipAddresses() {
        return obfuscation.ipAddresses().get()::apply;
    }

    public Obfuscator<String, String> externalProcessName() {
        return obfuscation.externalProcessName().get()::apply;
    }
}
