package com.torronix.scan.plugin.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Small collection and text helpers shared by the build scan code.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Appends to the list, creating it when it is null; returns the list.
     */
    public static List<String> append(@Nullable List<String> list, String element) {
        // A given list is changed in place, not copied, so it must be mutable; null gets a new
        // list.
        List<String> result = list == null ? new ArrayList<>() : list;
        result.add(element);
        return result;
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * One line per element, each after the prefix; a null prefix adds nothing.
     */
    public static String joinWithPrefix(Collection<String> elements, @Nullable String prefix) {
        // Lines are joined with the platform line separator and no trailing one; an empty
        // collection gives an empty string.
        String linePrefix = prefix == null ? "" : prefix;
        return elements.stream().map(element -> linePrefix + element).collect(Collectors.joining(System.lineSeparator()));
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Neither stream is closed here; the loop stops only when read reports end of stream with
        // -1.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readString(InputStream in) throws IOException {
        // The try closes the caller's stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(stream, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static <A, B> List<B> map(Collection<A> elements, Function<? super A, ? extends B> function) {
        // Sized up front; the result keeps the iteration order of the elements.
        List<B> result = new ArrayList<>(elements.size());
        elements.forEach(element -> result.add(function.apply(element)));
        return result;
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /**
     * Throws IllegalArgumentException for a URI that names no file.
     */
    public static File toFile(URI uri) {
        return new File(uri);
    }
}
