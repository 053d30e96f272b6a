package com.torronix.scan.agent.transport.http.connection;

import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.http.config.Proxy;

import java.util.Collections;
import java.util.List;

/**
 * The network settings of a connection to a server: extra headers, proxies, and whether HTTPS
 * certificates must be trusted.
 */
public final class ConnectionSpec {

    public final Headers headers;
    public final List<Proxy> proxies;
    public final boolean httpsRequiresTrust;

    public ConnectionSpec(Headers headers, List<Proxy> proxies, boolean httpsRequiresTrust) {
        this.headers = headers;
        // A read-only view: holders of the spec cannot change it, but later changes to the passed
        // list show through.
        this.proxies = Collections.unmodifiableList(proxies);
        this.httpsRequiresTrust = httpsRequiresTrust;
    }
}
