/*
 * Holds, for each proxy kind, the names of the system properties for its host, port, user and
 * password, its default port and, except for SOCKS, the property listing hosts that bypass the
 * proxy; the accessors only return these fixed values.
 */
package com.torronix.scan.agent.http.config;

import java.util.Optional;

/**
 * The proxy kinds the JVM configures through system properties, with those property names.
 */
public enum ProxyProtocol {
    /**
     * Arguments run: scheme name, host, port, user and password property names, default port,
     * bypass-list property name.
     */
    SOCKS("socks", "socksProxyHost", "socksProxyPort", "java.net.socks.username", "java.net.socks.password", 1080, null),
    HTTP("http", "http.proxyHost", "http.proxyPort", "http.proxyUser", "http.proxyPassword", 80, "http.nonProxyHosts"),
    HTTPS("https", "https.proxyHost", "https.proxyPort", "https.proxyUser", "https.proxyPassword", 443, "https.nonProxyHosts");

    private final String protocol;
    private final String hostProperty;
    private final String portProperty;
    private final String userProperty;
    private final String passwordProperty;
    /**
     * The well-known port of each kind: 1080 for SOCKS, 80 for HTTP, 443 for HTTPS.
     */
    private final int defaultPort;
    /**
     * Null only for SOCKS; the accessor wraps it in an Optional so callers must handle its
     * absence.
     */
    private final String nonProxyHostsProperty;

    ProxyProtocol(String protocol, String hostProperty, String portProperty, String userProperty, String passwordProperty, int defaultPort, String nonProxyHostsProperty) {
        this.protocol = protocol;
        this.hostProperty = hostProperty;
        this.portProperty = portProperty;
        this.userProperty = userProperty;
        this.passwordProperty = passwordProperty;
        this.defaultPort = defaultPort;
        this.nonProxyHostsProperty = nonProxyHostsProperty;
    }

    public String protocol() {
        return protocol;
    }

    public String hostProperty() {
        return hostProperty;
    }

    public String portProperty() {
        return portProperty;
    }

    public String userProperty() {
        return userProperty;
    }

    public String passwordProperty() {
        return passwordProperty;
    }

    public int defaultPort() {
        return defaultPort;
    }

    /**
     * SOCKS proxies have no bypass list.
     */
    public Optional<String> nonProxyHostsProperty() {
        return Optional.ofNullable(nonProxyHostsProperty);
    }
}
