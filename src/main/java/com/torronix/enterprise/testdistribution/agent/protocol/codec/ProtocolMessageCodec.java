/*
 * Turns a single launcher message into a byte array and back by running the shared MessageCodec
 * writer or reader over an in-memory stream. One instance is shared through getInstance, and it
 * holds no state of its own.
 */
package com.torronix.enterprise.testdistribution.agent.protocol.codec;

import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Encodes one launcher message to bytes, to travel between a build and an agent, and back.
 */
public final class ProtocolMessageCodec {

    private static final ProtocolMessageCodec INSTANCE = new ProtocolMessageCodec();

    private ProtocolMessageCodec() {
    }

    public static ProtocolMessageCodec getInstance() {
        return INSTANCE;
    }

    public byte[] encode(LauncherMessage message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            MessageCodec.getInstance().newWriter(bytes).write(message);
            return bytes.toByteArray();
        } catch (IOException e) {
            // Failures of the writer are rethrown unchecked with the IOException as cause, and
            // decode does the same for the reader, so callers need no checked handling.
            throw new UncheckedIOException(e);
        }
    }

    public LauncherMessage decode(byte[] bytes) {
        try {
            return MessageCodec.getInstance().newReader(new ByteArrayInputStream(bytes)).read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
