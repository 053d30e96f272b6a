/*
 * Checks the immutable header set used for HTTP requests: adding a header returns a new set,
 * reserved or malformed names and values are refused, and both the header count and the length are
 * capped.
 */
package com.torronix.scan.agent.http;

import com.torronix.enterprise.java.http.HttpHeader;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HeadersTest {

    @Test
    void withHeaderReturnsNewHeadersAndLeavesOriginalUnchanged() {
        Headers original = Headers.empty().withHeader("X-Team", "build");
        // Adding a name that is already present keeps both entries and does not replace the first.
        Headers extended = original.withHeader("X-Team", "tools");

        assertEquals(Collections.singletonList(new HttpHeader("X-Team", "build")), original.toHeaderList());
        assertEquals(2, extended.toHeaderList().size());
        extended.toHeaderList().clear();
        // Clearing a list returned by toHeaderList leaves the headers themselves at two entries.
        assertEquals(2, extended.toHeaderList().size());
    }

    @Test
    void refusesReservedNamesIgnoringCase() {
        // The lowercase content-type is still refused, so reserved names match regardless of case.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Headers.empty().withHeader("content-type", "text/plain"));
        assertEquals("Specifying a value for header content-type is disallowed", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> Headers.empty().withHeader("Host", "example.com"));
    }

    @Test
    void refusesInvalidNamesAndValues() {
        Headers headers = Headers.empty().withHeader("X-Ok", "1");
        assertThrows(IllegalArgumentException.class, () -> headers.withHeader("X Bad", "1"));
        assertThrows(IllegalArgumentException.class, () -> headers.withHeader("X-Colon:", "1"));
        assertThrows(IllegalArgumentException.class, () -> headers.withHeader("", "1"));
        assertThrows(IllegalArgumentException.class, () -> headers.withHeader("X-Value", "line\r\nInjected: yes"));
        assertThrows(IllegalArgumentException.class, () -> headers.withHeader("X-Value", ""));
        // Each refused call leaves this set with its single header.
        assertEquals(1, headers.toHeaderList().size());
    }

    @Test
    void refusesMoreThanOneHundredHeadersOrFiveThousandCharacters() {
        Headers headers = Headers.empty();
        for (int i = 0; i < 100; i++) {
            headers = headers.withHeader("X-" + i, "v");
        }
        Headers full = headers;
        // One hundred headers are accepted; the hundred and first is refused.
        assertThrows(IllegalArgumentException.class, () -> full.withHeader("X-Extra", "v"));

        String longValue = String.join("", Collections.nCopies(4990, "a"));
        // 4990 plus 10 gives a 5000-character value, which is refused with a message that mentions
        // 5000.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Headers.empty().withHeader("X-Long", longValue + "aaaaaaaaaa"));
        assertTrue(e.getMessage().contains("5000"));
    }
}
