package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NetworkDownloadActivityFinished 1.1, which has no fields.
 */
final class NetworkDownloadActivityFinished11Serializer extends EmptyEventSerializer {
}
