/*
 * Builds message codecs that write each message together with its class name, so the reader needs
 * no type information beforehand; each codec borrows a configured Kryo from its own pool for every
 * read and write.
 */
package com.torronix.enterprise.testdistribution.common.channel;

import com.torronix.enterprise.kryo.pool.Pools;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.Kryo;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.DefaultSerializers;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.util.Pool;

import java.util.UUID;

/**
 * The protocol of a channel: its messages are written with Kryo, each with its class, and their
 * fields by their tags.
 */
public interface MessageProtocol<T> extends MessageCodec<T> {

    static <T> MessageProtocol<T> create() {
        // Each call to create makes a fresh pool, so codecs from separate calls share no Kryo
        // instances.
        Pool<Kryo> kryos = Pools.create(8, true, () -> {
            Kryo kryo = new Kryo();
            // Any class may be written without registering it first, because the class name
            // travels with the object.
            kryo.setRegistrationRequired(false);
            // With references off, an object reached twice in one message is written twice.
            kryo.setReferences(false);
            kryo.setDefaultSerializer(TaggedFieldSerializer.class);
            // UUID's fields carry no tags, so it needs its own serializer.
            kryo.addDefaultSerializer(UUID.class, new DefaultSerializers.UUIDSerializer());
            kryo.setClassLoader(MessageProtocol.class.getClassLoader());
            return kryo;
        }, kryo -> { });
        return new MessageProtocol<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T read(Input input) {
                Kryo kryo = kryos.obtain();
                try {
                    // The cast is unchecked: a message of another class fails only where the
                    // caller uses it as T.
                    return (T) kryo.readClassAndObject(input);
                } finally {
                    kryos.free(kryo);
                }
            }

            @Override
            public void write(T message, Output output) {
                Pools.use(kryos, kryo -> kryo.writeClassAndObject(output, message));
            }
        };
    }
}
