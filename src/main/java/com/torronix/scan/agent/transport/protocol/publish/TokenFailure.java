package com.torronix.scan.agent.transport.protocol.publish;

/**
 * The server's refusal of a token request, such as a missing or invalid access key.
 */
public final class TokenFailure {

    /**
     * What kind of refusal it is, e.g. "authenticationRequired" or "termsOfUseNotAccepted".
     */
    public final String type;
    public final String message;

    /**
     * A missing type or message arrives as an empty string; neither is ever null.
     */
    public TokenFailure(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
