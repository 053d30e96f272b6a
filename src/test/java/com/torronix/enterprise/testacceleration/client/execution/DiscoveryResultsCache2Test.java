/*
 * Verifies a disk-backed cache of discovery results: eviction keeps the most recently modified
 * entries up to a limit, and a limit of zero stores nothing. Each test builds a cache over a
 * temporary directory and stores one shared result under keys that differ only in a one-byte
 * fingerprint. It then checks which keys find still answers. The eviction test relies on each
 * entry being a file named from the key's hex encoding plus ".bin".
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.testdistribution.launcher.DiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RemoteExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFilters;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFramework;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiscoveryResultsCache2Test {

    /**
     * Every key is built from this one command, so keys differ only by their fingerprint.
     */
    private static final DiscoverTestsCommand COMMAND = DiscoverTestsCommand.create(
        TestFramework.junitPlatform(Set.of("com.example.FooTest"), Set.of(), Set.of(), Set.of(), Set.of()), TestFilters.create(Set.of(), Set.of(), Set.of()),
        Collections.emptyMap(), MustRunCriteria.emptyMustRunCriteria(), LocalExecutionCriteria.create(Set.of(), Set.of()), RemoteExecutionCriteria.create(Set.of(), Set.of()));
    private static final DiscoveryResult RESULT = DiscoveryResult.create(List.of(TestPlan.create(Set.of(), List.of(TestId.create("[engine:junit-jupiter]/[class:com.example.FooTest]")))), Set.of());

    @TempDir
    Path dir;

    @Test
    void keepsTheNewestEntriesUpToTheLimit() throws Exception {
        DiscoveryResultsCache2 cache = new DiscoveryResultsCache2(Optional.of(dir), Optional.of(2));
        for (int i = 0; i < 3; i++) {
            cache.store(key(i), RESULT);
            // Sets modification times explicitly to 1,000,000, 2,000,000 and 3,000,000 ms for keys
            // 0, 1 and 2, so the age order does not depend on how quickly the three writes happen;
            // key 0 is the oldest.
            Files.setLastModifiedTime(dir.resolve(key(i).getHexEncoded() + ".bin"), FileTime.fromMillis(1_000_000L * (i + 1)));
        }
        // Three entries against a limit of two, so only the oldest, key 0, should be removed.
        cache.evictOldEntries();

        assertFalse(cache.find(key(0)).isPresent());
        // Compares the test ids read back for key 2 with the ones that were stored.
        assertEquals(RESULT.getResponse().getTestPlans().get(0).getTestIds(), cache.find(key(2)).get().getResponse().getTestPlans().get(0).getTestIds());
        assertTrue(cache.find(key(1)).isPresent());
    }

    @Test
    void aLimitOfZeroTurnsTheCacheOff() throws Exception {
        DiscoveryResultsCache2 cache = new DiscoveryResultsCache2(Optional.of(dir), Optional.of(0));
        cache.store(key(0), RESULT);

        // With a limit of zero, store leaves no file behind and find misses.
        assertFalse(cache.find(key(0)).isPresent());
        try (var files = Files.list(dir)) {
            assertEquals(0, files.count());
        }
    }

    /**
     * Each distinct int gives a distinct one-byte fingerprint and so a distinct key; 0, 1 and 2
     * are used above.
     */
    private static DiscoveryCacheKey key(int fingerprint) {
        return DiscoveryCacheKey.of(Fingerprint.of(new byte[]{(byte) fingerprint}), COMMAND);
    }
}
