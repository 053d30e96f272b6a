package com.torronix.scan.plugin.internal.operations.registry;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * One running build operation as the capture code sees it: its id, details and times, what
 * listeners attached to it, and the operation it runs in.
 */
public final class BuildOperationContext {

    private final long operationId;
    @Nullable
    private final BuildOperationContext parent;
    @Nullable
    final Object details;
    private final Timestamp startTime;
    /**
     * Set by the registry before its finish listeners run; null until then.
     */
    Timestamp finishTime;
    /**
     * Listeners on other threads may attach while others search.
     */
    private final List<Object> attachments = new CopyOnWriteArrayList<>();

    BuildOperationContext(long operationId, @Nullable BuildOperationContext parent, @Nullable Object details, Timestamp startTime) {
        this.operationId = operationId;
        this.parent = parent;
        this.details = details;
        this.startTime = startTime;
    }

    public long getOperationId() {
        return operationId;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    /**
     * Known once the operation has finished.
     */
    public Timestamp getFinishTime() {
        return finishTime;
    }

    /**
     * Keeps the object with this operation, for later listeners of it and of the operations it runs; returns it.
     */
    public <T> T attach(T attachment) {
        // Attachments are searched in the order they were attached.
        attachments.add(attachment);
        return attachment;
    }

    /**
     * What was attached to this operation as the given type, or null.
     */
    @Nullable
    public <T> T findAttachment(Class<T> type) {
        for (Object attachment : attachments) {
            if (type.isInstance(attachment)) {
                return type.cast(attachment);
            }
        }
        return null;
    }

    /**
     * The details or attachment of the given type of this operation or, failing that, of the
     * nearest operation it runs in; null when there is none.
     */
    @Nullable
    public <T> T find(Class<T> type) {
        for (BuildOperationContext context = this; context != null; context = context.parent) {
            // At each level the details win over attachments, and a nearer operation over its
            // parents.
            T found = type.isInstance(context.details) ? type.cast(context.details) : context.findAttachment(type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean has(Class<?> type) {
        return find(type) != null;
    }

    public <T> T get(Class<T> type) {
        T found = find(type);
        if (found == null) {
            throw new IllegalStateException("No " + type.getName() + " in the operation " + operationId + " or the operations it runs in");
        }
        return found;
    }
}
