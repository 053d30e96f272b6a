package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.build.model.ClassNameHash;
import com.torronix.enterprise.build.model.PathHash;

import java.util.Map;

/**
 * Turns the hashes of a selection answer back into the paths and class names they were made of.
 */
public interface HashResolution {

    /**
     * Only hashes of paths this client sent appear as keys.
     */
    Map<PathHash, String> getFilePathsByHash();

    Map<ClassNameHash, String> getClassNamesByHash();

    /**
     * The path of the hash; a hash of a file this client did not send stays a number.
     */
    default String resolve(PathHash hash) {
        // A hash with value 42 that is missing from the map resolves to the text "42".
        return getFilePathsByHash().getOrDefault(hash, String.valueOf(hash.getValue()));
    }
}
