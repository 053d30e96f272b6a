/*
 * Serves file requests from remote agents by uploading local files, with uploads shared by content
 * hash across subscriptions. A subscription registers its required files keyed by hash, plus a
 * progress listener and an error handler. An incoming file request is matched to its subscription,
 * and then either the tracker's empty file or the required file's client path is uploaded.
 * uploadsByHash holds at most one upload per hash and is changed only through
 * ConcurrentHashMap.compute, so concurrent requests for the same hash join one upload as extra
 * subscribers. A successful upload is replaced by a no-op marker so later requests are ignored,
 * while a failed one is removed so it can be requested again; unsubscribing detaches the
 * subscription and cancels an upload left with no subscribers.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.java.io.ResourceCloser;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValues;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.TransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TransferProgressEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TransferStartedEvent;
import com.torronix.enterprise.testdistribution.broker.protocol.assignment.message.AssignmentMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.assignment.message.FileRequest;
import com.torronix.enterprise.testdistribution.broker.protocol.shared.id.SubscriptionId;
import com.torronix.enterprise.testdistribution.common.channel.ContentHash;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferFinished;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferProgress;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TransferStarted;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileTransferCoordinator implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger(FileTransferCoordinator.class);

	private final FileUploader fileUploader;
	private final Clock clock;
	private final CustomValues customValuesService;
	/**
	 * Per-subscription context that exists between subscribe and unsubscribe; file requests naming
	 * a subscription absent here are ignored.
	 */
	private final ConcurrentMap<SubscriptionId, UploadRequest> uploadsBySubscription = new ConcurrentHashMap<>();
	private final ContentHashTracker contentHashTracker = new ContentHashTracker();
	/**
	 * Per hash: an ActiveUpload while in flight, NoOpUpload after success, and no entry before the
	 * first request or after a failure.
	 */
	private final ConcurrentMap<ContentHash, Upload> uploadsByHash = new ConcurrentHashMap<>();

	public FileTransferCoordinator(FileUploader fileUploader, Clock clock, CustomValues customValuesService) {
		this.fileUploader = fileUploader;
		this.clock = clock;
		this.customValuesService = customValuesService;
	}

	ContentHash emptyContentHash() {
		return contentHashTracker.emptyHash();
	}

	void subscribe(SubscriptionId subscriptionId, List<RequiredFile> requiredFiles, ExecutorListener transferListener, ErrorHandler errorHandler) {
		// Duplicate hashes keep the first RequiredFile, since toMap would otherwise throw
		// IllegalStateException on a repeated key; e.g. two required files with identical content
		// become one entry, and only the first one's client path is uploaded for that hash.
		Map<ContentHash, RequiredFile> byHash = requiredFiles.stream()
			.collect(Collectors.toMap(RequiredFile::getContentHash, Function.identity(), (first, second) -> first));
		// Subscribing again with the same id replaces the earlier request without cancelling
		// uploads it had joined.
		uploadsBySubscription.put(subscriptionId, UploadRequest.create(byHash, transferListener, errorHandler));
	}

	void unsubscribe(SubscriptionId subscriptionId) {
		UploadRequest uploadRequest = uploadsBySubscription.remove(subscriptionId);
		if (uploadRequest != null) {
			// Cancels for every required hash and also the empty hash, because empty-file requests
			// are served outside requiredFiles but still add this subscription as a subscriber.
			uploadRequest.requiredFiles().keySet().forEach(hash -> cancelUpload(subscriptionId, hash));
			cancelUpload(subscriptionId, emptyContentHash());
		}
	}

	private void cancelUpload(SubscriptionId subscriptionId, ContentHash hash) {
		// Runs inside compute, so removal and any resulting cancel are atomic with startUpload
		// adding a subscriber for the same hash; a null upload is returned as null, so no entry is
		// created.
		updateUpload(hash, upload -> {
			if (upload != null) {
				upload.removeSubscriber(subscriptionId);
			}
			return upload;
		});
	}

	public void handleMessage(AssignmentMessage message) {
		if (message instanceof FileRequest) {
			handleFileRequest((FileRequest) message);
		}
	}

	private void handleFileRequest(FileRequest command) {
		UploadRequest uploadRequest = uploadsBySubscription.get(command.subscriptionId());
		if (uploadRequest == null) {
			LOG.debug("Ignoring input file request for {} requested from {}", command.contentHash(), command.subscriptionId().getValue());
		} else if (command.contentHash().equals(contentHashTracker.emptyHash())) {
			uploadEmptyFile(uploadRequest, command.token(), command.subscriptionId());
		} else {
			uploadRequiredFile(uploadRequest, command.contentHash(), command.token(), command.subscriptionId());
		}
	}

	private void uploadEmptyFile(UploadRequest uploadRequest, String token, SubscriptionId subscriptionId) {
		startUpload(
			contentHashTracker.emptyHash(),
			contentHashTracker.emptyFile(),
			token,
			uploadRequest.errorHandler(),
			new ProgressEventListener(uploadRequest.transferListener()),
			subscriptionId
		);
	}

	@SuppressFBWarnings(value = "SECPTI", justification = "Only authenticated agents will request files from us")
	private void uploadRequiredFile(UploadRequest uploadRequest, ContentHash hash, String token, SubscriptionId subscriptionId) {
		RequiredFile requiredFile = uploadRequest.requiredFiles().get(hash);
		// An unknown hash is logged, recorded as a custom value and dropped, without calling the
		// subscription's error handler.
		if (requiredFile == null) {
			LOG.warn("Requested file '{}' not found in the list of required files known to the build", hash.value());
			customValuesService.addValue("Ignored upload request for unknown file");
			return;
		}

		ExecutorListener transferListener = uploadRequest.transferListener();
		startUpload(
			hash,
			Paths.get(requiredFile.getClientPath().getPath()),
			token,
			uploadRequest.errorHandler(),
			new FileEventListener(requiredFile, transferListener, clock),
			subscriptionId
		);
	}

	private void startUpload(
		ContentHash hash,
		Path file,
		String token,
		ErrorHandler errorHandler,
		TransferListener listener,
		SubscriptionId subscriptionId
	) {
		// Inside compute, the first request for a hash builds an ActiveUpload whose composite
		// listener is shared by all subscribers, and every request then adds its own subscriber
		// and listener. The supplier defers the transfer until start and captures the token of the
		// request that created the upload.
		updateUpload(hash, upload -> {
			if (upload == null) {
				CompositeTransferListener compositeTransferListener = new CompositeTransferListener();
				upload = new ActiveUpload(file, compositeTransferListener, () -> fileUploader.upload(file, hash, token, compositeTransferListener));
			}
			upload.addSubscriber(subscriptionId, errorHandler, listener);
			return upload;
		}).start(e -> updateUpload(hash, upload -> {
			if (e == null) {
				// completed successfully: replace with the no-op upload so that later requests for this hash are ignored
				return NoOpUpload.INSTANCE;
			} else {
				// completed exceptionally: remove upload, allowing subsequent upload attempts
				return null;
			}
		}));
	}

	/**
	 * All changes to uploadsByHash go through here, so each read-modify-write for a hash is
	 * atomic; an action that returns null removes the entry.
	 */
	private Upload updateUpload(ContentHash hash, UnaryOperator<Upload> action) {
		return uploadsByHash.compute(hash, (key, upload) -> action.apply(upload));
	}

	@Override
	public void close() {
		// clearAll runs first, then the tracker and the uploader are closed; clearing only forgets
		// map entries and does not cancel running uploads.
		ResourceCloser.closeAll(Stream.<AutoCloseable>of(this::clearAll, contentHashTracker, fileUploader));
	}

	public void clearAll() {
		uploadsByHash.clear();
	}

	interface Upload {
		void addSubscriber(SubscriptionId subscriptionId, ErrorHandler errorHandler, TransferListener listener);

		void removeSubscriber(SubscriptionId subscriptionId);

		void start(Consumer<Throwable> whenComplete);
	}

	@ThreadSafe
	static class ActiveUpload implements Upload {
		private final Set<SubscriptionId> subscribers = ConcurrentHashMap.newKeySet();
		private final CompletableFuture<Throwable> completion = new CompletableFuture<>();
		private final Path file;
		private final CompositeTransferListener listeners;
		private final Supplier<CompletableFuture<Void>> uploadAction;

		@GuardedBy("this")
		private CompletableFuture<Void> uploadFuture;

		ActiveUpload(Path file, CompositeTransferListener compositeTransferListener, Supplier<CompletableFuture<Void>> uploadAction) {
			this.file = file;
			this.listeners = compositeTransferListener;
			this.uploadAction = uploadAction;
		}

		@Override
		public void addSubscriber(SubscriptionId subscriptionId, ErrorHandler errorHandler, TransferListener listener) {
			// Only a newly added id registers handlers, so a repeated request from the same
			// subscription gets no duplicate error callback or listener.
			if (subscribers.add(subscriptionId)) {
				// thenAccept runs at once if completion is already done, and otherwise when
				// start's callback completes it.
				completion.thenAccept(error -> {
					if (hasActiveSubscriber(subscriptionId, error)) {
						errorHandler.onUploadError(error);
					}
				});
				listeners.addListener(subscriptionId, listener);
			}
		}

		private boolean hasActiveSubscriber(SubscriptionId subscriptionId, Throwable error) {
			// An error reaches a subscriber only if it is still subscribed when completion fires;
			// successful or cancelled uploads call no handler.
			return error != null && subscribers.contains(subscriptionId);
		}

		@Override
		public void removeSubscriber(SubscriptionId subscriptionId) {
			subscribers.remove(subscriptionId);
			listeners.removeListener(subscriptionId);
			// When the last subscriber leaves, the running transfer is cancelled; before start
			// there is no future, and cancel does nothing.
			if (subscribers.isEmpty()) {
				cancel();
			}
		}

		@Override
		public synchronized void start(Consumer<Throwable> whenComplete) {
			// The null check makes start idempotent: only the first call invokes the upload
			// action.
			if (uploadFuture == null) {
				uploadFuture = uploadAction.get();
				uploadFuture.whenComplete((v, error) -> {
					// The coordinator's callback runs before completion is set, so the map entry
					// is already replaced or removed when error handlers fire.
					whenComplete.accept(error);
					// Errors recognised by Cancellations.isCancellation, as from removeSubscriber,
					// count as no error; any other failure is unwrapped and wrapped again with the
					// file path.
					if (error == null || Cancellations.isCancellation(error)) {
						completion.complete(null);
					} else {
						completion.complete(new FileUploadException(
							"Failed to upload " + file,
							Cancellations.unwrap(error)
						));
					}
				});
			}
		}

		public synchronized void cancel() {
			if (uploadFuture != null) {
				// Cancelling completes the future with a CancellationException if it is not done
				// yet, which triggers the whenComplete callback registered in start.
				uploadFuture.cancel(true);
			}
		}
	}

	/**
	 * Marks a hash as already uploaded successfully; each method does nothing, so further requests
	 * and unsubscribes for that hash have no effect.
	 */
	private static class NoOpUpload implements Upload {

		static final Upload INSTANCE = new NoOpUpload();

		@Override
		public void addSubscriber(SubscriptionId subscriptionId, ErrorHandler errorHandler, TransferListener listener) {
		}

		@Override
		public void removeSubscriber(SubscriptionId subscriptionId) {
		}

		@Override
		public void start(Consumer<Throwable> whenComplete) {
		}
	}

	interface ErrorHandler {
		ErrorHandler NO_OP = error -> {};

		void onUploadError(Throwable error);
	}

	private static class FileEventListener implements TransferListener {

		private final RequiredFile file;
		private final ExecutorListener listener;
		private final Clock clock;
		/**
		 * Last count from onProgress, reported in the finished event; it stays 0 if no progress
		 * event arrived.
		 */
		private long transferredBytes;

		FileEventListener(RequiredFile file, ExecutorListener listener, Clock clock) {
			this.file = file;
			this.listener = listener;
			this.clock = clock;
		}

		@Override
		public void onStarted(TransferStarted event) {
			listener.onInputFileUploadStarted(TransferStartedEvent.create(event.timestamp(), localPath(), file.isDirectory()));
		}

		@Override
		public void onProgress(TransferProgress event) {
			transferredBytes = event.transferredBytes();
			// Progress is stamped with the local clock, while the start and finish events keep the
			// event's own timestamp.
			listener.onInputFileUploadProgress(
				TransferProgressEvent.create(clock.instant(), localPath(), file.isDirectory(), event.totalBytes(), transferredBytes));
		}

		@Override
		public void onFinished(TransferFinished event) {
			listener.onInputFileUploadFinished(
				TransferFinishedEvent.create(event.timestamp(), localPath(), file.isDirectory(), transferredBytes));
		}

		@SuppressFBWarnings(value = "SECPTI", justification = "Only authenticated agents will request files from us")
		private Path localPath() {
			return Paths.get(file.getClientPath().getPath());
		}
	}

	/**
	 * Reports the empty file's transfer as worker-jar events, using the path from the event's
	 * request and always marking it as not a directory.
	 */
	private static class ProgressEventListener implements TransferListener {

		private final ExecutorListener listener;
		private long transferredBytes;

		ProgressEventListener(ExecutorListener listener) {
			this.listener = listener;
		}

		@Override
		public void onStarted(TransferStarted event) {
			listener.onWorkerJarUploadStarted(TransferStartedEvent.create(event.timestamp(), event.request().path(), false));
		}

		@Override
		public void onProgress(TransferProgress event) {
			transferredBytes = event.transferredBytes();
			listener.onWorkerJarUploadProgress(TransferProgressEvent.create(event.timestamp(), event.request().path(), false, event.totalBytes(), transferredBytes));
		}

		@Override
		public void onFinished(TransferFinished event) {
			listener.onWorkerJarUploadFinished(TransferFinishedEvent.create(event.timestamp(), event.request().path(), false, transferredBytes));
		}
	}

	static class CompositeTransferListener implements TransferListener {

		/**
		 * A plain HashMap is enough because every method touching it is synchronized on this
		 * object.
		 */
		private final Map<SubscriptionId, TransferListener> listenersBySubscription = new HashMap<>();
		private TransferStarted lastStartEvent;
		private TransferProgress lastProgressEvent;

		synchronized void addListener(SubscriptionId subscriptionId, TransferListener listener) {
			listenersBySubscription.put(subscriptionId, listener);

			// Replay state
			if (lastStartEvent != null) {
				listener.onStarted(lastStartEvent);
				if (lastProgressEvent != null) {
					listener.onProgress(lastProgressEvent);
				}
			}
		}

		synchronized void removeListener(SubscriptionId subscriptionId) {
			listenersBySubscription.remove(subscriptionId);
		}

		@Override
		public synchronized void onStarted(TransferStarted event) {
			lastStartEvent = event;
			// A new start drops the stored progress, so a later replay cannot pair it with
			// progress from an earlier transfer attempt.
			lastProgressEvent = null;
			listenersBySubscription.values().forEach(it -> it.onStarted(event));
		}

		@Override
		public synchronized void onProgress(TransferProgress event) {
			lastProgressEvent = event;
			listenersBySubscription.values().forEach(it -> it.onProgress(event));
		}

		@Override
		public synchronized void onFinished(TransferFinished event) {
			lastStartEvent = null;
			lastProgressEvent = null;
			listenersBySubscription.values().forEach(it -> it.onFinished(event));
		}
	}

	@Value.Immutable
	interface UploadRequest {
		static UploadRequest create(Map<ContentHash, RequiredFile> requiredFiles, ExecutorListener transferListener, ErrorHandler errorHandler) {
			return UploadRequests.of(requiredFiles, transferListener, errorHandler);
		}

		Map<ContentHash, RequiredFile> requiredFiles();

		ExecutorListener transferListener();

		ErrorHandler errorHandler();
	}
}
