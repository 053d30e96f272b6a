/*
 * Decides how the single-file fragments of one destination become that destination. A strategy
 * registered for the exact path combines any number of fragments, while a path without one may
 * have at most one fragment, which is simply moved into place. Failures while moving or merging
 * are rethrown as OutputMergeException naming the paths involved.
 */
package com.torronix.enterprise.testacceleration.client.output;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OutputMergeRegistry {

    private final Map<Path, OutputMergeStrategy> merges;

    public OutputMergeRegistry(Map<Path, OutputMergeStrategy> merges) {
        // The caller's map is copied and wrapped, so later changes to it do not affect lookups.
        this.merges = Collections.unmodifiableMap(new HashMap<>(merges));
    }

    /**
     * With two or more fragments and no registered strategy this returns false; with zero or one
     * fragment it returns true.
     */
    boolean accepts(Path destination, List<Path> fragments) {
        return merges.containsKey(destination) || fragments.size() <= 1;
    }

    void commit(Path destination, List<Path> fragments) {
        // A registered strategy is used even for a single fragment, so it can combine that
        // fragment with an existing destination; with no fragments and no strategy nothing
        // happens.
        if (fragments.size() == 1 && !merges.containsKey(destination)) {
            moveFragment(fragments.get(0), destination);
        } else if (!fragments.isEmpty()) {
            mergeFragments(destination, fragments);
        }
    }

    private static void moveFragment(Path fragment, Path destination) {
        try {
            Files.createDirectories(destination.getParent());

            Files.move(fragment, destination, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new OutputMergeException("Unable to move fragment " + fragment
                + " to destination " + destination, e);
        }
    }

    private void mergeFragments(Path destination, List<Path> fragments) {
        // The strategy is looked up before the try, so a missing strategy surfaces as
        // IllegalStateException and is not wrapped.
        OutputMergeStrategy outputMerge = findStrategy(destination);

        try {
            Files.createDirectories(destination.getParent());
            outputMerge.merge(destination, fragments);
        } catch (Exception e) {
            String error = describeFailure(destination, fragments, outputMerge);
            throw new OutputMergeException(error, e);
        }
    }

    private OutputMergeStrategy findStrategy(Path destination) {
        OutputMergeStrategy outputMerge = merges.get(destination);

        if (outputMerge == null) {
            throw new IllegalStateException("No output merge available for destination " + destination);
        }
        return outputMerge;
    }

    private static String describeFailure(
        Path destination,
        List<Path> fragments,
        OutputMergeStrategy outputMerge
    ) {
        return String.format(
            "Error while merging output fragments using %s strategy%n"
                + "destination:%n%s%n"
                + "fragments:%n%s",
            outputMerge.name(),
            joinPaths(Stream.of(destination)),
            joinPaths(fragments.stream())
        );
    }

    /**
     * Each path is indented by two spaces and separated from the next by a newline.
     */
    private static String joinPaths(Stream<Path> paths) {
        return paths
            .map(Path::toString)
            .collect(Collectors.joining("\n  ", "  ", ""));
    }
}
