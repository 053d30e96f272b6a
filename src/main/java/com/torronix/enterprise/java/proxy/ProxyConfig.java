package com.torronix.enterprise.java.proxy;

import javax.annotation.Nullable;

/**
 * The HTTP proxy that connections to a server go through.
 */
public interface ProxyConfig {

    String getHost();

    int getPort();

    @Nullable
    String getUsername();

    @Nullable
    String getPassword();
}
