/*
 * Dispatches Gradle's build operation events to listeners grouped by details type. On start it
 * builds a BuildOperationContext linked to the running context of its parent, stores it, then
 * offers it to every TypeListeners. On finish it removes the context, stamps its finish time and
 * offers it again. Progress events go to each progress registration whose type matches the
 * progress details. Listeners should be registered through forType or progress before the
 * operations of interest start, because each event reaches only the listeners present when it is
 * dispatched.
 */
package com.torronix.scan.plugin.internal.operations.registry;

import com.torronix.scan.plugin.internal.events.time.Clock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import org.gradle.internal.operations.BuildOperationDescriptor;
import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.BuildOperationType;
import org.gradle.internal.operations.OperationFinishEvent;
import org.gradle.internal.operations.OperationIdentifier;
import org.gradle.internal.operations.OperationProgressEvent;
import org.gradle.internal.operations.OperationStartEvent;

/**
 * Hands Gradle's build operations to the capture code that listens for their type of details, each
 * with the context of its operation. Registered with Gradle's {@code BuildOperationListenerManager}
 * for one build; operations that started before it was registered are not reported.
 */
public final class BuildOperationRegistry implements BuildOperationListener {

    private final Clock clock;
    /**
     * Contexts of started but not yet finished operations; a concurrent map, so that start,
     * progress and finish events arriving on different threads can read and change it at the same
     * time.
     */
    private final Map<OperationIdentifier, BuildOperationContext> running = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so listeners may be added while events are being dispatched without breaking
     * the iteration.
     */
    private final List<TypeListeners<?, ?>> typeListeners = new CopyOnWriteArrayList<>();
    private final List<ProgressRegistration<?>> progressListeners = new CopyOnWriteArrayList<>();

    public BuildOperationRegistry(Clock clock) {
        this.clock = clock;
    }

    /**
     * The listeners of the operations of one type, such as {@code ApplyScriptPluginBuildOperationType}.
     */
    public <D, R> TypeListeners<D, R> forType(Class<? extends BuildOperationType<D, R>> type) {
        // Each call adds a separate entry, so calling forType twice for the same type gives two
        // independent listener sets, and both are notified.
        TypeListeners<D, R> listeners = new TypeListeners<>(detailsClassOf(type));
        typeListeners.add(listeners);
        return listeners;
    }

    public Progress progress() {
        return new Progress();
    }

    @Override
    public void started(BuildOperationDescriptor descriptor, OperationStartEvent event) {
        // The parent link is null when the operation has no parent or when the parent is not in
        // running, for example because it started before this registry was registered.
        BuildOperationContext context = new BuildOperationContext(descriptor.getId().getId(),
            descriptor.getParentId() == null ? null : running.get(descriptor.getParentId()), descriptor.getDetails(), clock.atEpochMillis(event.getStartTime()));
        // Stored before the start listeners run, so operations started from inside a listener
        // already find this context as their parent.
        running.put(descriptor.getId(), context);
        // Every TypeListeners is offered the context; each one checks the details type itself.
        for (TypeListeners<?, ?> listeners : typeListeners) {
            listeners.started(context);
        }
    }

    @Override
    public void progress(OperationIdentifier operationId, OperationProgressEvent event) {
        // A progress event without an operation id, or whose operation is not running, has no
        // context of its own.
        BuildOperationContext context = operationId == null ? null : running.get(operationId);
        for (ProgressRegistration<?> registration : progressListeners) {
            registration.progress(context == null ? new BuildOperationContext(0, null, null, null) : context, operationId, clock.atEpochMillis(event.getTime()), event.getDetails());
        }
    }

    @Override
    public void finished(BuildOperationDescriptor descriptor, OperationFinishEvent event) {
        // Removing first means a second finish event for the same id finds nothing and is ignored.
        BuildOperationContext context = running.remove(descriptor.getId());
        if (context == null) {
            return;
        }
        // Set before the finish listeners run, so they can read getFinishTime.
        context.finishTime = clock.atEpochMillis(event.getEndTime());
        for (TypeListeners<?, ?> listeners : typeListeners) {
            listeners.finished(context, event.getResult(), event.getFailure());
        }
    }

    /**
     * The details type is the first type argument of the operation type.
     */
    @SuppressWarnings("unchecked")
    private static <D> Class<D> detailsClassOf(Class<?> type) {
        // Only interfaces that the class itself declares are looked at, not those inherited from
        // superclasses or superinterfaces.
        for (Type implemented : type.getGenericInterfaces()) {
            if (implemented instanceof ParameterizedType && ((ParameterizedType) implemented).getRawType() == BuildOperationType.class) {
                // For a type declared as FooType implements BuildOperationType<FooDetails,
                // FooResult>, this returns FooDetails.class.
                return (Class<D>) ((ParameterizedType) implemented).getActualTypeArguments()[0];
            }
        }
        // Thrown when the class does not itself declare BuildOperationType with type arguments.
        throw new IllegalArgumentException(type + " is not a build operation type");
    }

    /**
     * Called when an operation with matching details starts.
     */
    @FunctionalInterface
    public interface StartListener<D> {
        void onStart(BuildOperationContext context, D details);
    }

    /**
     * Called when an operation with matching details finishes, with its result or failure.
     */
    @FunctionalInterface
    public interface FinishListener<D, R> {
        void onFinish(BuildOperationContext context, D details, @Nullable R result, @Nullable Throwable failure);
    }

    /**
     * Called for progress details of a type, in the context of the operation they belong to.
     */
    @FunctionalInterface
    public interface ProgressListener<D> {
        void onProgress(BuildOperationContext context, @Nullable OperationIdentifier operationId, Timestamp timestamp, D details);
    }

    /**
     * Registers listeners of progress details.
     */
    public final class Progress {

        private Progress() {
        }

        public <D> void on(Class<D> detailsType, ProgressListener<? super D> listener) {
            // Added to the registry's shared list, so the listener receives progress of every
            // operation whose details are instances of detailsType.
            progressListeners.add(new ProgressRegistration<>(detailsType, listener));
        }
    }

    /**
     * The start and finish listeners of one operation type.
     */
    public static final class TypeListeners<D, R> {

        private final Class<D> detailsType;
        /**
         * Start and finish listeners are called in the order they were registered.
         */
        private final List<StartListener<? super D>> startListeners = new CopyOnWriteArrayList<>();
        private final List<FinishListener<? super D, ? super R>> finishListeners = new CopyOnWriteArrayList<>();

        private TypeListeners(Class<D> detailsType) {
            this.detailsType = detailsType;
        }

        public TypeListeners<D, R> onStart(StartListener<? super D> listener) {
            startListeners.add(listener);
            return this;
        }

        public TypeListeners<D, R> onFinish(FinishListener<? super D, ? super R> listener) {
            finishListeners.add(listener);
            return this;
        }

        private void started(BuildOperationContext context) {
            // Details of another type, or null details, call no listener.
            if (detailsType.isInstance(context.details)) {
                startListeners.forEach(listener -> listener.onStart(context, detailsType.cast(context.details)));
            }
        }

        @SuppressWarnings("unchecked")
        private void finished(BuildOperationContext context, Object result, Throwable failure) {
            if (detailsType.isInstance(context.details)) {
                // The cast of the result to R is unchecked because of erasure; a result of another
                // type fails only where the listener uses it.
                finishListeners.forEach(listener -> listener.onFinish(context, detailsType.cast(context.details), (R) result, failure));
            }
        }
    }

    private static final class ProgressRegistration<D> {

        private final Class<D> detailsType;
        private final ProgressListener<? super D> listener;

        ProgressRegistration(Class<D> detailsType, ProgressListener<? super D> listener) {
            this.detailsType = detailsType;
            this.listener = listener;
        }

        void progress(BuildOperationContext context, OperationIdentifier operationId, Timestamp timestamp, Object details) {
            // Progress details that are not of the registered type are skipped silently.
            if (detailsType.isInstance(details)) {
                listener.onProgress(context, operationId, timestamp, detailsType.cast(details));
            }
        }
    }
}
