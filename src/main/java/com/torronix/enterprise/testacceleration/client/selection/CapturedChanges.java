package com.torronix.enterprise.testacceleration.client.selection;

import java.util.Set;

/**
 * The changes of the inputs that a selection saw.
 */
public interface CapturedChanges {

    FileChanges getSourceChanges();

    FileChanges getDependencyChanges();

    FileChanges getConfigChanges();

    FileChanges getResourceChanges();

    /**
     * These three kinds give only the names of inputs and do not split them into added, changed
     * and deleted.
     */
    Set<String> getBuildInputChanges();

    Set<String> getExternalInputChanges();

    Set<String> getWorkspaceInputChanges();

    /**
     * Added, changed and deleted files.
     */
    interface FileChanges {

        boolean isEmpty();

        Set<String> getAdded();

        Set<String> getChanged();

        Set<String> getDeleted();
    }
}
