/*
 * Collects listeners by object identity until the settings are finalized, then hands the executor
 * a single task that calls each listener with the timestamp and the settings. After finalizing,
 * the set is cleared, so adding a listener fails its state check, while a repeated finalize does
 * nothing.
 */
package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.plugin.internal.execution.TaskExecutor;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsListeners {

    @FunctionalInterface
    public interface SettingsListener {

        void onFinalizedSettings(Timestamp timestamp, Settings settings);

    }

    private final Settings settings;
    private final TaskExecutor executor;
    private final AtomicBoolean finalized = new AtomicBoolean(false);
    /**
     * Identity-based, so two listeners that are equal by equals are both kept, and the same
     * instance added twice is kept once.
     */
    private Set<SettingsListener> listeners = Collections.newSetFromMap(new IdentityHashMap<>());

    public SettingsListeners(Settings settings, TaskExecutor executor) {
        this.settings = settings;
        this.executor = executor;
    }

    // Runs only once; if any listeners were registered they are notified and then released.
    public void finalizeSettings(Timestamp timestamp) {
        // Only the first caller wins the swap; later calls return without effect.
        if (finalized.compareAndSet(false, true)) {
            Iterator<SettingsListener> iterator = getListeners().iterator();
            if (iterator.hasNext()) {
                try {
                    // The iterator is taken before the field is cleared, so the task still walks
                    // the original set.
                    executor.execute(() -> iterator.forEachRemaining(listener -> listener.onFinalizedSettings(timestamp, settings)));
                } finally {
                    // Clearing in finally releases the set and blocks further registration even if
                    // execute throws.
                    listeners = null;
                }
            } else {
                listeners = null;
            }
        }
    }

    public void addListener(SettingsListener listener) {
        getListeners().add(listener);
    }

    private Set<SettingsListener> getListeners() {
        // A null set means finalization has already run.
        Preconditions.checkState(listeners != null, () -> "Listeners already finalized!");
        return listeners;
    }
}
