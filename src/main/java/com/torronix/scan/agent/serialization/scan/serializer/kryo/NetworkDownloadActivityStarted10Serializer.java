package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NetworkDownloadActivityStarted 1.0, which has no fields.
 */
final class NetworkDownloadActivityStarted10Serializer extends EmptyEventSerializer {
}
