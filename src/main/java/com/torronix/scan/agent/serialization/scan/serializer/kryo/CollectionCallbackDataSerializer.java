package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes CollectionCallbackData 1.0, which has no fields.
 */
final class CollectionCallbackDataSerializer extends EmptyEventSerializer {
}
