package com.torronix.enterprise.testacceleration.client.selection.coverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the coverage merge requests of a build's tasks and stores their coverage at the end of
 * the build, when the tasks have written their exec files.
 */
public final class CoverageMerger {

    private final CodeCoverageService service;
    /**
     * Guarded by this object's lock.
     */
    private final List<CoverageMergeRequest> pending = new ArrayList<>();

    public CoverageMerger(CodeCoverageService service) {
        this.service = service;
    }

    public synchronized void submit(CoverageMergeRequest request) {
        pending.add(request);
    }

    /**
     * Stores the coverage of every request submitted so far.
     */
    public synchronized void mergeAll() {
        // Each request catches its own failures, so the remaining requests still run. The list is
        // cleared after the loop, so a second call does not store the same coverage again.
        pending.forEach(request -> request.submitTo(service));
        pending.clear();
    }
}
