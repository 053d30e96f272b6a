/*
 * Fills an in-memory event sink with appended, reserved and absent events and turns it into a
 * payload. It checks that the payload reads back the same each time and agrees with its size, its
 * SHA-512 checksum and the file it writes. It then decodes the gzip stream frame by frame to check
 * which events were kept and in what order.
 */
package com.torronix.scan.plugin.internal.buildevents;

import com.torronix.scan.agent.serialization.scan.events.EventType;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_4_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.UserTag_1_0;
import com.torronix.scan.eventmodel.gradle.dependencies.ConfigurationResolutionResult_3_0;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.event.InMemoryEventSink;
import com.torronix.scan.plugin.internal.events.EventCommitter;
import com.torronix.scan.plugin.internal.events.time.Clock;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class BuildEventsPayloadTest {

    @Test
    void framesTheEventsInOrderKeepingReservedPlaces(@TempDir Path dir) throws Exception {
        Clock clock = new Clock();
        InMemoryEventSink sink = new InMemoryEventSink();
        // This place is reserved at 1000 but filled only later, after the events timed 2000 and
        // 3000.
        EventCommitter scriptStarted = sink.startEvent(clock.atEpochMillis(1000));
        // A place reserved at 1500 but never committed leaves no frame.
        sink.startEvent(clock.atEpochMillis(1500));
        sink.append(clock.atEpochMillis(2000), new UserTag_1_0("ci"));
        // A null event adds nothing.
        sink.appendIfPresent(clock.atEpochMillis(2500), null);
        sink.append(clock.atEpochMillis(3000), new ConfigurationResolutionFinished_4_0(7,
            new ConfigurationResolutionResult_3_0(1, 0, List.of(2, 3), List.of(0), Collections.singletonMap(0, Collections.singletonMap(1, null))), 9L));
        // Committing at this point still puts the event first, at the 1000 it was reserved for.
        scriptStarted.commit(new ScriptApplicationStarted_1_0(4, "Project", ":", ":", null, "file:/build.gradle"));
        sink.append(clock.atEpochMillis(4000), new ScriptApplicationFinished_1_0(4));

        BuildEventsPayload payload = sink.toPayload();
        byte[] bytes = readAll(payload.openStream());
        // A second openStream yields the same bytes.
        assertArrayEquals(bytes, readAll(payload.openStream()));
        assertEquals(bytes.length, payload.size());
        assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(bytes), payload.sha512Checksum());
        File file = dir.resolve("payload").toFile();
        payload.writeTo(file);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        List<String> frames = new ArrayList<>();
        List<byte[]> data = new ArrayList<>();
        // Each frame is a varint index into EventType.values(), the varint major and minor
        // versions, a varlong timestamp in epoch milliseconds, and then a varint length followed
        // by that many bytes of event data.
        try (Input input = new Input(new GZIPInputStream(new ByteArrayInputStream(bytes)))) {
            while (!input.end()) {
                String kind = EventType.values()[input.readVarInt(true)].getName();
                frames.add(kind + "_" + input.readVarInt(true) + "_" + input.readVarInt(true) + " at " + input.readVarLong(true));
                data.add(input.readBytes(input.readVarInt(true)));
            }
        }
        assertEquals(List.of(
            "ScriptApplicationStarted_1_0 at 1000",
            "UserTag_1_0 at 2000",
            "ConfigurationResolutionFinished_4_0 at 3000",
            "ScriptApplicationFinished_1_0 at 4000"), frames);
        // Frame 1 is the UserTag, and its data starts with its string ci.
        assertEquals("ci", new Input(data.get(1)).readString());
    }

    private static byte[] readAll(InputStream stream) throws Exception {
        // The try-with-resources closes each stream once it has been read.
        try (InputStream in = stream) {
            return in.readAllBytes();
        }
    }
}
