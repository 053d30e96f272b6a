/*
 * Uploads one local file to the distribution broker under its content hash. The file is first
 * copied to a temp file while its SHA-256 digest is computed, then sent with a bearer token and a
 * Content-Digest header through FileTransferClient, whose retry config gets an added failure
 * check. In the result future, a broker-reported digest mismatch becomes a dedicated exception
 * that keeps the temp copy; otherwise the temp copy is deleted and any failure is passed on.
 * Preparation errors come back as a failed future rather than being thrown.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.error.Rethrow;
import com.torronix.enterprise.testdistribution.broker.protocol.digest.ContentDigests;
import com.torronix.enterprise.testdistribution.broker.protocol.digest.ContentDigests.FileWithDigest;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferClient;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferException;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.RetryConfig;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploader implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger(FileUploader.class);

	private final FileTransferClient client;
	private final URI baseUri;
	private final TempFiles tempFiles;

	public FileUploader(CloseableHttpClient httpClient, URI baseUri, Clock clock) {
		this(httpClient, baseUri, RetryConfig.DEFAULT, new DefaultTempFiles(), clock);
	}

	FileUploader(
		CloseableHttpClient httpClient,
		URI baseUri,
		RetryConfig retryConfig,
		TempFiles tempFiles, Clock clock
	) {
		this(
			FileTransferClient.create(
				httpClient,
				clock,
				retryConfig.withFailureCheck(FileUploader::isDigestUnchanged)
			),
			baseUri,
			tempFiles
		);
	}

	FileUploader(FileTransferClient client, URI baseUri, TempFiles tempFiles) {
		this.client = client;
		this.baseUri = baseUri;
		this.tempFiles = tempFiles;
	}

	public CompletableFuture<Void> upload(Path file, ContentHash hash, String token, TransferListener listener) {
		try {
			return uploadFile(file, hash, token, listener);
		} catch (IOException | NoSuchAlgorithmException e) {
			// Copy or digest errors surface as a failed future, so callers handle one failure
			// path.
			return Cancellations.failed(e);
		}
	}

	private CompletableFuture<Void> uploadFile(Path file, ContentHash hash, String token, TransferListener listener) throws IOException, NoSuchAlgorithmException {
		FileWithDigest preparedFile = prepareUpload(file);

		// The path is absolute, so resolve replaces any path in baseUri; e.g. algorithm sha256 and
		// value abc give /distribution-broker/files/sha256/abc on baseUri's host.
		URI uri = baseUri.resolve("/distribution-broker/files/" + hash.algorithm() + "/" + hash.value());
		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", "Bearer " + token);
		// The declared digest is that of the temp copy, which is the file actually sent.
		headers.put("Content-Digest", preparedFile.digest().value());

		CompletableFuture<Void> future = client.upload(TransferRequest.create(preparedFile.file(), uri, headers), listener);
		// handle runs on both outcomes, so cleanup happens whether the transfer succeeds or fails.
		CompletableFuture<Void> result = future.handle((v, e) -> handleUploadResult(hash, preparedFile, e));
		// Cancelling or failing the derived result does not cancel future by itself, so the client
		// transfer is cancelled explicitly when result completes with an error.
		result.whenComplete((v, e) -> {
			if (e != null) {
				future.cancel(true);
			}
		});
		return result;
	}

	private Void handleUploadResult(ContentHash hash, FileWithDigest preparedFile, Throwable reason) {
		if (reason instanceof FileTransferException) {
			FileTransferException failure = (FileTransferException) reason;
			// On a digest mismatch the temp file is not deleted, and the message reports its path
			// with the declared, broker-computed and current digests.
			if (isDigestMismatch(failure)) {
				String headerContentDigest = preparedFile.digest().value();
				String brokerComputedContentDigest = failure.getResponseHeader("X-Gradle-Enterprise-Actual-Content-Digest");
				String currentContentDigest = computeSha256(preparedFile.file());
				String detailMessage = String.format("Content digest mismatch during file upload for '%s/%s' (preserving file at %s)%nDeclared in request:    %s%nActual from response:   %s%nCurrent on file system: %s", hash.algorithm(), hash.value(), preparedFile.file(), headerContentDigest, brokerComputedContentDigest, currentContentDigest);
				throw new FileUploadContentDigestMismatchException(detailMessage, reason);
			}
		}

		deleteTempFileSafely(preparedFile.file());

		if (reason != null) {
			// Throwing inside handle completes result exceptionally with this error.
			throw Rethrow.unchecked(reason);
		}
		return null;
	}

	private static boolean isDigestUnchanged(FileTransferException e) {
		if (isDigestMismatch(e)) {
			TransferRequest request = e.getRequest();
			String headerContentDigest = request.headers().get("Content-Digest");
			String brokerComputedContentDigest = e.getResponseHeader("X-Gradle-Enterprise-Actual-Content-Digest");
			String currentContentDigest = computeSha256(request.path());
			LOG.warn("Detected content digest mismatch during file upload of {} (declared in request: {}, actual from response: {}, current on file system: {})", request.path(), headerContentDigest, brokerComputedContentDigest, currentContentDigest);
			// True when the file still hashes to the declared digest, i.e. its content did not
			// change on disk; a failed hash yields null here.
			return Objects.equals(headerContentDigest, currentContentDigest);
		} else {
			return false;
		}
	}

	private static String computeSha256(Path file) {
		try {
			return ContentDigests.compute(file, "SHA-256")
				.value();
		} catch (Exception e) {
			// Any failure yields null, which is only logged, put in a message or compared.
			return null;
		}
	}

	private static boolean isDigestMismatch(FileTransferException e) {
		Integer statusCode = e.getStatusCode();
		// A mismatch means HTTP 400 together with the broker's actual-digest response header; a
		// missing status code counts as no mismatch.
		return statusCode != null
			&& statusCode == 400
			&& e.getResponseHeader("X-Gradle-Enterprise-Actual-Content-Digest") != null;
	}

	private FileWithDigest prepareUpload(Path file) throws IOException, NoSuchAlgorithmException {
		// The prefix is the file name's hashCode followed by an underscore, and it may be
		// negative, e.g. -123_; the suffix is always .tgz.
		String tmpFilePrefix = file.getFileName().hashCode() + "_";
		return ContentDigests.copyAndDigest(file, tempFiles.createTempFile(tmpFilePrefix, ".tgz"), "SHA-256");
	}

	private void deleteTempFileSafely(Path tempFile) {
		try {
			tempFiles.deleteTempFile(tempFile);
		} catch (IOException e) {
			// A failed deletion is only logged, so it never changes the upload outcome.
			LOG.error("Failed to delete temporary upload file {}", tempFile, e);
		}
	}

	@Override
	public void close() {
		client.close();
	}

	interface TempFiles {
		Path createTempFile(String prefix, String suffix) throws IOException;
		void deleteTempFile(Path file) throws IOException;
	}

	static class DefaultTempFiles implements TempFiles {
		@Override
		@SuppressFBWarnings(value = "SECPTI", justification = "Only authenticated agents will request files from us")
		public Path createTempFile(String prefix, String suffix) throws IOException {
			return Files.createTempFile(prefix, suffix);
		}

		@Override
		public void deleteTempFile(Path file) throws IOException {
			// deleteIfExists does not fail if the file is already gone.
			Files.deleteIfExists(file);
		}
	}
}
