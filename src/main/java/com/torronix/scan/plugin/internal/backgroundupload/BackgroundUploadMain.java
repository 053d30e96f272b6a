/*
 * Runs as a separate process: main reads the upload's spec from standard input, creates the
 * sentinel file, and then upload takes the lock on the lock file, sends the payload file with the
 * build scan uploader and deletes the payload whatever the result. Every log call prints to
 * standard output, which is the upload's output log. A failure after the sentinel exists goes to
 * the shared failure log, and main then returns normally. The lock file is removed only when the
 * locked step returned a value.
 */
package com.torronix.scan.plugin.internal.backgroundupload;

import com.torronix.scan.agent.transport.http.request.Payload;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.protocol.publish.UploadResponse;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.publish.BuildScanUploader;
import com.torronix.scan.plugin.internal.publish.FileLockUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Optional;

/**
 * The main class of the background upload process that {@link BackgroundUploadLauncher} forks:
 * reads the {@link UploadSpec} from standard input, signals with the sentinel file that it has
 * taken over, then uploads the payload file under its lock as the build would, and deletes it.
 * Failures go to the failure log; the process's output goes to the upload's output log.
 */
public final class BackgroundUploadMain {

    /**
     * Every level prints the bare message to standard output. isVerbose returns true, so callers
     * also emit their detailed messages.
     */
    private static final LoggingController LOGGER = new LoggingController() {
        @Override
        public void info(String message) {
            System.out.println(message);
        }

        @Override
        public void lifecycle(String message) {
            System.out.println(message);
        }

        @Override
        public void warn(String message) {
            System.out.println(message);
        }

        @Override
        public void warn(String message, Throwable failure) {
            System.out.println(message);
            // Stack traces go to standard output as well, so they land in the output log right
            // after their message.
            failure.printStackTrace(System.out);
        }

        @Override
        public boolean isVerbose() {
            return true;
        }

        @Override
        public void log(Style style, String message) {
            System.out.println(message);
        }
    };

    private BackgroundUploadMain() {
    }

    public static void main(String[] args) throws Exception {
        UploadSpec spec;
        // Closing the object stream also closes standard input; the spec is the only thing the
        // process reads from it.
        try (ObjectInputStream input = new ObjectInputStream(System.in)) {
            spec = UploadSpec.readSpec(input);
        }
        // Created before any upload attempt and before the synthetic error, so the sentinel shows
        // the process started even when it then fails. createNewFile does nothing when the file
        // already exists.
        spec.files.sentinelFile().createNewFile();
        try {
            // Boolean.getBoolean is true only for a system property whose value is "true",
            // ignoring case. The injected failure then goes through the catch below like a real
            // one.
            if (Boolean.getBoolean("develocity.backgroundUpload.forkedProcessSyntheticError")) {
                throw new IllegalStateException("Synthetic error of the background upload process");
            }
            // Long.getLong gives null when the property is absent or not a number, and the delay
            // is skipped then.
            Long sleep = Long.getLong("develocity.backgroundUpload.forkedProcessSyntheticSleepMillis");
            if (sleep != null) {
                Thread.sleep(sleep);
            }
            upload(spec);
        } catch (Exception e) {
            // Any failure of the upload, including an IOException from the lock or from deleting
            // the payload, is written here with its stack, so main does not rethrow it.
            FailureLog.logFailureWithStack(LOGGER, spec.globalFailureLog, "Background upload of build scan " + spec.files.uploadId + " failed", e);
        }
    }

    private static void upload(UploadSpec spec) throws IOException {
        // The lambda's Boolean tells whether the upload succeeded. Only the presence of a value in
        // the returned Optional decides the lock file's deletion below.
        Optional<Boolean> uploaded = FileLockUtil.withLock(spec.files.lockFile(), lock -> {
            if (!spec.files.payloadFile().exists()) {
                // A missing payload counts as done, so the lock file is still cleaned up
                // afterwards.
                return true;
            }
            try {
                HttpResult<UploadResponse> result = new BuildScanUploader(LOGGER).upload(spec.connectionSpec, spec.uploadAddress, spec.uploadToken, spec.payloadSha512, new Payload() {
                    @Override
                    public int size() {
                        // Uses the payload file's length at the moment of the call.
                        return (int) spec.files.payloadFile().length();
                    }

                    @Override
                    public void writeTo(OutputStream out) throws IOException {
                        // Each call opens the file afresh, so the body always starts from the
                        // file's first byte.
                        try (InputStream in = Files.newInputStream(spec.files.payloadFile().toPath())) {
                            CollectionUtils.copy(in, out);
                        }
                    }
                });
                // Covers either a transport failure or a server error response. The message takes
                // result.info in the first case and the server's error message in the second.
                if (result.isFailure() || result.value().isError()) {
                    FailureLog.logFailure(LOGGER, spec.globalFailureLog, "Background upload of build scan " + spec.files.uploadId + " to " + spec.uploadAddress + " failed: "
                        + (result.isFailure() ? result.info : result.value().error().message));
                    return false;
                }
                LOGGER.info("Uploaded build scan " + spec.files.uploadId + " to " + spec.uploadAddress);
                return true;
            } finally {
                // Runs on success, on failure and on exception alike, so this process tries a
                // payload at most once and never leaves it behind after an attempt.
                Files.delete(spec.files.payloadFile().toPath());
            }
        });
        if (uploaded.isPresent()) {
            Files.deleteIfExists(spec.files.lockFile().toPath());
        }
    }
}
