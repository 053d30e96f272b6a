/*
 * Describes one proxy by protocol, host, port, optional credentials and a list of hosts that
 * bypass it, and decides whether the proxy applies to a destination. A SOCKS proxy applies to
 * every destination. Any other proxy applies only when the scheme equals its protocol ignoring
 * case and the host matches none of the bypass patterns. NonProxyHosts compiles the '|'-separated
 * bypass string into whole-host regular expressions once, at construction, and keeps the original
 * text for display.
 */
package com.torronix.scan.agent.http.config;

import com.torronix.enterprise.java.util.Strings;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Simplified interface for proxy configuration.
 */
public final class Proxy {

    public final String protocol;
    public final String host;
    public final int port;
    public final String username;
    public final String password;
    public final NonProxyHosts nonProxyHosts;

    /**
     * The bypass string is parsed here, once, so patterns are not rebuilt on each appliesTo call.
     */
    public Proxy(String protocol, String host, int port, String username, String password, String nonProxyHosts) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.nonProxyHosts = NonProxyHosts.parse(nonProxyHosts);
    }

    /**
     * Uses an exact, case-sensitive comparison with the protocol string that ProxyProtocol.SOCKS
     * supplies.
     */
    public boolean isSocks() {
        return ProxyProtocol.SOCKS.protocol().equals(protocol);
    }

    public boolean appliesTo(URL url) {
        return appliesTo(url.getProtocol(), url.getHost());
    }

    public boolean appliesTo(String scheme, String host) {
        // '&&' binds tighter than '||', so a SOCKS proxy short-circuits to true. For an "http"
        // proxy bypassing "*.corp", the pair ("HTTP", "a.corp") gives false because the host is
        // bypassed, and ("https", "a.org") gives false because the scheme differs.
        return isSocks() || protocol.equalsIgnoreCase(scheme) && nonProxyHosts != null && nonProxyHosts.allowsHost(host);
    }

    /**
     * Represents a '|'-separated list of hosts that bypass the proxy.
     *
     * It supports the `*` wildcard at the start or end of a host.
     */
    public static final class NonProxyHosts {
        private final List<Pattern> patterns;
        private final String nonProxyHostsString;

        private NonProxyHosts(List<Pattern> patterns, String nonProxyHostsString) {
            this.patterns = patterns;
            this.nonProxyHostsString = nonProxyHostsString;
        }

        public static NonProxyHosts parse(String nonProxyHostsString) {
            // An empty string produces no patterns, so allowsHost accepts every host.
            if (Strings.isEmpty(nonProxyHostsString)) {
                return new NonProxyHosts(Collections.emptyList(), nonProxyHostsString);
            }
            List<Pattern> patterns = new ArrayList<>();
            // Entries are split on a literal '|' and are not trimmed, so surrounding spaces become
            // part of the host that must match.
            for (String nonProxyHost : nonProxyHostsString.split("\\|")) {
                patterns.add(toPattern(nonProxyHost));
            }
            return new NonProxyHosts(patterns, nonProxyHostsString);
        }

        /**
         * Only one wildcard is honoured, and the leading position is checked first: "*foo*"
         * becomes any prefix followed by the literal "foo*". Everything else is quoted, so dots
         * are literal, and "*.corp" matches "a.corp" but not "corp".
         */
        private static Pattern toPattern(String nonProxyHost) {
            if (nonProxyHost.startsWith("*")) {
                return Pattern.compile(".*" + Pattern.quote(nonProxyHost.substring(1)));
            }
            if (nonProxyHost.endsWith("*")) {
                return Pattern.compile(Pattern.quote(nonProxyHost.substring(0, nonProxyHost.length() - 1)) + ".*");
            }

            return Pattern.compile(Pattern.quote(nonProxyHost));
        }

        /**
         * matches() must cover the whole host and is case-sensitive, so "*.corp" does not match
         * "host.CORP". Returning true means the proxy may be used.
         */
        public boolean allowsHost(String host) {
            for (Pattern pattern : patterns) {
                if (pattern.matcher(host).matches()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            NonProxyHosts that = (NonProxyHosts) o;
            return patterns.equals(that.patterns);
        }

        @Override
        public int hashCode() {
            return patterns.hashCode();
        }

        public String getNonProxyHostsString() {
            return nonProxyHostsString;
        }

        @Override
        public String toString() {
            return getNonProxyHostsString();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Proxy proxy = (Proxy) o;

        if (port != proxy.port) {
            return false;
        }
        if (!Objects.equals(protocol, proxy.protocol)) {
            return false;
        }

        if (!Objects.equals(host, proxy.host)) {
            return false;
        }
        if (!Objects.equals(username, proxy.username)) {
            return false;
        }
        if (!Objects.equals(password, proxy.password)) {
            return false;
        }
        return Objects.equals(nonProxyHosts, proxy.nonProxyHosts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, port, username, password, nonProxyHosts);
    }
}
