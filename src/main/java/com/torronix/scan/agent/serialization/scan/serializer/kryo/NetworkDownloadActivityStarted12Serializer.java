package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NetworkDownloadActivityStarted 1.2, which has no fields.
 */
final class NetworkDownloadActivityStarted12Serializer extends EmptyEventSerializer {
}
