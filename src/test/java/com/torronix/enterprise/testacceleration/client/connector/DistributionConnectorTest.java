/*
 * Checks how DistributionConnector.rejection turns a failed websocket handshake into an exception,
 * chosen by the content type and, for user rejections, by the reason. The cases are a rejected
 * key, other rejections, and an answer that is not a rejection.
 */
package com.torronix.enterprise.testacceleration.client.connector;

import com.torronix.enterprise.testdistribution.broker.protocol.rejection.BuildRejection;
import com.torronix.enterprise.testdistribution.broker.protocol.rejection.UserRejection;
import com.torronix.enterprise.testdistribution.common.client.websocket.HandshakeFailure;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class DistributionConnectorTest {

    private static final URI BROKER = URI.create("http://localhost/distribution-broker/connect");

    @Test
    void aRefusedKeyIsAnAuthenticationFailure() {
        // A user rejection with reason KEY_REJECTED becomes AuthenticationRejectedException, and
        // its message is the message field from the body.
        RuntimeException rejection = DistributionConnector.rejection(failure(UserRejection.CONTENT_TYPE, "{\"reason\":\"KEY_REJECTED\",\"message\":\"bad key\"}"));

        assertInstanceOf(AuthenticationRejectedException.class, rejection);
        assertEquals("bad key", rejection.getMessage());
    }

    @Test
    void otherRejectionsRefuseTheClientWithTheServersMessage() {
        assertInstanceOf(ClientRejectedException.class, DistributionConnector.rejection(failure(UserRejection.CONTENT_TYPE, "{\"reason\":\"PERMISSION_DENIED\",\"message\":\"no\"}")));
        // The build rejection body has no reason field, yet it still becomes
        // ClientRejectedException, with the message taken from the body.
        RuntimeException buildRejection = DistributionConnector.rejection(failure(BuildRejection.CONTENT_TYPE, "{\"message\":\"plugin too old\"}"));
        assertInstanceOf(ClientRejectedException.class, buildRejection);
        assertEquals("plugin too old", buildRejection.getMessage());
    }

    @Test
    void anAnswerThatIsNoRejectionIsShownAsItIs() {
        // A content type that belongs to neither kind of rejection is not parsed; the message
        // gives the broker URI, the status and the raw body.
        RuntimeException rejection = DistributionConnector.rejection(failure("text/plain", "Not found"));

        assertEquals("Server at " + BROKER + " answered with status 404: Not found", rejection.getMessage());
    }

    private static HandshakeFailure failure(String contentType, String content) {
        // Every case uses status 404 and sends the body as UTF-8 bytes.
        return new HandshakeFailure(BROKER, 404, contentType, content.getBytes(StandardCharsets.UTF_8));
    }
}
