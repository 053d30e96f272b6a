/*
 * Turns script-application build operations into a pair of started and finished events for the
 * build scan. When an operation starts, the start handler attaches the script's data and a
 * `ScriptEvaluation` to the operation context. It registers the script as a user-code application
 * and opens a pending event at the start time. The finish handler finds the same attachment to
 * recover the id and commits that pending event, filling it from the finish details, then appends
 * a finished event at the finish time. The committer map, keyed by id, is the state both handlers
 * share, so every finish needs a matching start.
 */
package com.torronix.scan.plugin.internal.scriptevents;

import com.torronix.scan.eventmodel.gradle.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.gradle.listener.UserCodeApplicationRefType_1;
import com.torronix.scan.eventmodel.gradle.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.capture.file.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.script.evaluation.ScriptEvaluation;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeContext;
import com.torronix.scan.plugin.internal.events.EventCommitter;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.interning.OperationScopes;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.gradle.configuration.ApplyScriptPluginBuildOperationType;

public final class ScriptApplicationListener {

    public static void registerListeners(
        EventSink eventSink,
        BuildOperationRegistry operationRegistry,
        FileRefFactory fileRefFactory,
        UserCodeContext userCodeContext
    ) {
        // One scope is created per registration and handed to every `ScriptApplicationData`, so
        // all scripts seen by these handlers share it.
        OperationScope scope = OperationScopes.create();
        // Holds a committer from start until finish; a concurrent map lets handlers for different
        // operations add and remove entries at the same time.
        Map<Long, EventCommitter> eventCommitters = new ConcurrentHashMap<>();

        operationRegistry
            .forType(ApplyScriptPluginBuildOperationType.class)
            .onStart((context, details) -> {
                // The id of the attached data becomes the identity of this script application: it
                // keys the evaluation, the user-code reference and the committer map.
                final long id = context.attach(new ScriptApplicationData(scope, new ScriptApplicationData.Details(details.getTargetType(), details.getTargetPath(), details.getBuildPath(), details.getFile(), details.getUri(), context.getOperationId()))).getId();

                context.attach(new ScriptEvaluation(id));

                UserCodeApplicationRef_1_0 r = new UserCodeApplicationRef_1_0(id, UserCodeApplicationRefType_1.SCRIPT);
                // Links the operation's application id to a reference of type `SCRIPT`, so user
                // code run from this script can be attributed to it.
                userCodeContext.registerApplication(context, details.getApplicationId(), r);

                // Reserves the started event's slot at the operation's start time; the payload is
                // only supplied on finish.
                eventCommitters.put(id, eventSink.startEvent(context.getStartTime()));
            })
            .onFinish((context, details, result, error) -> {
                // Looks up the attachment made at start, so this id matches the map key written
                // there.
                long id = context.findAttachment(ScriptApplicationData.class).getId();

                // The started event is only committed on finish, with the time taken at start
                Objects.requireNonNull(eventCommitters.remove(id))
                    .commit(
                        new ScriptApplicationStarted_1_0(
                            id,
                            details.getTargetType(),
                            details.getTargetPath(),
                            details.getBuildPath(),
                            details.getFile() == null
                                ? null
                                : fileRefFactory.create(CollectionUtils.toFile(details.getFile())).toRef(),
                            details.getUri()
                        )
                    );

                // Appended directly rather than reserved, so it is recorded at the finish time.
                eventSink.append(context.getFinishTime(), new ScriptApplicationFinished_1_0(id));
            });
    }

    /**
     * Only the static registration method is used, so there are no instances.
     */
    private ScriptApplicationListener() {}

}
