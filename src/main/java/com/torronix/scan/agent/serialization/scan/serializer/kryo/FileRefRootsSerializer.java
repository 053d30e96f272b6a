package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes FileRefRoots 1.0, which has no fields.
 */
final class FileRefRootsSerializer extends EmptyEventSerializer {
}
