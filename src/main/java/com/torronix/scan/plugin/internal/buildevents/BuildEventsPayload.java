package com.torronix.scan.plugin.internal.buildevents;

import com.torronix.scan.agent.serialization.scan.events.EventType;
import com.torronix.scan.agent.serialization.scan.events.EventType2;
import com.torronix.scan.agent.serialization.scan.events.EventTypeRegistry;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.KryoEventDataSerializerRegistryGradle;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The bytes that a build scan upload sends: the build's events in order, GZIP-compressed. Each
 * event is a frame of Kryo variable-length numbers: its kind's ordinal in {@link EventType}, the
 * major and minor version of its type, its timestamp in epoch milliseconds, the length of its data,
 * then the data as its serializer writes it.
 */
public final class BuildEventsPayload {

    private static final KryoEventDataSerializerRegistryGradle SERIALIZERS = new KryoEventDataSerializerRegistryGradle();

    private final byte[] bytes;

    private BuildEventsPayload(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Entries without data, places reserved but never committed, are left out.
     */
    public static BuildEventsPayload of(List<Map.Entry<Timestamp, EventData>> events) {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // One scratch buffer reused for every event: it starts at 256 bytes, -1 lets it grow
        // without limit, and reset empties it each time.
        Output data = new Output(256, -1);
        // Closing frames flushes it and finishes the GZIP stream, which must happen before
        // toByteArray below.
        try (Output frames = new Output(new GZIPOutputStream(compressed))) {
            for (Map.Entry<Timestamp, EventData> event : events) {
                if (event.getValue() == null) {
                    continue;
                }
                EventType2 type = EventType2.forEventClass(event.getValue().getClass());
                EventTypeRegistry<EventType> descriptor = type.getDescriptor();
                // Data is serialized first so its length can be written ahead of it in the frame.
                data.reset();
                SERIALIZERS.serializerFor(type).write(data, event.getValue());
                // true selects the encoding tuned for non-negative values, so small numbers such
                // as 5 take a single byte.
                frames.writeVarInt(descriptor.kind.ordinal(), true);
                frames.writeVarInt(descriptor.major, true);
                frames.writeVarInt(descriptor.minor, true);
                frames.writeVarLong(event.getKey().epochMillis, true);
                // The position, not the buffer's capacity, is the length of this event's data.
                frames.writeVarInt(data.position(), true);
                frames.writeBytes(data.getBuffer(), 0, data.position());
            }
        } catch (IOException e) {
            // All writes go to memory, so an IOException here is unexpected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return new BuildEventsPayload(compressed.toByteArray());
    }

    /**
     * A payload written to a file before, as by {@link #writeTo(File)}.
     */
    public static BuildEventsPayload read(File file) throws IOException {
        return new BuildEventsPayload(Files.readAllBytes(file.toPath()));
    }

    public int size() {
        return bytes.length;
    }

    public InputStream openStream() {
        return new ByteArrayInputStream(bytes);
    }

    public byte[] sha512Checksum() {
        try {
            // The digest covers the compressed bytes as sent, not the events themselves.
            return MessageDigest.getInstance("SHA-512").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeTo(File file) throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
