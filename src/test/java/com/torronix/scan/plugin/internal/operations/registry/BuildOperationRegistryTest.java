/*
 * Registers start, finish and progress listeners on a build operation registry, feeds it a
 * scripted sequence of operations, and checks which callbacks fire, with what timestamps and which
 * attachments they see. An attachment made when an operation starts is found again at its finish
 * and from progress on its child operations.
 */
package com.torronix.scan.plugin.internal.operations.registry;

import com.torronix.scan.plugin.internal.events.time.Clock;
import org.gradle.configuration.ApplyScriptPluginBuildOperationType;
import org.gradle.internal.operations.BuildOperationDescriptor;
import org.gradle.internal.operations.OperationFinishEvent;
import org.gradle.internal.operations.OperationIdentifier;
import org.gradle.internal.operations.OperationProgressEvent;
import org.gradle.internal.operations.OperationStartEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BuildOperationRegistryTest {

    private final BuildOperationRegistry registry = new BuildOperationRegistry(new Clock());
    private final List<String> seen = new ArrayList<>();

    @Test
    void reportsOperationsOfTheTypeThatStartedWhileRegisteredAndFindsWhatTheirParentsHold() {
        // attach returns the value it stores, so the start line ends with " attached", which
        // findAttachment returns again at the finish.
        registry.forType(ApplyScriptPluginBuildOperationType.class)
            .onStart((context, details) -> seen.add("started " + details.getFile() + " at " + context.getStartTime().epochMillis + context.attach(" attached")))
            .onFinish((context, details, result, failure) -> seen.add("finished " + details.getFile() + " at " + context.getFinishTime().epochMillis + context.findAttachment(String.class)));
        // find reaches the attachment through the operation's parents; for progress outside any
        // operation it returns null.
        registry.progress().on(String.class, (context, operationId, timestamp, details) -> seen.add(details + " in " + context.find(String.class)));

        BuildOperationDescriptor earlier = descriptor(1, null, script("settings.gradle"));
        BuildOperationDescriptor script = descriptor(2, null, script("build.gradle"));
        // The child's null details are not script details, so the child triggers no script
        // callbacks, yet it still links progress to its parent's attachment.
        BuildOperationDescriptor child = descriptor(3, 2L, null);
        registry.started(script, new OperationStartEvent(10));
        registry.started(child, new OperationStartEvent(11));
        registry.progress(new OperationIdentifier(3), new OperationProgressEvent(12, "progress"));
        registry.progress(null, new OperationProgressEvent(12, "outside"));
        registry.finished(child, new OperationFinishEvent(11, 13, null, null));
        registry.finished(script, new OperationFinishEvent(10, 14, null, null));
        // Operation 1 finishes without having started while the listeners were registered, so it
        // reports nothing.
        registry.finished(earlier, new OperationFinishEvent(0, 15, null, null));

        // The double space comes from " in " followed by the attachment " attached"; the start and
        // finish times are the events' 10 and 14.
        assertEquals(List.of("started build.gradle at 10 attached", "progress in  attached", "outside in null", "finished build.gradle at 14 attached"), seen);
    }

    private static BuildOperationDescriptor descriptor(long id, Long parent, Object details) {
        // The parent identifier is null for a root operation.
        return BuildOperationDescriptor.displayName("operation " + id).details(details).build(new OperationIdentifier(id), parent == null ? null : new OperationIdentifier(parent));
    }

    private static ApplyScriptPluginBuildOperationType.Details script(String file) {
        // The listeners read only getFile; the other values just fill out the interface.
        return new ApplyScriptPluginBuildOperationType.Details() {
            @Override
            public String getFile() {
                return file;
            }

            @Override
            public String getUri() {
                return null;
            }

            @Override
            public String getTargetType() {
                return "project";
            }

            @Override
            public String getTargetPath() {
                return ":";
            }

            @Override
            public String getBuildPath() {
                return ":";
            }

            @Override
            public long getApplicationId() {
                return 0;
            }
        };
    }
}
