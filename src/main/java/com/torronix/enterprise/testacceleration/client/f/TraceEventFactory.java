/*
 * Creates partly filled trace event builders for one process id: each one gets the pid and a
 * microsecond timestamp from baseEvent plus its phase and, where the phase uses them, a thread id
 * or async id and a name. Callers add arguments or color and build the event.
 */
package com.torronix.enterprise.testacceleration.client.f;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public class TraceEventFactory {
    private final long pid;

    public TraceEventFactory(Long processId) {
        // A null process id becomes -1.
        this.pid = processId == null ? -1L : processId.longValue();
    }

    public ImmutableTraceEvent.Builder beginEvent(long threadId, String name, Instant instant) {
        return baseEvent(instant)
            .threadId(threadId)
            .phaseType(TraceEvent.Phase.BEGIN)
            .name(name);
    }

    public ImmutableTraceEvent.Builder endEvent(long threadId, Instant instant) {
        return baseEvent(instant)
            .threadId(threadId)
            .phaseType(TraceEvent.Phase.END);
    }

    public ImmutableTraceEvent.Builder beginAsyncEvent(long eventId, String name, Instant instant) {
        return baseEvent(instant)
            .id(Long.valueOf(eventId))
            .phaseType(TraceEvent.Phase.BEGIN_ASYNC)
            .name(name);
    }

    public ImmutableTraceEvent.Builder endAsyncEvent(long eventId, Instant instant) {
        return baseEvent(instant)
            .id(Long.valueOf(eventId))
            .phaseType(TraceEvent.Phase.END_ASYNC);
    }

    public ImmutableTraceEvent.Builder instantEvent(long threadId, String name, Instant instant) {
        return baseEvent(instant)
            .threadId(threadId)
            .phaseType(TraceEvent.Phase.INSTANT)
            .name(name);
    }

    public ImmutableTraceEvent.Builder processName(String processName, Instant instant) {
        return metadataEvent(0, instant, "process_name")
            .putArguments("name", processName);
    }

    public ImmutableTraceEvent.Builder processSortIndex(Instant instant) {
        // The sort index equals the process id, so processes are ordered by pid, with the client
        // (1) before executors.
        return metadataEvent(0, instant, "process_sort_index")
            .putArguments("sort_index", pid);
    }

    public ImmutableTraceEvent.Builder threadName(long threadId, String threadName, Instant instant) {
        return metadataEvent(threadId, instant, "thread_name")
            .putArguments("name", threadName);
    }

    public ImmutableTraceEvent.Builder threadSortIndex(long threadId, long sortIndex, Instant instant) {
        return metadataEvent(threadId, instant, "thread_sort_index")
            .putArguments("sort_index", sortIndex);
    }

    /**
     * Metadata events carry the format's reserved names such as process_name, with the value in
     * the arguments.
     */
    private ImmutableTraceEvent.Builder metadataEvent(long threadId, Instant instant, String eventName) {
        return baseEvent(instant)
            .threadId(threadId)
            .phaseType(TraceEvent.Phase.METADATA)
            .name(eventName);
    }

    private ImmutableTraceEvent.Builder baseEvent(Instant instant) {
        // Timestamp in microseconds since the epoch, e.g. an instant 1.5s after the epoch gives
        // 1500000.
        return ImmutableTraceEvent.builder().timestamp(ChronoUnit.MICROS.between(Instant.EPOCH, instant))
            .processId(pid);
    }
}
