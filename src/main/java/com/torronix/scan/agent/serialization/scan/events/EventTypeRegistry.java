package com.torronix.scan.agent.serialization.scan.events;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.util.HashMap;
import java.util.Map;

/**
 * The descriptor of one versioned event type: its kind and version, read from the simple name of
 * its data class, {@code <Kind>_<major>_<minor>}. The payload frames each event with them.
 */
public final class EventTypeRegistry<K extends Enum<K> & EventKind> {

    public final K kind;
    public final int major;
    public final int minor;

    private EventTypeRegistry(K kind, int major, int minor) {
        this.kind = kind;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Gives every constant of the mapping enum its descriptor, the kind being the one of the given
     * tool whose name starts the data class name. Throws if a class name names no such kind.
     */
    public static <K extends Enum<K> & EventKind, M extends Enum<M> & TypedEventMapping<K>> void register(Class<M> mappingType, Class<K> kindType, BuildToolType toolType) {
        Map<String, K> kinds = new HashMap<>();
        for (K kind : kindType.getEnumConstants()) {
            // Only kinds of this tool, so a like-named kind of another tool cannot match.
            if (kind.getVersion() == toolType) {
                // With duplicate names the later constant replaces the earlier.
                kinds.put(kind.getName(), kind);
            }
        }
        for (M mapping : mappingType.getEnumConstants()) {
            String name = mapping.getEventDataClass().getSimpleName();
            // BasicMemoryStats_1_1 gives minorAt 18 and majorAt 16: kind BasicMemoryStats, version
            // 1.1; kind names may themselves contain underscores.
            int minorAt = name.lastIndexOf('_');
            // With no underscore minorAt is -1, so majorAt is -1 too and the name is rejected.
            int majorAt = name.lastIndexOf('_', minorAt - 1);
            K kind = majorAt < 0 ? null : kinds.get(name.substring(0, majorAt));
            if (kind == null) {
                throw new IllegalArgumentException("No " + toolType.identifier() + " event kind for " + name);
            }
            // A non-numeric version part throws NumberFormatException.
            mapping.setDescriptor(new EventTypeRegistry<>(kind, Integer.parseInt(name.substring(majorAt + 1, minorAt)), Integer.parseInt(name.substring(minorAt + 1))));
        }
    }
}
