/*
 * Caches test discovery results on disk, one file per cache key, encoded with the launcher message
 * codec. find decodes a key's file. store encodes and writes it, then evicts the oldest files so
 * the directory keeps at most the configured number of entries. All three do nothing when no
 * directory is set or the entry limit is absent or below 1. Read and write errors are only logged
 * at debug level, so a broken cache behaves like a miss.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import com.torronix.enterprise.java.lang.Plurals;
import com.torronix.enterprise.testdistribution.launcher.DiscoveryResult;
import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResultsMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryResultsCache2 implements DiscoveryResultsCache {

    private static final Logger LOG = LoggerFactory.getLogger(DiscoveryResultsCache2.class);

    private final Optional<Path> cacheDirectory;
    private final Optional<Integer> maxEntriesCount;

    DiscoveryResultsCache2(Optional<Path> discoveryResultsCacheDirectory, Optional<Integer> discoveryResultsCacheMaxEntriesCount) {
        this.cacheDirectory = discoveryResultsCacheDirectory;
        this.maxEntriesCount = discoveryResultsCacheMaxEntriesCount;
    }

    @Override
    public Optional<DiscoveryResult> find(DiscoveryCacheKey cacheKey) {
        if (isDisabled()) {
            LOG.debug("Discovery results cache is disabled");
            return Optional.empty();
        }
        // get() cannot fail here because isDisabled() returned false, which requires a present
        // directory.
        File cacheFile = cacheFileFor(cacheDirectory.get(), cacheKey);
        try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
            LauncherMessage message = MessageCodec.getInstance().newReader(inputStream).read();
            // A file that decodes to another message type falls through to the empty result, like
            // a missing file.
            if (message instanceof DiscoveryResultsMessage) {
                DiscoveryResultsMessage discoveryResultsMessage = (DiscoveryResultsMessage) message;
                LOG.debug("Retrieved discovery results from cache for {}", cacheKey.getHexEncoded());
                return Optional.of(DiscoveryResult.create(discoveryResultsMessage.getTestPlans(), discoveryResultsMessage.getMustRunTests()));
            }
        } catch (FileNotFoundException e) {
            // A missing file is the ordinary miss, so it is logged without a stack trace.
            LOG.debug("Discovery results cache file not found: {}", cacheFile);
        } catch (Exception e) {
            LOG.debug("Could not read discovery results cache for {}", cacheKey.getHexEncoded(), e);
        }
        return Optional.empty();
    }

    @Override
    public void store(DiscoveryCacheKey cacheKey, DiscoveryResult testDiscoveryResult) {
        if (isDisabled()) {
            LOG.debug("Discovery results cache is disabled");
            return;
        }
        DiscoveryResultsMessage discoveryResultsMessage = DiscoveryResultsMessage.create(testDiscoveryResult.getResponse().getTestPlans(), testDiscoveryResult.getMustRunTests());
        try (FileOutputStream outputStream = openCacheOutputStream(cacheDirectory.get(), cacheKey)) {
            MessageCodec.getInstance().newWriter(outputStream).write(discoveryResultsMessage);
            LOG.debug("Stored discovery results in cache for {}", cacheKey.getHexEncoded());
        } catch (IOException e) {
            LOG.debug("Failed to store test discovery results in cache", e);
        }
        // Eviction runs even when the write failed, so the limit is still applied to existing
        // files.
        evictOldEntries();
    }

    public void evictOldEntries() {
        if (isDisabled()) {
            return;
        }
        File[] direntBuffer = cacheDirectory.get().toFile().listFiles();
        // listFiles returns null when the directory does not exist yet or cannot be read.
        if (direntBuffer == null) {
            return;
        }
        List<File> cacheEntriesSortedByLastModified = Arrays.stream(direntBuffer)
                .filter(File::isFile)
                .sorted(Comparator.comparingLong(File::lastModified))
                .collect(Collectors.toList());

        // Keeps the newest maxEntriesCount files: with 7 files and a limit of 5 the sublist covers
        // indices 0 and 1, the two least recently modified; with 3 files the max clamps the end to
        // 0 and nothing is deleted.
        List<File> cacheEntriesToDelete = cacheEntriesSortedByLastModified.subList(0, Math.max(0, cacheEntriesSortedByLastModified.size() - maxEntriesCount.get()));
        // Only successful deletions are counted, so the logged number can be lower than the
        // sublist size.
        long deletedCount = cacheEntriesToDelete.stream().mapToLong(file -> file.delete() ? 1 : 0).sum();

        if (deletedCount > 0) {
            LOG.debug("Removed {} {} from discovery results cache", deletedCount, Plurals.pluralize(deletedCount, "entry", "entries"));
        }
    }

    private boolean isDisabled() {
        // Enabled only when a directory is present and the limit is present and at least 1; a
        // limit of 0 turns the cache off.
        return !cacheDirectory.isPresent() || !maxEntriesCount.map(limit -> limit > 0).orElse(false);
    }

    private static FileOutputStream openCacheOutputStream(Path cacheDirectory, DiscoveryCacheKey key) throws IOException {
        Files.createDirectories(cacheDirectory);
        return new FileOutputStream(cacheFileFor(cacheDirectory, key));
    }

    private static File cacheFileFor(Path path, DiscoveryCacheKey key) {
        // Equal keys map to the same file name, so a later store for the same key overwrites the
        // entry.
        return path.resolve(key.getHexEncoded() + ".bin").toFile();
    }
}
