package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NetworkDownloadActivityStarted 1.1, which has no fields.
 */
final class NetworkDownloadActivityStarted11Serializer extends EmptyEventSerializer {
}
