/*
 * Converts the hashed input changes of a selection answer into readable path sets. Each path hash
 * is resolved with a caller-supplied function, and the results are grouped per kind of input.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.SelectionInputs;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Turns the input changes a selection server saw, as path hashes, into paths.
 */
final class InputsMapper {

    private InputsMapper() {
    }

    static CapturedChanges map(SelectionInputs inputs, Function<PathHash, String> resolver) {
        // Arguments go in the parameter order of create: the four file diffs, then the affected
        // build, external and workspace inputs.
        return InputChanges.create(
            map(inputs.getSourcesDiff(), resolver),
            map(inputs.getDependenciesDiff(), resolver),
            map(inputs.getConfigsDiff(), resolver),
            map(inputs.getResourcesDiff(), resolver),
            map(inputs.getAffectedBuildInputs(), resolver),
            map(inputs.getAffectedExternalInputs(), resolver),
            map(inputs.getAffectedWorkspaceInputs(), resolver)
        );
    }

    /**
     * Each diff keeps its three parts apart, as added, changed and deleted path sets.
     */
    private static ChangeSet map(SelectionInputs.FileSetDiff diff, Function<PathHash, String> resolver) {
        return ChangeSet.of(map(diff.getAdded(), resolver), map(diff.getChanged(), resolver), map(diff.getDeleted(), resolver));
    }

    private static Set<String> map(Set<PathHash> hashes, Function<PathHash, String> resolver) {
        // A TreeSet sorts the paths and drops duplicates, so two hashes that resolve to the same
        // text become one entry.
        return hashes.stream().map(resolver).collect(Collectors.toCollection(java.util.TreeSet::new));
    }
}
