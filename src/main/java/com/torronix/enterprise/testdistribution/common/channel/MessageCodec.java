package com.torronix.enterprise.testdistribution.common.channel;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

/**
 * Reads and writes the messages of one channel.
 */
public interface MessageCodec<T> {

    /**
     * Reads one message from the input.
     */
    T read(Input input);

    /**
     * Writes one message to the output.
     */
    void write(T message, Output output);
}
