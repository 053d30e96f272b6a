package com.torronix.enterprise.java.proxy;

/**
 * The HTTP proxy that connections to a server go through.
 */
public interface ProxyConfig {
}
