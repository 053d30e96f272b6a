/*
 * Declares one replacement function per kind of identifying data; three map a string to a string,
 * and the address function maps the whole InetAddress list to strings.
 */
package com.torronix.develocity.agent.gradle.scan;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

/**
 * Functions that replace identifying data before it is captured.
 */
public interface BuildScanDataObfuscationConfiguration {

    void username(Function<? super String, ? extends String> obfuscator);

    void hostname(Function<? super String, ? extends String> obfuscator);

    void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator);

    void externalProcessName(Function<? super String, ? extends String> obfuscator);
}
