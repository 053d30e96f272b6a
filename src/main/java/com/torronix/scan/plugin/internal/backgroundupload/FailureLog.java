/*
 * Appends timestamped failure messages, with optional stack traces, to a shared failure log file
 * while holding a file lock, so separate processes do not interleave their entries. logFailure and
 * logFailureWithStack build a writer for the message; writeFailureLog turns any error into a
 * logger warning, and writeGlobalFailureLog does the file work and throws on failure.
 */
package com.torronix.scan.plugin.internal.backgroundupload;

import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.publish.FileLockUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
final class FailureLog {
    private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    static void logFailure(LoggingController loggingController, File globalFailureLog, String message) {
        logFailureWithStack(loggingController, globalFailureLog, message, null);
    }

    static void logFailureWithStack(LoggingController loggingController, File globalFailureLog, String message, Throwable error) {
        writeFailureLog(loggingController, globalFailureLog, outputStream -> {
            // The PrintStream is not closed, because closing it would close the locked channel
            // that the enclosing lock code manages.
            PrintStream logStream = new PrintStream(outputStream, false, StandardCharsets.UTF_8.name());

            logStream.println(message);

            if (error != null) {
                error.printStackTrace(logStream);
            }
        });
    }

    /**
     * Errors never reach the caller; a failure to log only produces a warning through the logger.
     */
    static void writeFailureLog(LoggingController loggingController, File globalFailureLog, StreamWriter streamWriter) {
        try {
            writeGlobalFailureLog(globalFailureLog, streamWriter);
        } catch (Exception e) {
            loggingController.warn("Failed to write to upload failure log file", e);
        }
    }

    static void writeGlobalFailureLog(File globalFailureLog, StreamWriter streamWriter) throws IOException, InterruptedException {
        try {
            // createNewFile returns false if the path already exists; the isFile check then
            // rejects, for example, a directory at that path.
            if (!globalFailureLog.createNewFile() && !globalFailureLog.isFile()) {
                throw new IllegalStateException("Failed to create global failure log file");
            }
        } catch (IOException ioException) {
            throw new IllegalStateException("Failed to create global failure log file", ioException);
        }

        // Tries to get the lock for up to 5 seconds at 100 ms intervals; an empty result means no
        // write happened, which is reported as an exception.
        boolean result = FileLockUtil.retry(
            Duration.ofSeconds(5),
            Duration.ofMillis(100),
            () -> FileLockUtil.withFileLock(globalFailureLog, channel -> {
                        // For example, a log of 11 MB is emptied and the new entry starts a fresh
                        // file, while a 9 MB log gets the entry appended at its end.
                        if (channel.size() > 10 * 1024 * 1024) { // Truncate the file once it grows beyond 10MB
                            channel.truncate(0);
                        } else {
                            channel.position(channel.size());
                        }

                        OutputStream outputStream = Channels.newOutputStream(channel);
                        String timestampHeader = "\n---------------------------------------------------------------------\n"
                                + "[" + timestampFormatter.format(LocalDateTime.now().withNano(0)) + "]\n";
                        outputStream.write(timestampHeader.getBytes(StandardCharsets.UTF_8));
                        streamWriter.write(outputStream);
                        outputStream.flush();
                        return true;
            })
        ).isPresent();
        if(!result) {
            throw new IllegalStateException("Failed to write to upload global failure log file");
        }
    }

    interface StreamWriter {
        void write(OutputStream stream) throws IOException;
    }
}
