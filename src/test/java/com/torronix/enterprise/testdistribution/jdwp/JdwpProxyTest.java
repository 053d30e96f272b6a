/*
 * Tests that a JDWP proxy reads a handshake reply arriving in two parts in full, then passes the
 * first packet after it to its listener. The test acts as the debuggee on a loopback ServerSocket
 * and expects the handshake string from the proxy. It echoes the string back in two writes with a
 * pause between them, and sends one packet right behind the second part.
 */
package com.torronix.enterprise.testdistribution.jdwp;

import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;
import org.junit.jupiter.api.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class JdwpProxyTest {

    private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);
    /**
     * Sent in the same write burst as the end of the handshake; the listener must receive exactly
     * these bytes as the payload.
     */
    private static final byte[] PACKET = {0, 0, 0, 11, 0, 0, 0, 1, 0, 1, 9};

    @Test
    void aHandshakeReplyInPartsIsReadWholeAndThePacketsAfterItArePassedOn() throws Exception {
        CompletableFuture<JdwpPacket> received = new CompletableFuture<>();
        try (ServerSocket debuggee = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             JdwpProxy proxy = new JdwpProxy(new InetSocketAddress(InetAddress.getLoopbackAddress(), debuggee.getLocalPort()), Optional.empty(), new JdwpProxyListener() {
                 @Override
                 public void onPacket(JdwpPacket packet) {
                     received.complete(packet);
                 }

                 @Override
                 public void onClosed() {
                 }

                 @Override
                 public void onError(Throwable error) {
                     // Errors fail the future, so the wait below throws instead of running into
                     // its timeout.
                     received.completeExceptionally(error);
                 }
             })) {
            // connect is asynchronous, so the accept below can take the proxy's connection.
            CompletableFuture<JdwpConnection> connection = proxy.connect();
            try (Socket socket = debuggee.accept()) {
                byte[] handshake = new byte[HANDSHAKE.length];
                new DataInputStream(socket.getInputStream()).readFully(handshake);
                assertArrayEquals(HANDSHAKE, handshake);
                OutputStream out = socket.getOutputStream();
                // Five bytes, a 200 ms pause, then the other nine, so the proxy's first read gets
                // only part of the handshake.
                out.write(HANDSHAKE, 0, 5);
                out.flush();
                Thread.sleep(200);
                out.write(HANDSHAKE, 5, HANDSHAKE.length - 5);
                out.write(PACKET);
                out.flush();

                connection.get(10, TimeUnit.SECONDS);
                assertArrayEquals(PACKET, received.get(10, TimeUnit.SECONDS).getPayload().bytes());
            }
        }
    }
}
