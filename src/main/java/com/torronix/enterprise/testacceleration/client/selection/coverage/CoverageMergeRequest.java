package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.build.model.TestCoverageRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * The code coverage of a task's run to store on the selection server once the task's JaCoCo exec
 * file is complete, so that later selections can merge it for the tests they leave out.
 */
public final class CoverageMergeRequest {

    private final File execFile;
    private final String buildId;
    private final String rootProjectName;
    private final String taskPath;
    private final Fingerprint fingerprint;
    /**
     * Receives the upload failures as text, so that they do not fail the build.
     */
    private final Consumer<String> warnings;

    public CoverageMergeRequest(File execFile, String buildId, String rootProjectName, String taskPath, Fingerprint fingerprint, Consumer<String> warnings) {
        this.execFile = execFile;
        this.buildId = buildId;
        this.rootProjectName = rootProjectName;
        this.taskPath = taskPath;
        this.fingerprint = fingerprint;
        this.warnings = warnings;
    }

    /**
     * Stores the exec file's coverage; a task that wrote none stores nothing, and a failure is a
     * warning only.
     */
    void submitTo(CodeCoverageService service) {
        // A missing file, or a directory, uploads nothing and gives no warning.
        if (!execFile.isFile()) {
            return;
        }
        try {
            // The whole exec file is read into memory and sent as one record.
            service.upload(TestCoverageRecord.create(buildId, rootProjectName, taskPath, fingerprint, Files.readAllBytes(execFile.toPath())));
        } catch (IOException | RuntimeException e) {
            warnings.accept("The code coverage of " + taskPath + " could not be stored: " + e.getMessage());
        }
    }
}
