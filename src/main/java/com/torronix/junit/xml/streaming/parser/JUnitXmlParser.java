package com.torronix.junit.xml.streaming.parser;

import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

/**
 * Reads JUnit XML test reports with the JDK's streaming XML reader and tells the listener of each
 * {@code testsuite} and {@code testcase}: its start, its {@code system-out} and {@code system-err}
 * output, and its finish, failed when it or one of its cases has a {@code failure} or {@code error},
 * skipped when a case has {@code skipped}. Reports give durations but no reliable start times, so
 * the events follow one another from the given start, each case taking the {@code time} it reports.
 */
public final class JUnitXmlParser {

    private final Options options;
    private final JUnitXmlEventListener listener;
    private final Function<Throwable, Long> failureIds;
    private final Clock clock = new Clock();
    /**
     * Epoch millis that start at the given start and move only by case durations, so a suite spans
     * the sum of its cases.
     */
    private long time;
    /**
     * Shared by all reports of one parse, so ids stay unique across files; a parent always gets a
     * smaller id than its children.
     */
    private long nextId;

    private JUnitXmlParser(Options options, long start, JUnitXmlEventListener listener, Function<Throwable, Long> failureIds) {
        this.options = options;
        this.time = start;
        this.listener = listener;
        this.failureIds = failureIds;
    }

    /**
     * @param failureIds gives the id that a failure is recorded under
     */
    public static void parse(List<File> reports, Options options, Timestamp start, JUnitXmlEventListener listener, Function<Throwable, Long> failureIds)
        throws IOException, XMLStreamException {
        JUnitXmlParser parser = new JUnitXmlParser(options, start.epochMillis, listener, failureIds);
        XMLInputFactory factory = XMLInputFactory.newFactory();
        // With DTDs and external entities off, reading a report never pulls in another file or
        // URL.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        for (File report : reports) {
            try (InputStream in = new FileInputStream(report)) {
                XMLStreamReader reader = factory.createXMLStreamReader(in);
                while (reader.hasNext()) {
                    // Finds testsuite elements outside any suite, such as under testsuites;
                    // suite() reads each to its end, so nested ones are not seen twice.
                    if (reader.next() == START_ELEMENT && reader.getLocalName().equals("testsuite")) {
                        parser.suite(reader, null);
                    }
                }
                reader.close();
            }
        }
    }

    /**
     * Reads the suite the reader is at, to its end; returns whether it failed.
     */
    private boolean suite(XMLStreamReader reader, @Nullable Long parent) throws XMLStreamException {
        long id = nextId++;
        String name = reader.getAttributeValue(null, "name");
        listener.onTestStarted(now(), id, parent, name, name, true);
        boolean failed = false;
        // Stops at the suite's own end tag only because each child element is read to its end by
        // the call that handles it.
        for (int event = reader.next(); event != END_ELEMENT; event = reader.next()) {
            if (event == START_ELEMENT) {
                if (reader.getLocalName().equals("testsuite")) {
                    failed |= suite(reader, id);
                } else if (reader.getLocalName().equals("testcase")) {
                    failed |= testCase(reader, id);
                } else {
                    outputOrSkip(reader, id);
                }
            }
        }
        // Suites are never skipped and carry no failure id.
        listener.onTestFinished(now(), id, failed, false, null);
        return failed;
    }

    private boolean testCase(XMLStreamReader reader, long parent) throws XMLStreamException {
        long id = nextId++;
        // Read here: attributes are only available while the reader is at the start tag.
        String duration = reader.getAttributeValue(null, "time");
        listener.onTestStarted(now(), id, parent, reader.getAttributeValue(null, "name"), reader.getAttributeValue(null, "classname"), false);
        boolean failed = false;
        boolean skipped = false;
        Long failureId = null;
        for (int event = reader.next(); event != END_ELEMENT; event = reader.next()) {
            if (event != START_ELEMENT) {
                continue;
            }
            String element = reader.getLocalName();
            if (element.equals("failure") || element.equals("error")) {
                // getElementText leaves the reader at the failure's end tag and throws if the
                // element has child elements.
                ReportedFailure failure = new ReportedFailure(reader.getAttributeValue(null, "type"), reader.getAttributeValue(null, "message"), reader.getElementText());
                // A case that failed more than once, when rerun, is recorded with its first failure.
                failureId = failed ? failureId : failureIds.apply(failure);
                failed = true;
            } else {
                skipped |= element.equals("skipped");
                outputOrSkip(reader, id);
            }
        }
        // Seconds, possibly fractional: 0.25 moves the clock 250 ms; a missing time adds nothing,
        // a non-numeric one throws.
        time += duration == null ? 0 : Math.round(Double.parseDouble(duration) * 1000);
        listener.onTestFinished(now(), id, failed, skipped, failureId);
        return failed;
    }

    /**
     * Output belongs to the suite or case it is in; it is left out when the options say so, as is
     * any other element.
     */
    private void outputOrSkip(XMLStreamReader reader, long owner) throws XMLStreamException {
        String element = reader.getLocalName();
        if (options.captureOutput && (element.equals("system-out") || element.equals("system-err"))) {
            String output = reader.getElementText();
            if (!output.isEmpty()) {
                listener.onTestOutput(now(), owner, output, element.equals("system-err"));
            }
            return;
        }
        // Depth starts at 1 for the element just started; the loop ends once its own end tag is
        // read.
        for (int depth = 1; depth > 0; ) {
            int event = reader.next();
            depth += event == START_ELEMENT ? 1 : event == END_ELEMENT ? -1 : 0;
        }
    }

    private Timestamp now() {
        return clock.atEpochMillis(time);
    }

    /**
     * What to import of the reports.
     */
    public static final class Options {

        /**
         * Whether the output of the tests is imported.
         */
        public final boolean captureOutput;

        public Options(boolean captureOutput) {
            this.captureOutput = captureOutput;
        }
    }
}
