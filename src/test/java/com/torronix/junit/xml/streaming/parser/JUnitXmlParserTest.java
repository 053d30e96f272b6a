/*
 * Feeds JUnit XML reports to the streaming parser and records each started, output and finished
 * callback as one line of text, so event order, ids, parents and timestamps can be compared as one
 * list. Timestamps begin at the clock's 1000 ms and advance by each test case's time attribute.
 * Failures go to a separate callback, and the id it returns ends up on the finished event.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.xml.stream.XMLStreamException;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JUnitXmlParserTest {

    /**
     * One suite holding a passing, a failing and a skipped case; the failing case carries two
     * failures and its own standard output, and the suite ends with standard error.
     */
    private static final String REPORT = "<testsuites><testsuite name='Suite'>"
        + "<properties><property name='p' value='v'/></properties>"
        + "<testcase name='passes' classname='Tests' time='1.5'/>"
        + "<testcase name='fails' classname='Tests' time='0.25'>"
        + "<failure message='boom' type='java.lang.AssertionError'>java.lang.AssertionError: boom\n\tat Tests.fails(Tests.java:3)</failure>"
        + "<failure message='again' type='java.lang.AssertionError'/>"
        + "<system-out>out</system-out></testcase>"
        + "<testcase name='skips' classname='Tests'><skipped message='off'/></testcase>"
        + "<system-err>err</system-err></testsuite></testsuites>";

    @TempDir
    Path dir;

    private final List<String> events = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();

    @Test
    void reportsSuitesAndCasesOneAfterTheOtherWithTheirFirstFailureAndTheirOutput() throws Exception {
        parse(REPORT, true);

        // passes starts at 1000 and, taking 1.5 s, finishes at 2500; fails then runs 0.25 s to
        // 2750, its output comes before its finish, and its failure id is the callback's 7. skips
        // has no time, so it stays at 2750, and the suite's stderr is owned by id 0; the suite
        // ends as failed, yet its failure id is null.
        assertEquals(List.of(
            "1000 started 0 null Suite Suite true",
            "1000 started 1 0 passes Tests false",
            "2500 finished 1 false false null",
            "2500 started 2 0 fails Tests false",
            "2500 output 2 out false",
            "2750 finished 2 true false 7",
            "2750 started 3 0 skips Tests false",
            "2750 finished 3 false true null",
            "2750 output 0 err true",
            "2750 finished 0 true false null"), events);
        StringWriter trace = new StringWriter();
        failures.get(0).printStackTrace(new PrintWriter(trace));
        // Only the first failure of fails reaches the callback; the second one, which has no body,
        // is not reported.
        assertEquals(1, failures.size());
        assertEquals("java.lang.AssertionError: boom\n\tat Tests.fails(Tests.java:3)\n", trace.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test
    void leavesTheOutputOutWhenTheOptionsSaySoAndFailsOnAMalformedReport() throws Exception {
        parse(REPORT, false);
        // These are the ten events of the first test minus its two output events.
        assertEquals(8, events.size());

        assertThrows(XMLStreamException.class, () -> parse("<testsuite name='Suite'><testcase name='t'></testsuite>", true));
    }

    private void parse(String report, boolean captureOutput) throws Exception {
        // The file is named after the current event count, so a second report in the same test
        // gets its own file, such as TEST-8.xml after eight events.
        File file = Files.writeString(dir.resolve("TEST-" + events.size() + ".xml"), report).toFile();
        JUnitXmlParser.parse(List.of(file), new JUnitXmlParser.Options(captureOutput), new Clock().atEpochMillis(1000), new JUnitXmlEventListener() {
            @Override
            public void onTestStarted(Timestamp timestamp, long id, Long parent, String name, String className, boolean suite) {
                events.add(timestamp.epochMillis + " started " + id + " " + parent + " " + name + " " + className + " " + suite);
            }

            @Override
            public void onTestOutput(Timestamp timestamp, long owner, String message, boolean stdErr) {
                events.add(timestamp.epochMillis + " output " + owner + " " + message + " " + stdErr);
            }

            @Override
            public void onTestFinished(Timestamp timestamp, long id, boolean failed, boolean skipped, Long failureId) {
                events.add(timestamp.epochMillis + " finished " + id + " " + failed + " " + skipped + " " + failureId);
            }
        }, failure -> {
            failures.add(failure);
            return 7L;
        });
    }
}
