package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NetworkDownloadActivityFinished 1.0, which has no fields.
 */
final class NetworkDownloadActivityFinished10Serializer extends EmptyEventSerializer {
}
