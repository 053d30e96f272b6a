/*
 * A token request has to come first: it records a random one-time upload token under a new
 * 13-character scan id in a map held only in memory. The upload then checks its headers against
 * the Base64 of that token and of the body's SHA-512. A stored upload drops the token, so a second
 * upload to the same id gets 403. The scan page reads nothing but the stored file, so stored scans
 * stay viewable after a restart, while tokens issued before it no longer work.
 */
package com.torronix.stubs.scan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torronix.scan.agent.serialization.scan.events.EventType;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.JsonNode;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the build scan server, on localhost only. It answers the token request at
 * {@code POST /scans/publish/<tool>/<plugin version>/token} with a scan id, scan URL, upload URL and
 * upload token of its own making; accepts the upload at that URL when the upload token and the
 * SHA-512 header match the body, and stores the payload as {@code <scan id>.payload} in its
 * directory; answers errors in the JSON form the plugin parses; and shows a stored scan at its scan
 * URL: its size, checksum, and its events by type and count, read from the payload's frames.
 * <p>
 * Usage: {@code ScanServerStandIn <storage dir> [port]} (port 0, the default, takes a free one).
 */
public final class ScanServerStandIn implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Base64.Encoder BASE64 = Base64.getEncoder().withoutPadding();

    private final HttpServer server;
    private final Path storage;
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();

    public ScanServerStandIn(Path storage, int port) throws IOException {
        this.storage = Files.createDirectories(storage);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scans/publish/", this::token);
        server.createContext("/scans/upload/", this::upload);
        server.createContext("/s/", this::show);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ScanServerStandIn standIn = new ScanServerStandIn(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Build scan server stand-in listening at " + standIn.url() + ", storing scans in " + standIn.storage.toAbsolutePath());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * The payloads stored so far.
     */
    public Path storage() {
        return storage;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 6 || !"token".equals(path[5])) {
            respond(exchange, 404, Map.of("failure", Map.of("type", "notFound", "message", "No token endpoint at " + exchange.getRequestURI().getPath())));
            return;
        }
        JsonNode request = JSON.readTree(exchange.getRequestBody().readAllBytes());
        if (!request.hasNonNull("providedBuildId") || !request.hasNonNull("payloadSize")) {
            respond(exchange, 400, Map.of("failure", Map.of("type", "badRequest", "message", "The token request has no build id or payload size")));
            return;
        }
        String scanId = UUID.randomUUID().toString().replace("-", "").substring(0, 13);
        String token = UUID.randomUUID().toString();
        uploadTokens.put(scanId, token);
        respond(exchange, 200, Map.of(
            "buildScanId", scanId,
            "buildScanUrl", url() + "/s/" + scanId,
            "uploadUrl", "/scans/upload/" + scanId,
            "uploadToken", token,
            "message", "Stored by the build scan server stand-in for a " + path[3] + " build, plugin " + path[4] + "."));
    }

    private void upload(HttpExchange exchange) throws IOException {
        String scanId = exchange.getRequestURI().getPath().substring("/scans/upload/".length());
        String token = uploadTokens.get(scanId);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (token == null || !BASE64.encodeToString(token.getBytes(StandardCharsets.UTF_8)).equals(exchange.getRequestHeaders().getFirst("X-Upload-Token"))) {
            respond(exchange, 403, Map.of("error", Map.of("message", "The upload token is not valid for build scan " + scanId, "retryable", false)));
        } else if (!BASE64.encodeToString(sha512(body)).equals(exchange.getRequestHeaders().getFirst("X-Payload-Sha512"))) {
            respond(exchange, 400, Map.of("error", Map.of("message", "The payload does not match its SHA-512 checksum", "retryable", true)));
        } else {
            Files.write(storage.resolve(scanId + ".payload"), body);
            uploadTokens.remove(scanId);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }
    }

    private void show(HttpExchange exchange) throws IOException {
        Path payload = storage.resolve(exchange.getRequestURI().getPath().substring("/s/".length()) + ".payload");
        if (!Files.isRegularFile(payload)) {
            respondText(exchange, 404, "No build scan is stored at " + exchange.getRequestURI().getPath() + "\n");
            return;
        }
        byte[] bytes = Files.readAllBytes(payload);
        StringBuilder text = new StringBuilder()
            .append("size: ").append(bytes.length).append('\n')
            .append("sha512: ").append(BASE64.encodeToString(sha512(bytes))).append('\n')
            .append("events:\n");
        eventCounts(bytes).forEach((type, count) -> text.append("  ").append(type).append(": ").append(count).append('\n'));
        respondText(exchange, 200, text.toString());
    }

    /**
     * Reads the frames of a payload: per event, its kind's ordinal, major and minor version,
     * timestamp and data length as variable-length numbers, then its data.
     */
    static Map<String, Integer> eventCounts(byte[] payload) throws IOException {
        Map<String, Integer> counts = new TreeMap<>();
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(payload)))) {
            while (true) {
                int kind;
                try {
                    kind = (int) readVarLong(in);
                } catch (EOFException end) {
                    return counts;
                }
                String type = EventType.values()[kind].name() + "_" + readVarLong(in) + "_" + readVarLong(in);
                readVarLong(in);
                in.skipNBytes(readVarLong(in));
                counts.merge(type, 1, Integer::sum);
            }
        }
    }

    private static long readVarLong(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static byte[] sha512(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = JSON.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, body);
    }

    private static void respondText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
