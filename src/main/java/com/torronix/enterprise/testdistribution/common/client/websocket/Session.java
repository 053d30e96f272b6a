package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.MessageProtocol;

import java.util.function.Supplier;

/**
 * An open connection, over which channels carry the messages of their protocols.
 */
public interface Session {

    <T> WebSocketChannel<T> openChannel(ChannelId channelId, Supplier<MessageProtocol<T>> messageProtocol);

    /**
     * Whether the connection is still open.
     */
    boolean isConnected();

    void close();
}
