/*
 * Writes trace events to a file as one JSON array: the header opens it with "[", each event
 * follows the one before after ",\n", and the footer closes it with "]\n", so a file with no
 * events reads "[]\n".
 */
package com.torronix.enterprise.testacceleration.client.f;

import com.torronix.enterprise.testacceleration.client.json.JsonFileWriter;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;

public class TraceEventWriter extends JsonFileWriter<TraceEvent> {

    /**
     * True until the first event is written, so the separator goes before every event except the
     * first.
     */
    private boolean first = true;

    public TraceEventWriter(Path file) {
        super(file, TraceEvent.class);
    }

    @Override
    protected void writeHeader(Writer out) throws IOException {
        out.write("[");
    }

    @Override
    protected void writeItem(TraceEvent event, Writer out) throws IOException {
        if (first) {
            first = false;
        } else {
            out.write(",\n");
        }
        super.writeItem(event, out);
    }

    @Override
    protected void writeFooter(Writer out) throws IOException {
        out.write("]\n");
    }

}
