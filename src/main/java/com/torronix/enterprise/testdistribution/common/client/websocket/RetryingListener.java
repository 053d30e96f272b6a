package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.functional.Outcome;

/**
 * Also hears of each failed attempt to connect: the server's refusal or the error.
 */
public interface RetryingListener extends ConnectListener {

    /**
     * Called with the attempt number, then either the server's refusal or the error.
     */
    void onAttemptFailed(int attempt, Outcome<HandshakeFailure, Throwable> failure);
}
