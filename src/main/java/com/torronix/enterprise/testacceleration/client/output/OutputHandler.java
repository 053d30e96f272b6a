package com.torronix.enterprise.testacceleration.client.output;

import com.torronix.enterprise.testdistribution.broker.protocol.message.output.FileChunkMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.output.OutputFileRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * Collects the output files that sessions wrote, as fragments, and merges them into the task's
 * output files at the end of the run.
 */
public interface OutputHandler {

    /**
     * Adds a session's version of an output file.
     */
    void addFragment(Path path, String id, byte[] bytes) throws IOException;

    /**
     * An agent starts to send a session's version of an output file; null once merged.
     */
    @Nullable
    FragmentStore.OutputChunk handleOutputFileRequest(OutputFileRequest request, SessionId sessionId);

    /**
     * A chunk of the file that the session's agent sends; the last one completes the fragment.
     */
    @Nullable
    FragmentStore.OutputChunk handleFileChunk(FileChunkMessage message, SessionId sessionId);

    /**
     * Merges the fragments into their output files.
     */
    void flush() throws IOException;
}
