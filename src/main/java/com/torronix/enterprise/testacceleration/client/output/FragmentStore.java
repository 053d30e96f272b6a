/*
 * Collects output-file fragments written by separate test sessions and merges them into their
 * destination paths once collection ends. Each destination path gets its own temporary directory
 * under the storage directory, held in a FragmentSet. Fragments arrive either whole through
 * addFragment or as chunked transfers, which a per-session OutputChunk writes and unpacks into
 * that directory. mergeAll then moves directory fragments into the destination tree, hands file
 * fragments to the OutputMergeRegistry and deletes the storage directory. The merged flag, shared
 * by all mutators, ends the collecting phase: once it is set, the session methods return null and
 * addFragment throws.
 */
package com.torronix.enterprise.testacceleration.client.output;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.enterprise.java.support.Defaults;
import com.torronix.enterprise.testdistribution.broker.protocol.message.output.FileChunkMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.output.OutputFileRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.OutputExtractor;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.chunk.FileChunkWriter;
import com.torronix.enterprise.testdistribution.common.channel.ChunkData;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.filesystem.FileDeleter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressFBWarnings(
    value = "SECPTI",
    justification = "Reading path that we created on the build agent is intentional"
)
public class FragmentStore implements OutputHandler {

    /**
     * Root under which each destination's temporary fragment directory is created; it is deleted
     * as a whole at the end of mergeAll.
     */
    private final Path storageDir;
    private final OutputMergeRegistry registry;
    /**
     * One FragmentSet per destination path, keyed by the path from the request or from
     * addFragment, so every session writing the same destination shares its directory.
     */
    private final ConcurrentMap<Path, FragmentSet> stores;
    /**
     * The open chunked transfer of each session, so that appendChunk can find the writer that
     * startSession created.
     */
    private final ConcurrentMap<SessionId, OutputChunk> sessions;
    private final MergeListener listener;

    /**
     * Set at the start of mergeAll and never cleared; it is read and written only inside
     * synchronized methods.
     */
    private boolean merged;

    public FragmentStore(Path storage, OutputMergeRegistry registry, MergeListener listener) {
        // The storage path must already be a directory; it is checked here, not created.
        if (!Files.isDirectory(storage)) {
            throw new IllegalArgumentException("Storage " + storage + " is not a directory");
        }

        this.stores = new ConcurrentHashMap<>();
        this.sessions = new ConcurrentHashMap<>();

        this.storageDir = storage;
        this.registry = registry;
        this.listener = listener;
    }

    /**
     * Callers get null once merging has begun and must stop sending. The first request for a path
     * decides, through isDirectory, whether its fragments are directory trees; later requests for
     * that path reuse the same FragmentSet unchanged.
     */
    public synchronized OutputChunk startSession(OutputFileRequest request, SessionId sessionId) {
        if (merged) {
            return null;
        }
        Path path = Paths.get(request.getPath());
        FragmentSet fs = stores.computeIfAbsent(path,
            p -> new FragmentSet(createTempDir(p), request.isDirectory())
        );
        // The fragment name is the destination's file name followed by the session id's string
        // form, so each session writes its own entry in the shared directory.
        Path fragmentPath = fs.getDirectory().resolve(path.getFileName().toString() + sessionId);
        OutputChunk outputChunk = new OutputChunk(fragmentPath, fs.getStoresDirectories());
        sessions.put(sessionId, outputChunk);
        return outputChunk;
    }

    /**
     * startSession must already have registered this session id. The message content is appended,
     * and on the last message the transfer is unpacked and marked complete.
     */
    public synchronized OutputChunk appendChunk(FileChunkMessage message, SessionId sessionId) {
        if (merged) {
            return null;
        }
        OutputChunk chunk = sessions.get(sessionId);
        chunk.writeChunk(message.getContent(), message.isLast());
        return chunk;
    }

    @Override
    public OutputChunk handleOutputFileRequest(OutputFileRequest request, SessionId sessionId) {
        return startSession(request, sessionId);
    }

    @Override
    public OutputChunk handleFileChunk(FileChunkMessage message, SessionId sessionId) {
        return appendChunk(message, sessionId);
    }

    /**
     * Whole-file variant of the chunked path, and the fragment is always treated as a file, never
     * a directory tree. For path out/report.bin and id 7, the bytes go to report.bin7 inside that
     * path's temporary directory. Unlike the session methods, a call after mergeAll throws instead
     * of returning null.
     */
    @Override
    public synchronized void addFragment(Path path, String id, byte[] bytes) throws IOException {
        Preconditions.checkState(!merged,
            () -> "Cannot add a file fragment after other fragments have been merged"
        );
        Path fragmentPath = stores.computeIfAbsent(path,
                p -> new FragmentSet(createTempDir(p), false)
            ).getDirectory().resolve(path.getFileName().toString() + id);
        // createDirectories does nothing when the temporary directory is already there.
        Files.createDirectories(fragmentPath.getParent());
        Files.write(fragmentPath, bytes);
    }

    /**
     * Flushing is the same as merging everything, so it ends collection for good.
     */
    @Override
    public void flush() throws IOException {
        mergeAll();
    }

    /**
     * merged is set before any merging, so a failure part way through still leaves the store
     * closed to new fragments. The listener is told before the first destination is touched.
     * Destinations are handled in the map's iteration order, and the storage directory is removed
     * only when every destination merged without an exception.
     */
    public synchronized void mergeAll() throws IOException {
        merged = true;
        listener.onMergeStart();

        for (Map.Entry<Path, FragmentSet> entry : stores.entrySet()) {
            Path destinationPath = entry.getKey();
            FragmentSet store = entry.getValue();

            if (store.getStoresDirectories()) {
                mergeDirectories(destinationPath, store);
            } else {
                commitStore(destinationPath, store);
            }
        }

        FileDeleter.deleteAll(storageDir);
    }

    /**
     * The temporary directory is prefixed with the destination's file name. The IOException is
     * wrapped as unchecked because this runs inside the computeIfAbsent mapping function, which
     * cannot throw checked exceptions.
     */
    private Path createTempDir(Path path) {
        try {
            return Files.createTempDirectory(storageDir, path.getFileName().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A destination is accepted when a strategy is registered for it or it has at most one
     * fragment. Otherwise several sessions wrote the same file with nothing to combine them, and
     * that is reported as a conflict.
     */
    private void commitStore(Path destination, FragmentSet store) throws IOException {
        if (registry.accepts(destination, store.listFragments())) {
            registry.commit(destination, store.listFragments());
        } else {
            throw new OutputMergeException(
                "Test sessions created conflicting fragments for output file '" + destination + "'");
        }
    }

    /**
     * Each fragment is a directory tree whose layout is replayed under destination: every
     * directory is recreated and every file is moved to the same relative location. The first
     * fragment to supply a relative file path wins. Later copies stay where they are and are
     * collected as conflicts, so all clashes are reported together after the walk, not just the
     * first.
     */
    private static void mergeDirectories(Path destination, FragmentSet store) throws IOException {
        Set<Path> seenPaths = new HashSet<>();
        SortedSet<Path> conflicts = new TreeSet<>();

        for (Path fragment : store.listFragments()) {
            Files.walkFileTree(fragment, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(
                    Path dir,
                    BasicFileAttributes attrs
                ) throws IOException {
                    // The walk starts at the fragment root itself, which relativizes to an empty
                    // path, so destination itself is created as well.
                    Files.createDirectories(destination.resolve(fragment.relativize(dir)));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException {
                    Path resolved = destination.resolve(fragment.relativize(file));

                    if (seenPaths.add(resolved)) {
                        // REPLACE_EXISTING overwrites a file that was already at the destination
                        // before this merge; seenPaths only tracks files moved during this call.
                        Files.move(file, resolved, StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        conflicts.add(resolved);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        }

        if (!conflicts.isEmpty()) {
            // The TreeSet gives sorted names without duplicates: conflicts dest/b/c.txt and
            // dest/a.txt produce 'a.txt', 'b/c.txt'.
            String conflictNames = conflicts.stream()
                .map(destination::relativize)
                .map(Objects::toString)
                .collect(Collectors.joining("', '", "'", "'"));
            throw new OutputMergeException(
                "Test sessions created conflicting fragments in output directory '"
                    + destination
                    + "' for " + conflictNames);
        }
    }

    /**
     * The temporary directory of one destination, and whether its fragments are directory trees or
     * single files.
     */
    private static final class FragmentSet {

        private final Path directory;
        private final boolean storesDirectories;

        private FragmentSet(Path directory, boolean storesDirectories) {
            this.directory = directory;
            this.storesDirectories = storesDirectories;
        }

        private Path getDirectory() {
            return directory;
        }

        private boolean getStoresDirectories() {
            return storesDirectories;
        }

        /**
         * Each direct child of the directory is one fragment. The list is re-read on every call,
         * so it reflects the directory's contents at that moment.
         */
        private List<Path> listFragments() throws IOException {
            try (Stream<Path> pathStream = Files.list(directory)) {
                return pathStream.collect(Collectors.toList());
            }
        }
    }

    /**
     * Receives one session's chunked transfer into a fragment path and unpacks it there when the
     * last chunk arrives; only startSession creates these.
     */
    public static final class OutputChunk {
        private final Path path;
        private final FileChunkWriter chunkWriter;

        /**
         * Counts raw chunk bytes as received, before unpacking.
         */
        private long bytesWritten;
        /**
         * Volatile so that a thread other than the writer sees completion.
         */
        private volatile boolean complete;

        private OutputChunk(Path path, boolean storesDirectories) {
            this.path = path;
            this.chunkWriter = new FileChunkWriter(path, storesDirectories);
        }

        private void writeChunk(ChunkData chunk, boolean last) {
            bytesWritten += chunk.getBytes().length;
            chunkWriter.write(chunk, last);
            // The last chunk completes the received file, which is then unpacked to the fragment path
            if (last) {
                mergeFragmentFile(chunkWriter.getFile());
                chunkWriter.close();
                complete = true;
            }
        }

        /**
         * Extracts the received file into the fragment path, as a directory tree or a single file
         * depending on the writer's mode; IO failures surface as UncheckedIOException.
         */
        private void mergeFragmentFile(Path fragmentFile) {
            try (InputStream inputStream = Files.newInputStream(fragmentFile)) {
                OutputExtractor.extract(inputStream, chunkWriter.isDirectory(), path, Defaults.instance());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public Path getPath() {
            return path;
        }

        public boolean isComplete() {
            return complete;
        }

        public long getBytesWritten() {
            return bytesWritten;
        }
    }
}
