package com.torronix.enterprise.testdistribution.jdwp;

import java.util.concurrent.CompletableFuture;

/**
 * The proxy listening for a debugger: starting waits for one to connect and do the handshake.
 */
public interface JdwpConnection2 {

    /**
     * Completes with the connection once a debugger has connected and finished the handshake.
     */
    CompletableFuture<JdwpConnection> start();
}
