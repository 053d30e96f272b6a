package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes DeprecationNotice 1.0, which has no fields.
 */
final class DeprecationNoticeSerializer extends EmptyEventSerializer {
}
