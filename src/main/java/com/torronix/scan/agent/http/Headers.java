/*
 * Keeps an immutable, validated list of extra HTTP request headers. Each call to withHeader copies
 * the current list, appends one header and validates the result, then returns a new instance,
 * leaving the receiver unchanged. Name and value checks run when a header is constructed, so they
 * fail before the count and size checks. Any failed check throws IllegalArgumentException.
 * toHeaderList converts the entries, in insertion order, into the HttpHeader form that other code
 * consumes.
 */
package com.torronix.scan.agent.http;

import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.enterprise.java.util.Strings;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Headers {

    private final List<Header> headers;

    private Headers(List<Header> headers) {
        // Collections.unmodifiableList gives a read-only view rather than a copy. withHeader
        // passes a freshly built list that nothing else references, which is what keeps each
        // instance unchangeable.
        this.headers = Collections.unmodifiableList(headers);
    }

    private Headers() {
        this.headers = Collections.emptyList();
    }

    public static Headers empty(){
        return new Headers();
    }

    public Headers withHeader(String headerName, String headerValue) {
        // The existing entries are copied so the receiver is untouched. Duplicates are not
        // checked, so adding the same name twice yields two entries.
        List<Header> result = new LinkedList<>(headers);
        // Building the Header runs the name and value checks first, so a bad name or value throws
        // before the list-level limits are examined.
        result.add(new Header(headerName, headerValue));
        // The limits are checked on the list that already includes the new header. For example,
        // adding a 101st header throws, and no new instance is returned.
        HeaderValidator.validateHeaders(result);
        return new Headers(result);
    }

    /**
     * Each call builds a new mutable LinkedList in insertion order, so callers may modify it
     * without affecting this instance.
     */
    public List<HttpHeader> toHeaderList() {
        return headers.stream()
                .map(header -> new HttpHeader(header.name.name, header.value.value))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Holds one name/value pair. Equality covers both parts, which lets Headers.equals compare
     * whole lists element by element.
     */
    private static final class Header {

        private final HeaderName name;
        private final HeaderValue value;

        Header(String headerName, String headerValue) {
            this.name = new HeaderName(headerName);
            this.value = new HeaderValue(headerValue);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Header header = (Header) o;
            return Objects.equals(name, header.name) && Objects.equals(value, header.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, value);
        }

        @Override
        public String toString() {
            return "Header{" +
                    "headerName=" + name +
                    ", headerValue=" + value +
                    '}';
        }
    }

    /**
     * Wraps a name that has already passed the format and reserved-name checks. Its equality is
     * case-sensitive, even though the reserved check ignores case.
     */
    private static final class HeaderName {
        private final String name;

        private HeaderName(String name) {
            HeaderValidator.validateName(name);
            this.name = Objects.requireNonNull(name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            HeaderName that = (HeaderName) o;
            return Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }

    /**
     * Wraps a value that has already passed the printable-character check.
     */
    private static final class HeaderValue {
        private final String value;

        private HeaderValue(String value) {
            HeaderValidator.validateValue(value);
            this.value = Objects.requireNonNull(value);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            HeaderValue that = (HeaderValue) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    /**
     * List.equals is order-sensitive, so two Headers are equal only when they hold equal headers
     * in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Headers headers1 = (Headers) o;
        return Objects.equals(headers, headers1.headers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(headers);
    }

    /**
     * Validates header names, values and the overall size of the headers.
     */
    private static final class HeaderValidator {

        /**
         * Accepts ASCII letters, digits, underscore and hyphen, with at least one character
         * because of the '+'.
         */
        private static final Pattern namePattern = Pattern.compile("[a-zA-Z0-9_\\-]+");

        /**
         * The names are stored lowercased with Locale.ROOT, and validateName lowercases its input
         * the same way, so matching ignores case: "content-TYPE" is rejected just like
         * "Content-Type".
         */
        static final Set<String> reservedHeaderNames = Stream.of("Host", "Content-Length", "Transfer-Encoding",
                "Content-Type", "Authentication", "Accept-Encoding")
                .map(h -> h.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());

        /**
         * A list passes with at most 100 entries and at most 5000 name-plus-value characters. For
         * example, 50 headers with a 40-character name and a 60-character value total exactly 5000
         * and pass, and one more character anywhere fails.
         */
        static void validateHeaders(List<Header> headers) {
            if (headers.size() > 100) {
                throw new IllegalArgumentException(String.format("The maximum number of headers that can be specified is %d", 100));
            }

            // Values are limited to ASCII by validateValue, and names by namePattern, so
            // String.length here equals the character count.
            int totalHeadersSize = headers.stream().mapToInt(h -> h.name.name.length() + h.value.value.length()).sum();
            if (totalHeadersSize > 5000) {
                throw new IllegalArgumentException(String.format("The max number of characters of all the specified headers, including their name, must be lower than %d", 5000));
            }
        }

        static void validateName(String name) {
            // The format check comes before the reserved check, so a malformed name is reported as
            // invalid rather than as disallowed.
            if (Strings.isEmpty(name) || !namePattern.matcher(name).matches()) {
                throw new IllegalArgumentException(String.format("Header name is not valid: %s", name));
            }
            if (reservedHeaderNames.contains(name.toLowerCase(Locale.ROOT))) {
                throw new IllegalArgumentException(String.format("Specifying a value for header %s is disallowed", name));
            }
        }

        static void validateValue(String value) {
            // Values must be non-empty, but they may contain spaces and tabs anywhere, including
            // at the ends.
            if (Strings.isEmpty(value) || !isPrintableValue(value)) {
                throw new IllegalArgumentException(String.format("Header value is not valid: %s", value));
            }
        }

        private static boolean isPrintableValue(String value) {
            return value.chars().allMatch(HeaderValidator::isVisibleAscii);
        }

        /**
         * Accepts space (32) through tilde (126) plus horizontal tab (9). This rejects CR, LF,
         * other control characters and any non-ASCII character such as 'é'.
         */
        private static boolean isVisibleAscii(int ch) {
            return (32 <= ch && ch <= 126) || ch == 9;
        }
    }
}
