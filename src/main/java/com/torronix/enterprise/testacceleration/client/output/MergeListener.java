package com.torronix.enterprise.testacceleration.client.output;

/**
 * FragmentStore calls this once per merge, before any fragment is moved or merged.
 */
public interface MergeListener {

    /**
     * Called before the merge of output files starts.
     */
    void onMergeStart();
}
