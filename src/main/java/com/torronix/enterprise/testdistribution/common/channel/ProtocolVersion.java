package com.torronix.enterprise.testdistribution.common.channel;

/**
 * Version of the framing of channel messages on a shared connection.
 */
public enum ProtocolVersion {
    /**
     * The only version, and so the only one a ChannelCodec is made for.
     */
    V2
}
