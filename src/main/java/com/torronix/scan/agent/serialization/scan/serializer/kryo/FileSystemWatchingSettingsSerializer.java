package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes FileSystemWatchingSettings 1.0, which has no fields.
 */
final class FileSystemWatchingSettingsSerializer extends EmptyEventSerializer {
}
