package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.build.model.PathHash;

import java.util.Map;

/**
 * The inputs of a task's tests: their hashes, as a selection request carries them, and the paths
 * behind the path hashes, which stay on the client.
 */
public interface TestTargetInputs {

    static TestTargetInputs of(com.torronix.enterprise.testselection.TestTargetInputs inputHashes, Map<PathHash, String> filePathsByHash) {
        return ResolvableTestTargetInputs.of(inputHashes, filePathsByHash);
    }

    com.torronix.enterprise.testselection.TestTargetInputs getInputHashes();

    Map<PathHash, String> getFilePathsByHash();
}
