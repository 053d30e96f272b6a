package com.torronix.scan.plugin.internal.capture.system;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Who runs the build and on which machine.
 */
public final class SystemInfo {

    public String getUsername() {
        // Read from the JVM's user.name property on each call.
        return System.getProperty("user.name");
    }

    /**
     * Null when the machine cannot name itself.
     */
    @Nullable
    public String getLocalHostname() {
        try {
            // Both hostname methods look up the local host again on each call, which may wait on
            // name resolution.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The machine's fully qualified name; null when the machine cannot name itself.
     */
    @Nullable
    public String getPublicHostname() {
        try {
            // If the reverse lookup fails, Java returns the address as text instead of a name.
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The addresses of the machine's network interfaces that are up, loopback left out.
     */
    public List<InetAddress> getIpAddresses() {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // isUp and isLoopback can throw, and any SocketException drops every address found
                // so far.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    // Every address of the interface is taken, IPv4 and IPv6 alike.
                    addresses.addAll(Collections.list(networkInterface.getInetAddresses()));
                }
            }
        } catch (SocketException e) {
            return Collections.emptyList();
        }
        return addresses;
    }
}
