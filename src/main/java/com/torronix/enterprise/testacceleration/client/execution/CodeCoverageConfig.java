/*
 * Holds an optional JaCoCo coverage destination file; disabled() builds the empty form and
 * forFile() the filled one, both through the generated immutable implementation.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.nio.file.Path;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
public interface CodeCoverageConfig {

    static CodeCoverageConfig disabled() {
        return CodeCoverageConfigImpl.of(Optional.empty());
    }

    static CodeCoverageConfig forFile(Path jacocoDestinationFile) {
        return CodeCoverageConfigImpl.of(Optional.of(jacocoDestinationFile));
    }

    Optional<Path> getJacocoDestinationFile();
}
