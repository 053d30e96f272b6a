/*
 * Holds what the forked upload process needs and writes it to a stream field by field with
 * writeUTF, writeInt and writeBoolean instead of object serialization. writeSpec runs in the
 * parent and readSpec in the child. Both must handle the fields in exactly the same order and
 * encoding, so a change to one requires the same change to the other.
 */
package com.torronix.scan.plugin.internal.backgroundupload;

import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.connection.http.ServerAddress;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.http.UploadAddress;
import com.torronix.scan.agent.http.config.Proxy;
import com.torronix.scan.agent.transport.http.ProjectId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@SuppressFBWarnings("PATH_TRAVERSAL_IN")
public final class UploadSpec {
    final BackgroundUploadFiles files;
    final File globalFailureLog;
    final BuildAgentToolVersion toolVersion;
    final ConnectionSpec connectionSpec;
    final UploadAddress uploadAddress;
    final String uploadToken;
    /**
     * Written as a length prefix followed by the raw bytes.
     */
    final byte[] payloadSha512;

    public UploadSpec(BackgroundUploadFiles files, File globalUploadFailureLog, BuildAgentToolVersion toolVersion, ConnectionSpec connectionSpec, UploadAddress uploadAddress, String uploadToken, byte[] checksum) {
        this.files = files;
        this.globalFailureLog = globalUploadFailureLog;
        this.uploadAddress = uploadAddress;
        this.uploadToken = uploadToken;
        this.payloadSha512 = checksum;
        this.toolVersion = toolVersion;
        this.connectionSpec = connectionSpec;
    }

    public static void writeSpec(ObjectOutput output, UploadSpec uploadSpec) throws IOException {
        writeFiles(output, uploadSpec.files);
        // writeUTF throws UTFDataFormatException for a string whose modified UTF-8 form is longer
        // than 65535 bytes; this applies to every string written here.
        output.writeUTF(uploadSpec.globalFailureLog.getAbsolutePath());
        writeToolVersion(output, uploadSpec.toolVersion);
        writeConnectionSpec(output, uploadSpec.connectionSpec);
        // The ASCII form escapes non-ASCII characters; readSpec parses it back with URI.create.
        output.writeUTF(uploadSpec.uploadAddress.uri().toASCIIString());
        output.writeUTF(uploadSpec.uploadToken);
        writePayloadChecksum(output, uploadSpec.payloadSha512);
    }

    private static void writeFiles(ObjectOutput output, BackgroundUploadFiles files) throws IOException {
       output.writeUTF(files.directory.getAbsolutePath());
       output.writeUTF(files.uploadId);
    }

    private static void writeToolVersion(ObjectOutput output, BuildAgentToolVersion toolVersion) throws IOException {
        output.writeUTF(toolVersion.toolType.name());
        output.writeUTF(toolVersion.toolVersion.asString());
        output.writeUTF(toolVersion.agentVersion.asString());
    }

    private static void writeConnectionSpec(ObjectOutput output, ConnectionSpec connectionSpec) throws IOException {
        output.writeUTF(connectionSpec.server.asString());
        writeProxies(output, connectionSpec.networkSettings.proxies);
        // Written inverted, meaning "allow untrusted"; readSpec inverts it again. For example,
        // httpsRequiresTrust true is written as false, read as allowUntrustedServer false, and
        // passed on as true.
        output.writeBoolean(!connectionSpec.networkSettings.httpsRequiresTrust);
        output.writeBoolean(connectionSpec.debug);
        writeHeaders(output, connectionSpec.networkSettings.headers.toHeaderList());
    }

    private static void writeProxies(ObjectOutput output, List<Proxy> proxies) throws IOException {
        // The count prefix tells the reader how many proxies to read; with zero proxies only the
        // count is written.
        output.writeInt(proxies.size());
        for (Proxy proxy : proxies) {
            writeProxy(output, proxy);
        }
    }

    private static void writeProxy(ObjectOutput output, Proxy proxy) throws IOException {
        output.writeUTF(proxy.protocol);
        output.writeUTF(proxy.host);
        output.writeInt(proxy.port);
        // Username, password and non-proxy hosts are each written as optional strings, in the
        // positions the Proxy constructor in readSpec expects.
        writeOptionalString(output, proxy.username);
        writeOptionalString(output, proxy.password);

        if (proxy.nonProxyHosts == null) {
            writeOptionalString(output, null);
        } else {
            writeOptionalString(output, proxy.nonProxyHosts.getNonProxyHostsString());
        }
    }

    private static void writeHeaders(ObjectOutput output, List<HttpHeader> headers) throws IOException {
        output.writeInt(headers.size());
        for (HttpHeader header : headers) {
            output.writeUTF(header.name());
            output.writeUTF(header.value());
        }
    }

    private static void writeOptionalString(ObjectOutput output, String string) throws IOException {
       // A presence flag comes before the value, and the value is written only when present, so
       // null reads back as null.
       if (string == null) {
           output.writeBoolean(false);
       } else {
           output.writeBoolean(true);
           output.writeUTF(string);
       }
    }

    private static void writePayloadChecksum(ObjectOutput output, byte[] payloadChecksum) throws IOException {
        // The reader uses the length to size its array; for example, a 64-byte SHA-512 digest
        // writes 64 followed by 64 bytes.
        output.writeInt(payloadChecksum.length);
        output.write(payloadChecksum);
    }

    /**
     * Reads what {@link #writeSpec} wrote, in the same order; the upload needs no access key.
     */
    static UploadSpec readSpec(ObjectInput input) throws IOException {
        // Java evaluates arguments left to right, so the directory is read before uploadId,
        // matching writeFiles.
        BackgroundUploadFiles files = new BackgroundUploadFiles(new File(input.readUTF()), input.readUTF());
        File globalFailureLog = new File(input.readUTF());
        // Reads the tool type, tool version and agent version in write order; valueOf throws if
        // the type name is unknown.
        BuildAgentToolVersion toolVersion = new BuildAgentToolVersion(BuildToolType.valueOf(input.readUTF()), BuildAgentVersion.of(input.readUTF()), BuildAgentVersion.of(input.readUTF()));
        ServerAddress server = ServerAddress.of(input.readUTF());
        List<Proxy> proxies = new ArrayList<>();
        for (int i = input.readInt(); i > 0; i--) {
            // The arguments are evaluated left to right: protocol, host, port, username, password,
            // then non-proxy hosts, which matches writeProxy.
            proxies.add(new Proxy(input.readUTF(), input.readUTF(), input.readInt(), readOptionalString(input), readOptionalString(input), readOptionalString(input)));
        }
        boolean allowUntrustedServer = input.readBoolean();
        boolean debug = input.readBoolean();
        Headers headers = Headers.empty();
        for (int i = input.readInt(); i > 0; i--) {
            // withHeader returns a value that is assigned back to headers, so each header read is
            // kept.
            headers = headers.withHeader(input.readUTF(), input.readUTF());
        }
        // The values not written by writeSpec are rebuilt here as null or false; the trust flag is
        // inverted back to httpsRequiresTrust.
        ConnectionSpec connectionSpec = new ConnectionSpec(server, null, new ProjectId(null),
            new com.torronix.scan.agent.transport.http.connection.ConnectionSpec(headers, proxies, !allowUntrustedServer), false, debug);
        UploadAddress uploadAddress = UploadAddress.of(URI.create(input.readUTF()));
        String uploadToken = input.readUTF();
        byte[] checksum = new byte[input.readInt()];
        // readFully blocks until the whole array is filled, and throws EOFException if the stream
        // ends first.
        input.readFully(checksum);
        return new UploadSpec(files, globalFailureLog, toolVersion, connectionSpec, uploadAddress, uploadToken, checksum);
    }

    private static String readOptionalString(ObjectInput input) throws IOException {
        return input.readBoolean() ? input.readUTF() : null;
    }
}
