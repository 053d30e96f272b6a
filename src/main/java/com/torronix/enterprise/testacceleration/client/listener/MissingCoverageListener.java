/*
 * Forwards every event to its delegate. After forwarding a finished selection, it adds a custom
 * value when the selection result's coverage includes a kind whose code is 18.
 */
package com.torronix.enterprise.testacceleration.client.listener;

import com.torronix.enterprise.testacceleration.client.customvalues.CustomValues;
import com.torronix.enterprise.testacceleration.client.selection.Coverage;
import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;

import java.util.stream.Collectors;

public class MissingCoverageListener extends ForwardingListener {

    private final CustomValues customValuesService;

    public MissingCoverageListener(ExecutionListener delegate, CustomValues customValuesService) {
        super(delegate);
        this.customValuesService = customValuesService;
    }

    @Override
    public void onSelectionFinished(SelectionEvent event) {
        super.onSelectionFinished(event);
        // A finished selection with no result adds nothing.
        if (event.getResult() != null) {
            // Coverage kinds are reduced to a set of their codes, so the value is added at most
            // once per event, however many kinds share code 18.
            if (event.getResult().getCoverage().keySet().stream()
                    .map(Coverage.CoverageKind::getCode)
                    .collect(Collectors.toSet())
                    .contains(18)) {
                customValuesService.addValue("PTS_SELECTED_MISSING_CODE_COVERAGE");
            }
        }
    }
}
