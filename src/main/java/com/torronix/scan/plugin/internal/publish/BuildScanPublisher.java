/*
 * Publishes a build scan in two phases: it asks the server for an upload token, then sends the
 * event payload to the upload address it was given. If the token is granted, the scan ID and URL
 * go to the published listener before any payload byte is sent. The upload then goes one of two
 * ways. It is streamed straight from the payload in this process, or the payload is written to a
 * file under the data directory for a forked background process. If that process cannot be
 * started, the build process uploads the same file itself under a file lock. Token-phase failures
 * become PublishResult values handed to the FailureReporter. LoggingMode's nonError and error
 * flags separately decide whether progress output and error output are written.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.http.ConnectionSpec;
import com.torronix.scan.agent.http.UploadAddress;
import com.torronix.scan.agent.transport.http.request.Payload;
import com.torronix.scan.agent.transport.http.response.ErrorInfo;
import com.torronix.scan.agent.transport.http.response.HttpResult;
import com.torronix.scan.agent.transport.protocol.publish.TokenAcknowledgement;
import com.torronix.scan.agent.transport.protocol.publish.TokenFailure;
import com.torronix.scan.agent.transport.protocol.publish.TokenResponse;
import com.torronix.scan.agent.transport.protocol.publish.UploadError;
import com.torronix.scan.agent.transport.protocol.publish.UploadResponse;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.buildevents.BuildEventsPayload;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.meta.DocumentationLinks;
import com.torronix.scan.plugin.internal.backgroundupload.BackgroundUploadFiles;
import com.torronix.scan.plugin.internal.backgroundupload.BackgroundUploadLauncher;
import com.torronix.scan.plugin.internal.backgroundupload.UploadSpec;
import com.torronix.scan.plugin.internal.stacktrace.StacktraceSanitizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class BuildScanPublisher implements PublishController {

    /**
     * Splits the server's acknowledgement message so that each line is logged on its own in
     * UserInput style.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n");

    private final File dataDir;
    private final File globalUploadFailureLog;
    private final TokenRequestService tokenRequestor;
    private final ScanUploader uploader;
    private final LoggingController logger;
    private final BuildAgentToolVersion buildAgentToolVersion;
    private final StacktraceSanitizer stacktraceSanitizer;
    /**
     * Read with get() on each publish, after the token has been granted, so the
     * direct-or-background choice is made per upload.
     */
    private final Supplier<Boolean> uploadInBackground;
    private final DeprecationCollector deprecationCollector;
    private final AccessKeyRegistry accessKeyRegistry;
    private final PublishControllerLogger controllerLogger;
    private final FailureReporter failureReporter;
    /**
     * Called inside the token phase's try block, so an exception thrown here is caught there and
     * makes the token phase fail.
     */
    private final Consumer<? super PublishedBuildScan> publishedListener;

    BuildScanPublisher(File dataDir, File globalUploadFailureLog, AccessKeyRegistry accessKeyRegistry, PublishControllerLogger controllerLogger, TokenRequestService tokenRequestor, ScanUploader uploader, LoggingController logger, BuildAgentToolVersion clientBuildAgentToolVersion, StacktraceSanitizer stacktraceSanitizer, Supplier<Boolean> uploadInBackground, FailureReporter failureReporter, Consumer<? super PublishedBuildScan> publishedListener, DeprecationCollector deprecationCollector) {
        this.dataDir = dataDir;
        this.globalUploadFailureLog = globalUploadFailureLog;
        this.accessKeyRegistry = accessKeyRegistry;
        this.controllerLogger = controllerLogger;
        this.logger = logger;
        this.buildAgentToolVersion = clientBuildAgentToolVersion;
        this.stacktraceSanitizer = stacktraceSanitizer;
        this.tokenRequestor = tokenRequestor;
        this.uploader = uploader;
        this.uploadInBackground = uploadInBackground;
        this.failureReporter = failureReporter;
        this.publishedListener = publishedListener;
        this.deprecationCollector = deprecationCollector;
    }

    /**
     * Wires the production token requester, uploader and PublishControllerLogger, all sharing one
     * LoggingController; the package-private constructor lets other service implementations be
     * supplied.
     */
    public static PublishController create(File dataDir, File globalUploadFailureLog, AccessKeyRegistry accessKeyRegistry, LoggingController logger, BuildAgentToolVersion buildAgentToolVersion, StacktraceSanitizer stacktraceSanitizer, Supplier<Boolean> uploadInBackground, FailureReporter failureReporter, Consumer<? super PublishedBuildScan> publishedListener, DeprecationCollector deprecationCollector) {
        TokenRequestService tokenRequestService = new TokenRequestor(logger);
        PublishControllerLogger controllerLogger = new PublishControllerLogger(logger, buildAgentToolVersion);
        return new BuildScanPublisher(dataDir, globalUploadFailureLog, accessKeyRegistry, controllerLogger, tokenRequestService, new BuildScanUploader(logger), logger, buildAgentToolVersion, stacktraceSanitizer, uploadInBackground, failureReporter, publishedListener, deprecationCollector);
    }

    @Override
    public boolean publish(ConnectionSpec connectionSpec, BuildAgentToolVersion producerBuildAgentToolVersion, String buildInvocationId, BuildEventsPayload payload, LoggingMode loggingMode, boolean accessKeyProvisionRequiresExplicitServerAddress, boolean targetsDualServer) {
        // nonError gates normal progress output, while the error flag gates error reporting
        // further down; a mode can enable either one independently.
        if (loggingMode.nonError) {
            logger.info("");
            logger.info("Publishing build scan...");
        }
        ClientAcknowledgement tokenAck = requestToken(connectionSpec, payload, producerBuildAgentToolVersion, buildInvocationId, accessKeyProvisionRequiresExplicitServerAddress, loggingMode, targetsDualServer);
        // A null acknowledgement means the token phase failed and has already been reported or
        // logged, so no upload is attempted.
        if (tokenAck == null) {
            return false;
        }
        return uploadWithCurrentMode(connectionSpec, payload, tokenAck, loggingMode);
    }

    private boolean uploadWithCurrentMode(ConnectionSpec connectionSpec, BuildEventsPayload payload, ClientAcknowledgement tokenAck, LoggingMode loggingMode) {
        boolean backgroundUpload = uploadInBackground.get();
        if (!backgroundUpload) {
            return uploadDirect(connectionSpec, tokenAck, payload, loggingMode);
        } else {
            return uploadFromDataDir(connectionSpec, payload, tokenAck, loggingMode);
        }
    }

    private boolean uploadDirect(ConnectionSpec connectionSpec, ClientAcknowledgement tokenAck, BuildEventsPayload payload, LoggingMode loggingMode) {
        try {
            // Each writeTo call opens a new stream on the payload, so the request body can be
            // written more than once, always starting from the beginning.
            Payload uploadPayload = new Payload() {
                @Override
                public int size() {
                    return payload.size();
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    try (InputStream inputStream = payload.openStream()) {
                        CollectionUtils.copy(inputStream, out);
                    }
                }
            };
            return upload(connectionSpec, tokenAck, payload.sha512Checksum(), uploadPayload, loggingMode);
        } catch (Exception e) {
            if (loggingMode.error) {
                reportError(e, connectionSpec);
            }
            return false;
        }
    }

    private ClientAcknowledgement requestToken(ConnectionSpec connectionSpec, BuildEventsPayload payload, BuildAgentToolVersion buildAgentToolVersion, String buildInvocationId, boolean accessKeyProvisionRequiresExplicitServerAddress, LoggingMode loggingMode, boolean targetsDualServer) {
        // An empty Optional means the registry has no key for this server address and credentials;
        // the request is then sent without one.
        Optional<String> accessKey = accessKey(connectionSpec);
        try {
            HttpResult<TokenResponse> tokenResult = tokenRequestor.requestToken(connectionSpec, buildAgentToolVersion, buildInvocationId, payload.size(), accessKey);
            // Two kinds of failure: the request itself failed (transport, HTTP status or
            // unreadable response), or the server answered with a token error body.
            if (tokenResult.isFailure()) {
                failureReporter.report(toResult(tokenResult, connectionSpec, loggingMode));
                return null;
            } else if (tokenResult.value().isError()) {
                failureReporter.report(toTokenFailure(tokenResult, connectionSpec, accessKey, accessKeyProvisionRequiresExplicitServerAddress, loggingMode));
                return null;
            }
            // A non-error response must carry an acknowledgement; if it is missing, the
            // NullPointerException is caught below and reported as an internal error.
            TokenAcknowledgement ack = Objects.requireNonNull(tokenResult.value().acknowledgement());
            PublishedBuildScan publishedInfo = targetsDualServer
                ? PublishedBuildScan.ofDualServer(ack.buildScanId, ack.buildScanUrl)
                : PublishedBuildScan.of(ack.buildScanId, ack.buildScanUrl);
            notifyListener(publishedInfo);
            List<URL> urls = tokenResult.info.urls;
            // The last URL recorded for the token request is kept as the base for resolving a
            // relative upload URL; an empty list would throw into the catch below.
            return new ClientAcknowledgement(ack, urls.get(urls.size() - 1));
        } catch (Exception e) {
            if (loggingMode.error) {
                reportError(e, connectionSpec);
            }
            return null;
        }
    }

    private Optional<String> accessKey(ConnectionSpec connectionSpec) {
        return accessKeyRegistry.lookup(connectionSpec.server.address(), connectionSpec.credentials);
    }

    private void reportError(Exception e, ConnectionSpec connectionSpec) {
        // Wraps the exception in IllegalStateException before logging it as an internal error with
        // the connection details.
        controllerLogger.logInternalError(new IllegalStateException(e), connectionSpec);
    }

    private boolean uploadFromDataDir(ConnectionSpec connectionSpec, BuildEventsPayload payload, ClientAcknowledgement tokenAck, LoggingMode loggingMode) {
        try {
            // The payload must be on disk before the fork, because the background process uploads
            // from this file and not from memory.
            BackgroundUploadFiles files = BackgroundUploadFiles.create(dataDir);
            payload.writeTo(files.payloadFile());
            // UploadSpec holds everything the separate process needs without this object: the
            // resolved address, token, checksum, tool version and the shared failure log.
            UploadSpec uploadSpec = new UploadSpec(files, globalUploadFailureLog, buildAgentToolVersion, connectionSpec, resolveUploadAddress(tokenAck), tokenAck.ack.uploadToken, payload.sha512Checksum());
            boolean backgroundStarted = BackgroundUploadLauncher.forkBackgroundUpload(logger, globalUploadFailureLog, dataDir, uploadSpec, deprecationCollector);
            if (backgroundStarted) {
                // Success is reported as soon as the process starts, even though the payload has
                // not been sent yet.
                reportAcknowledgement(tokenAck.ack, loggingMode);
            } else {
                if (loggingMode.nonError) {
                    reportBackgroundFailure(buildAgentToolVersion.toolType);
                }
                // Fallback: this process uploads the file it has just written, using the same
                // token and checksum.
                uploadAndCleanUp(connectionSpec, tokenAck, files, payload.sha512Checksum(), loggingMode);
            }
        } catch (IOException e) {
            if (loggingMode.error) {
                reportError(e, connectionSpec);
            }
        }
        return true;
    }

    private void uploadAndCleanUp(ConnectionSpec connectionSpec, ClientAcknowledgement tokenAck, BackgroundUploadFiles files, byte[] sha512Checksum, LoggingMode loggingMode) throws IOException {
        // The lock and the existence check work together: whichever lock holder finds the file
        // first uploads and deletes it, and any later holder finds it gone and uploads nothing.
        Optional<Boolean> uploadResult = FileLockUtil.withLock(files.lockFile(), lock -> {
            if (!files.payloadFile().exists()) {
                // The payload file is gone, so there is nothing left to upload
                return false;
            }
            try {
                Payload uploadPayload = new Payload() {
                    @Override
                    public int size() {
                        // The length is read from the file each time, not taken from the in-memory
                        // payload.
                        return (int) files.payloadFile().length();
                    }

                    @Override
                    public void writeTo(OutputStream out) throws IOException {
                        try (InputStream inputStream = Files.newInputStream(files.payloadFile().toPath())) {
                            CollectionUtils.copy(inputStream, out);
                        }
                    }
                };
                return upload(connectionSpec, tokenAck, sha512Checksum, uploadPayload, loggingMode);
            } finally {
                // The payload file is deleted in finally whether the upload succeeded, failed or
                // threw, so this path never sends it twice.
                Files.delete(files.payloadFile().toPath());
            }
        });
        // The lock file is removed only when withLock produced a result.
        if (uploadResult.isPresent()) {
            try {
                Files.delete(files.lockFile().toPath());
            } catch (IOException e) { /* Failing to delete the lock file is ignored */
            }
        }
    }

    private void notifyListener(PublishedBuildScan publishedBuildScan) {
        publishedListener.accept(publishedBuildScan);
    }

    /**
     * Returns true only when the request completed and the response is not an error; any kind of
     * failure returns false after being logged as the mode allows.
     */
    private boolean upload(ConnectionSpec connectionSpec, ClientAcknowledgement tokenAck, byte[] sha512Checksum, Payload payload, LoggingMode loggingMode) {
        HttpResult<UploadResponse> result = uploader.upload(connectionSpec, resolveUploadAddress(tokenAck), tokenAck.ack.uploadToken, sha512Checksum, payload);
        if (result.isFailure()) {
            toResult(result, connectionSpec, loggingMode);
            return false;
        } else if (result.value().isError()) {
            // A server-reported upload error is only logged in verbose mode; see
            // reportUploadFailure.
            reportUploadFailure(result, connectionSpec, loggingMode);
            return false;
        }

        reportAcknowledgement(tokenAck.ack, loggingMode);
        return true;
    }

    // A relative upload URL is resolved against the final URL of the token request
    private static UploadAddress resolveUploadAddress(ClientAcknowledgement tokenAck) {
        // For example, with a final token URL path of "/a/b/token", a relative upload URL "up/1"
        // resolves to "/a/b/up/1" on the same host, while "/up/1" resolves to "/up/1".
        URI uri = URI.create(tokenAck.ack.uploadUrl);
        if (uri.isAbsolute())
            return UploadAddress.of(uri);
        return UploadAddress.of(toUri(tokenAck.finalUrl).resolve(uri));
    }

    /**
     * Converts the checked URISyntaxException into an unchecked one so the caller need not declare
     * it.
     */
    private static URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks the error kinds in a fixed order: HTTP error, then response error, then network
     * error, and the first non-null one decides the result. A result with none of the three set is
     * treated as an impossible state and throws.
     */
    public PublishResult toResult(HttpResult<?> result, ConnectionSpec connectionSpec, LoggingMode loggingMode) {
        ErrorInfo errorInfo = result.errorInfo();
        if (errorInfo.httpError != null) {
            if (loggingMode.error) {
                controllerLogger.logHttpError(result.info, errorInfo.httpError.details, connectionSpec);
            }
            return PublishResult.forHttpError(stacktraceSanitizer, buildAgentToolVersion, result.info, errorInfo.httpError);
        } else if (errorInfo.responseError != null) {
            if (loggingMode.error) {
                controllerLogger.logResponseError(result.info, errorInfo.responseError, connectionSpec);
            }
            return PublishResult.forResponseError(stacktraceSanitizer, buildAgentToolVersion, result.info, errorInfo.responseError);
        } else if (errorInfo.networkError != null) {
            if (loggingMode.error) {
                controllerLogger.logNetworkError(errorInfo.networkError, connectionSpec);
            }
            return PublishResult.forNetworkError(stacktraceSanitizer, buildAgentToolVersion, errorInfo.networkError);
        }
        throw new IllegalStateException("unexpected request result state: " + result);
    }

    /**
     * Passes the registry's key sources, the key actually sent and the explicit-address flag to
     * the logger along with the server's failure.
     */
    private PublishResult toTokenFailure(HttpResult<TokenResponse> result, ConnectionSpec connectionSpec, Optional<String> accessKey, boolean accessKeyProvisionRequiresExplicitServerAddress, LoggingMode loggingMode) {
        TokenFailure tokenFailure = result.value().failure();
        if (loggingMode.error) {
            controllerLogger.logTokenFailure(result.info, tokenFailure, accessKeyRegistry.sources(), connectionSpec, accessKey, accessKeyProvisionRequiresExplicitServerAddress);
        }
        return PublishResult.forTokenFailure(stacktraceSanitizer, buildAgentToolVersion, result.info, tokenFailure);
    }

    private void reportUploadFailure(HttpResult<UploadResponse> result, ConnectionSpec connectionSpec, LoggingMode loggingMode) {
        // Nothing is logged unless the logger is verbose and the mode also allows errors.
        if (!logger.isVerbose() || !loggingMode.error) {
            return;
        }
        logger.info("");
        UploadError uploadError = result.value().error();
        // Without a server message, the controller logger writes its own upload-failure text built
        // from the response info.
        if (uploadError.message == null) {
            controllerLogger.logUploadFailure(result.info, connectionSpec);
        } else {
            logger.info(uploadError.message);
        }
    }

    /**
     * The scan URL is printed whenever nonError is set; the server's extra message also needs
     * verbose logging and the error flag.
     */
    private void reportAcknowledgement(TokenAcknowledgement ack, LoggingMode loggingMode) {
        if (loggingMode.nonError) {
            logger.log(LoggingController.Style.Identifier, ack.buildScanUrl);
            if (logger.isVerbose() && loggingMode.error && ack.message != null) {
                logger.info("");
                NEWLINE_PATTERN.splitAsStream(ack.message).forEach(s -> logger.log(LoggingController.Style.UserInput, s));
            }
        }
    }

    /**
     * Warns that the upload fell back to the build process and points to the background-upload
     * documentation for this build tool type.
     */
    private void reportBackgroundFailure(BuildToolType buildToolType) {
        logger.info("");
        logger.warn("The upload failed to start in the background and will now be performed by the build process.");
        logger.warn("For more information, please see " + DocumentationLinks.backgroundUploadUrl(buildToolType) + ".");
        logger.info("");
    }

    /**
     * Public instances use a fixed help page; any other server gets "help" resolved against its
     * own address.
     */
    static String helpUrl(ConnectionSpec connectionSpec) {
        if (connectionSpec.publicInstance)
            return "https://support.example/help";
        else
            return connectionSpec.server.resolve("help").asString();
    }

    /**
     * Pairs the server's token acknowledgement with the final URL of the token request, which is
     * needed to resolve a relative upload URL.
     */
    static final class ClientAcknowledgement {
        final TokenAcknowledgement ack;
        final URL finalUrl;

        ClientAcknowledgement(TokenAcknowledgement ack, URL finalUrl) {
            this.ack = ack;
            this.finalUrl = finalUrl;
        }
    }
}
