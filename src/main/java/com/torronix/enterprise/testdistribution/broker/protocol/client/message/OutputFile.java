package com.torronix.enterprise.testdistribution.broker.protocol.client.message;

import com.torronix.enterprise.testdistribution.broker.protocol.message.output.OutputFileRequest;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

/**
 * The agent starts to send an output file or directory of the closing session; its chunks follow.
 */
public final class OutputFile implements OutputFileRequest, BrokerMessage {

    /**
     * Tag numbers identify fields in the serialized form and must stay stable.
     */
    @TaggedFieldSerializer.Tag(1)
    private final String path;
    @TaggedFieldSerializer.Tag(2)
    private final boolean directory;

    /**
     * No-arg constructor for the serializer, which then sets the tagged fields.
     */
    private OutputFile() {
        this(null, false);
    }

    private OutputFile(String path, boolean directory) {
        this.path = path;
        this.directory = directory;
    }

    public static OutputFile create(String path, boolean directory) {
        return new OutputFile(path, directory);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isDirectory() {
        // When this is true, the chunks that follow hold a zip archive of the directory.
        return directory;
    }

    @Override
    public String toString() {
        // A trailing slash marks a directory: path "reports" as a directory prints
        // "OutputFile{reports/}".
        return "OutputFile{" + path + (directory ? "/" : "") + "}";
    }
}
