/*
 * Keeps one progress logger per uploaded file for each subscription. update makes a logger on the
 * first call for a file, complete ends one file's logger, and completeAll ends whatever is left
 * for a subscription. All three methods lock the registry, so the nested HashMaps are only read or
 * changed under that lock.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.gradle.internal.logging.progress.ProgressLogger;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;

/**
 * The progress loggers of the file uploads of each request, one per file.
 */
final class FileUploadProgressLoggerRegistry {

    private final ProgressLoggerFactory loggerFactory;
    /**
     * Outer key is the subscription and inner key the file path; an entry lives from its first
     * update until complete or completeAll removes it.
     */
    private final Map<SubscriptionId, Map<Path, ProgressLogger>> loggers = new HashMap<>();

    FileUploadProgressLoggerRegistry(ProgressLoggerFactory loggerFactory) {
        this.loggerFactory = loggerFactory;
    }

    /**
     * Passes the file's logger to the action, and whether it was just made.
     */
    synchronized void update(SubscriptionId subscription, Path file, Class<?> category, ProgressLogger parent, BiConsumer<ProgressLogger, Boolean> action) {
        Map<Path, ProgressLogger> files = loggers.computeIfAbsent(subscription, key -> new HashMap<>());
        ProgressLogger logger = files.get(file);
        if (logger == null) {
            logger = loggerFactory.newOperation(category, parent);
            files.put(file, logger);
            // The action runs while the lock is held, so another thread cannot complete this
            // logger before the action has first used it.
            action.accept(logger, true);
        } else {
            action.accept(logger, false);
        }
    }

    synchronized void complete(SubscriptionId subscription, Path file) {
        // An unknown subscription falls back to a throwaway empty map, so this does nothing and
        // leaves no empty entry behind.
        ProgressLogger logger = loggers.getOrDefault(subscription, new HashMap<>()).remove(file);
        if (logger != null) {
            logger.completed();
        }
    }

    synchronized void completeAll(SubscriptionId subscription) {
        Map<Path, ProgressLogger> files = loggers.remove(subscription);
        if (files != null) {
            // The subscription's map was removed first, so a later complete for any of these files
            // finds nothing and does not complete a logger twice.
            files.values().forEach(ProgressLogger::completed);
        }
    }
}
