package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes NetworkDownloadActivityFinished 1.2, which has no fields.
 */
final class NetworkDownloadActivityFinished12Serializer extends EmptyEventSerializer {
}
