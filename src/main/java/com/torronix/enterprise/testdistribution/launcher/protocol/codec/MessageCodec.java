package com.torronix.enterprise.testdistribution.launcher.protocol.codec;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Writes and reads launcher messages as Java serialization streams; the message classes are the
 * same on both sides.
 */
public final class MessageCodec {

    private static final MessageCodec INSTANCE = new MessageCodec();

    private MessageCodec() {
    }

    public static MessageCodec getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the stream header at once, so that the reader at the other end can start.
     */
    public Writer newWriter(OutputStream out) throws IOException {
        ObjectOutputStream objects = new ObjectOutputStream(out);
        objects.flush();
        return new Writer(objects);
    }

    public Reader newReader(InputStream in) throws IOException {
        return new Reader(new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    // Tries this codec's own class loader first, without initializing the class,
                    // so message classes resolve even where the default lookup cannot see them;
                    // otherwise it falls back to the default lookup.
                    return Class.forName(desc.getName(), false, MessageCodec.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        });
    }

    /**
     * Writes messages to one stream.
     */
    public static final class Writer {

        private final ObjectOutputStream out;

        private Writer(ObjectOutputStream out) {
            this.out = out;
        }

        /**
         * Each message stands alone: no object of an earlier message is referenced.
         */
        public synchronized void write(LauncherMessage message) throws IOException {
            // Writers may be shared by several threads; the lock keeps one message's bytes, and
            // the reset and flush after it, from interleaving with another message.
            out.writeObject(message);
            // Clears the stream's handle table, so an object written again is sent with its
            // current state rather than as a back-reference, and the table does not grow with
            // every message.
            out.reset();
            // Flushed per message, so the reader receives it at once rather than when a buffer
            // fills.
            out.flush();
        }
    }

    /**
     * Reads messages from one stream.
     */
    public static final class Reader {

        private final ObjectInputStream in;

        private Reader(ObjectInputStream in) {
            this.in = in;
        }

        public LauncherMessage read() throws IOException {
            try {
                return (LauncherMessage) in.readObject();
            } catch (ClassNotFoundException e) {
                // A class the reader cannot resolve surfaces as an IOException, like a broken
                // stream.
                throw new IOException(e);
            }
        }
    }
}
