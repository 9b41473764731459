package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the trigger actions by the descriptions the management GUI shows for them, as the GUI's
 * context translates them.
 */
final class ActionNameComparator implements Comparator<Action> {

    private final EventContext context;
    /**
     * Uses the default locale at construction time; later locale changes do not reach this
     * collator.
     */
    private final Collator collator = Collator.getInstance();

    ActionNameComparator(EventContext context) {
        this.context = context;
    }

    /**
     * Each comparison sends two GetStringRequests, so sorting n actions performs on the order of 2
     * n log n lookups.
     */
    public int compare(Action first, Action second) {
        return collator.compare(shownName(first), shownName(second));
    }

    private String shownName(Action action) {
        return new GetStringRequest(context, action.getDescription()).getValue();
    }
}
