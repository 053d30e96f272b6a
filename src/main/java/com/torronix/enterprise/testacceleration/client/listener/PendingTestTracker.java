/*
 * Keeps the ids of tracked sessions that have opened but not yet closed as COMPLETE, and reports
 * through hasPendingTests whether any remain. onMergeStart freezes the set: opens and closes that
 * arrive afterwards change nothing, so from then on the answer reflects only the sessions seen
 * before merging started.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testacceleration.client.execution.SessionStarted;
import com.torronix.enterprise.testacceleration.client.execution.SessionUpdate;
import com.torronix.enterprise.testacceleration.client.execution.TestSessionClosed;
import com.torronix.enterprise.testacceleration.client.output.MergeListener;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.HashSet;
import java.util.Set;

/**
 * A session is pending from its onSessionOpened until its COMPLETE update, and only if its options
 * are tracked. Every method synchronizes on this instance.
 */
public class PendingTestTracker extends EventListenerAdapter implements MergeListener, CoverageListener {

    /**
     * A session id leaves this set only through a COMPLETE close; any other outcome keeps it
     * pending.
     */
    private final Set<SessionId> pendingSessions = new HashSet<>();
    /**
     * Goes from false to true once and is never reset.
     */
    private boolean finished = false;

    @Override
    public synchronized void onSessionOpened(SessionStarted event) {

        // Sessions are no longer tracked once merging has started
        if (!finished) {
            if (isTracked(event.getSession())) {
                // A second open for the same session id still leaves a single entry, since this is
                // a set.
                pendingSessions.add(event.getSession().getSessionId());
            }
        }
    }

    @Override
    public synchronized void onSessionClosed(SessionUpdate event) {

        if (!finished) {
            if (isTracked(event.getSession())) {
                if (event.getOutcome() == TestSessionClosed.Status.COMPLETE) {
                    pendingSessions.remove(event.getSession().getSessionId());
                }
            }
        }
    }

    @Override
    public synchronized void onMergeStart() {
        finished = true;
    }

    @Override
    public synchronized boolean hasPendingTests() {
        // Example: two tracked sessions open, one closes COMPLETE and the other closes with a
        // different outcome; this returns true.
        return !pendingSessions.isEmpty();
    }

    private static boolean isTracked(Session session) {
        return session.getOptions().isTracked();
    }
}
