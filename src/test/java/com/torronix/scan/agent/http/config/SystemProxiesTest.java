/*
 * Checks how proxies are built from Java's standard proxy system properties, read through a lookup
 * function. The tests cover one proxy per protocol, default ports, credentials, non-proxy host
 * patterns and an optional filter.
 */
package com.torronix.scan.agent.http.config;

import org.junit.jupiter.api.Test;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SystemProxiesTest {

    @Test
    void readsProxiesInProtocolOrderWithDefaultsAndCredentials() {
        Map<String, String> properties = new HashMap<>();
        properties.put("https.proxyHost", "secure.proxy");
        properties.put("https.proxyUser", "alice");
        properties.put("https.proxyPassword", "secret");
        properties.put("http.proxyHost", "plain.proxy");
        // A port that does not parse gives way to the default, 80 for http; the ftp host below
        // makes no proxy.
        properties.put("http.proxyPort", "not-a-number");
        properties.put("socksProxyHost", "socks.proxy");
        properties.put("socksProxyPort", "9050");
        properties.put("ftp.proxyHost", "ignored");

        List<Proxy> proxies = SystemProxies.loadFromSystemProperties(properties::get);

        assertEquals(3, proxies.size());
        // Results come in the order socks, http, https whatever the map order; https gets port 443
        // along with the user and password.
        assertEquals(new Proxy("socks", "socks.proxy", 9050, null, null, null), proxies.get(0));
        assertEquals(new Proxy("http", "plain.proxy", 80, null, null, null), proxies.get(1));
        assertEquals(new Proxy("https", "secure.proxy", 443, "alice", "secret", null), proxies.get(2));
    }

    @Test
    void httpsFallsBackToHttpNonProxyHostsAndWildcardsMatchAtEitherEnd() throws Exception {
        Map<String, String> properties = new HashMap<>();
        properties.put("https.proxyHost", "proxy");
        // Only http.nonProxyHosts is set, yet the https proxy takes it over.
        properties.put("http.nonProxyHosts", "*.internal|localhost|build*");

        Proxy proxy = SystemProxies.loadFromSystemProperties(properties::get).get(0);

        assertEquals("*.internal|localhost|build*", proxy.nonProxyHosts.getNonProxyHostsString());
        // *.internal matches scans.internal, localhost matches even with a port, and build*
        // matches buildcache.example, so none of them is proxied. example.com is proxied over
        // https but not over http, because only an https proxy exists.
        assertFalse(proxy.appliesTo(new URL("https://scans.internal/x")));
        assertFalse(proxy.appliesTo(new URL("https://localhost:8443/")));
        assertFalse(proxy.appliesTo(new URL("https://buildcache.example/")));
        assertTrue(proxy.appliesTo(new URL("https://example.com/")));
        assertFalse(proxy.appliesTo(new URL("http://example.com/")));
    }

    @Test
    void socksProxyAppliesToEveryHostAndFilterDropsProxies() throws Exception {
        Map<String, String> properties = new HashMap<>();
        properties.put("socksProxyHost", "socks");
        properties.put("http.proxyHost", "plain");
        properties.put("http.nonProxyHosts", "example.com");

        // The predicate keeps the proxies for which it is true, so the socks proxy is dropped.
        List<Proxy> proxies = SystemProxies.loadFromSystemProperties(properties::get, p -> !p.isSocks());
        assertEquals(1, proxies.size());
        assertEquals("plain", proxies.get(0).host);

        Proxy socks = SystemProxies.loadFromSystemProperties(properties::get).get(0);
        // The socks proxy still covers example.com, although http.nonProxyHosts lists that host.
        assertTrue(socks.appliesTo(new URL("http://example.com/")));
    }
}
