package com.torronix.enterprise.testdistribution.broker.protocol.digest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Digests of transferred content, in the form of the {@code Content-Digest} header
 * ({@code sha-256=:<base64>:}). A directory is transferred as a zip archive of its files, in the
 * order of their paths and without times, so that equal directories give equal archives.
 */
public final class ContentDigests {

    private ContentDigests() {
    }

    /**
     * The digest of the content as it is transferred.
     */
    public static Digest compute(Path source, String algorithm) throws IOException, NoSuchAlgorithmException {
        // An unknown algorithm name fails here, before any file is read or written.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // This sink drops every byte, so only the digest sees the content and nothing is written
        // anywhere.
        try (OutputStream out = new DigestOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
            }
        }, digest)) {
            // This runs the same write as copyAndDigest, so its digest equals the digest of an
            // actual copy.
            write(source, out);
        }
        return new Digest(algorithm, digest.digest());
    }

    /**
     * Writes the content as it is transferred to the target, and digests what was written.
     */
    public static FileWithDigest copyAndDigest(Path source, Path target, String algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // The digest covers exactly the bytes written to the target, so for a directory it is the
        // digest of the archive, not of the files.
        try (OutputStream out = new DigestOutputStream(Files.newOutputStream(target), digest)) {
            write(source, out);
        }
        return new FileWithDigest(target, new Digest(algorithm, digest.digest()));
    }

    private static void write(Path source, OutputStream out) throws IOException {
        // A plain file is sent as its raw bytes, without any archive.
        if (!Files.isDirectory(source)) {
            Files.copy(source, out);
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            // Only regular files become entries, so empty directories leave no trace. Sorting by
            // path fixes the entry order, so equal trees give equal bytes.
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Path file : files) {
            // Entry names are relative to the source and always use forward slashes, so the
            // archive is the same whichever path separator the host uses.
            ZipEntry entry = new ZipEntry(source.relativize(file).toString().replace('\\', '/'));
            // Time 0 keeps modification times out of the archive, so the digest depends only on
            // names and contents.
            entry.setTime(0);
            zip.putNextEntry(entry);
            Files.copy(file, zip);
            zip.closeEntry();
        }
        // finish writes the zip's end records but leaves the stream open; the caller's try block
        // closes it.
        zip.finish();
    }

    /**
     * A digest of content.
     */
    public static final class Digest {

        private final String algorithm;
        private final byte[] bytes;

        private Digest(String algorithm, byte[] bytes) {
            this.algorithm = algorithm;
            this.bytes = bytes;
        }

        /**
         * As the {@code Content-Digest} header gives it.
         */
        public String value() {
            // For example, algorithm "SHA-256" gives "sha-256=:" followed by the standard Base64
            // of the digest and then ":".
            return algorithm.toLowerCase() + "=:" + Base64.getEncoder().encodeToString(bytes) + ":";
        }

        public String hex() {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // This gives two lowercase hex digits per byte, including negative bytes, so a
                // 32-byte SHA-256 digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
    }

    /**
     * The written content and its digest.
     */
    public static final class FileWithDigest {

        private final Path file;
        private final Digest digest;

        private FileWithDigest(Path file, Digest digest) {
            this.file = file;
            this.digest = digest;
        }

        public Path file() {
            return file;
        }

        public Digest digest() {
            return digest;
        }
    }
}
