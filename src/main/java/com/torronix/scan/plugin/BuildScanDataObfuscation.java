/*
 * Each method registers a function that turns one kind of identifying build data into the text to
 * record instead; the IP address function maps the whole address list at once.
 */
package com.torronix.scan.plugin;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

/**
 * Obfuscation functions in the legacy {@code buildScan} API.
 */
public interface BuildScanDataObfuscation {

    void username(Function<? super String, ? extends String> obfuscator);

    void hostname(Function<? super String, ? extends String> obfuscator);

    void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator);

    void externalProcessName(Function<? super String, ? extends String> obfuscator);
}
