/*
 * Turns JVM-style proxy properties, read through a caller-supplied lookup function, into Proxy
 * objects, at most one per ProxyProtocol value and in enum order. A protocol whose host property
 * is empty contributes nothing. An optional predicate drops unwanted proxies, and the result list
 * is unmodifiable.
 */
package com.torronix.scan.agent.http.config;

import com.torronix.enterprise.java.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public final class SystemProxies {

    /**
     * Collects proxy settings as defined in the JVM proxy system properties.
     */
    public static List<Proxy> loadFromSystemProperties(Function<String, String> systemProperties) {
        // Uses a predicate that accepts every proxy found.
        return loadFromSystemProperties(systemProperties, proxy -> true);
    }

    /**
     * The lookup is called once per property name, so a map's get can stand in for
     * System::getProperty.
     */
    public static List<Proxy> loadFromSystemProperties(Function<String, String> systemProperties, Predicate<Proxy> filter) {
        List<Proxy> proxies = new ArrayList<>();
        for (ProxyProtocol protocol : ProxyProtocol.values()) {
            Proxy proxy = loadProxy(protocol, systemProperties);
            // The filter is only consulted for protocols that produced a proxy.
            if (proxy != null && filter.test(proxy)) {
                proxies.add(proxy);
            }
        }
        return Collections.unmodifiableList(proxies);
    }

    private static Proxy loadProxy(ProxyProtocol protocol, Function<String, String> systemProperties) {
        String proxyProtocol = protocol.protocol();
        String proxyHost = systemProperties.apply(protocol.hostProperty());
        // Without a host value, no other property of that protocol is read.
        if (!Strings.isEmpty(proxyHost)) {
            return new Proxy(
                proxyProtocol,
                proxyHost,
                parsePort(systemProperties.apply(protocol.portProperty()), protocol.defaultPort()),
                systemProperties.apply(protocol.userProperty()),
                systemProperties.apply(protocol.passwordProperty()),
                resolveNonProxyHosts(protocol, systemProperties)
            );
        }
        return null;
    }

    private static String resolveNonProxyHosts(ProxyProtocol protocol, Function<String, String> systemProperties) {
        // A protocol that defines no bypass property gets null.
        Optional<String> nonProxyHostsSystemPropertyName = protocol.nonProxyHostsProperty();
        if (nonProxyHostsSystemPropertyName.isPresent()) {
            // The HTTPS bypass list falls back to the HTTP one when its own property is empty.
            if (protocol == ProxyProtocol.HTTPS) {
                String httpsNonProxyHosts = systemProperties.apply(nonProxyHostsSystemPropertyName.get());
                if (Strings.isEmpty(httpsNonProxyHosts) && ProxyProtocol.HTTP.nonProxyHostsProperty().isPresent()) {
                    return systemProperties.apply(ProxyProtocol.HTTP.nonProxyHostsProperty().get());
                } else {
                    return httpsNonProxyHosts;
                }
            } else {
                return systemProperties.apply(nonProxyHostsSystemPropertyName.get());
            }
        }

        return null;
    }

    /**
     * A missing or non-numeric port yields the protocol default; for example, "80a" gives the
     * default. No range check is applied, so "70000" is returned as is.
     */
    private static int parsePort(String proxyPortString, int defaultProxyPort) {
        if (Strings.isEmpty(proxyPortString)) {
            return defaultProxyPort;
        } else {
            try {
                return Integer.parseInt(proxyPortString);
            } catch (NumberFormatException e) {
                return defaultProxyPort;
            }
        }
    }
}
