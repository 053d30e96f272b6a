package com.torronix.scan.agent.serialization.scan.serializer.kryo;

/**
 * Writes TaskInputsFileSnapshotSetting 1.0, which has no fields.
 */
final class TaskInputsFileSnapshotSettingSerializer extends EmptyEventSerializer {
}
