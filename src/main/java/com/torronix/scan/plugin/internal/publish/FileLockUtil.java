package com.torronix.scan.plugin.internal.publish;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Work on a file that other processes may use too, done under an exclusive lock of the file.
 * A lock that another process holds is not waited for: the work is then not done.
 */
public final class FileLockUtil {

    private FileLockUtil() {
    }

    /**
     * Runs the action holding the lock of the given lock file; empty when another process holds it.
     */
    public static <T> Optional<T> withLock(File lockFile, LockedAction<FileLock, T> action) throws IOException {
        // CREATE makes the lock file on first use. Closing the channel when the work returns or
        // throws also releases the lock.
        try (FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            return locked(channel, action);
        }
    }

    /**
     * Runs the action on the locked file's channel; empty when another process holds the lock.
     */
    public static <T> Optional<T> withFileLock(File file, LockedAction<FileChannel, T> action) {
        // The channel is opened for READ as well as WRITE because the action reads and writes the
        // file's content through the same channel that holds the lock.
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            return locked(channel, lock -> action.run(channel));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Tries until an attempt gives a result or the time is up, pausing between attempts.
     */
    public static <T> Optional<T> retry(Duration total, Duration pause, Supplier<Optional<T>> attempt) throws InterruptedException {
        long deadline = System.nanoTime() + total.toNanos();
        while (true) {
            Optional<T> result = attempt.get();
            // At least one attempt is always made, even with a zero total. When the time is up,
            // the last result is returned, empty or not.
            if (result.isPresent() || System.nanoTime() >= deadline) {
                return result;
            }
            // The pause is truncated to whole milliseconds, so a pause under one millisecond
            // becomes no pause.
            Thread.sleep(pause.toMillis());
        }
    }

    private static <T> Optional<T> locked(FileChannel channel, LockedAction<FileLock, T> action) throws IOException {
        FileLock lock;
        try {
            // tryLock returns null when another process holds the lock. It throws
            // OverlappingFileLockException when this JVM already holds it, even through another
            // channel. Both cases skip the work.
            lock = channel.tryLock();
        } catch (OverlappingFileLockException e) {
            return Optional.empty();
        }
        if (lock == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(action.run(lock));
        } finally {
            // The action may already have released the lock or closed its channel.
            if (lock.isValid()) {
                lock.release();
            }
        }
    }

    /**
     * Work done while the lock is held.
     */
    @FunctionalInterface
    public interface LockedAction<L, T> {

        T run(L locked) throws IOException;
    }
}
