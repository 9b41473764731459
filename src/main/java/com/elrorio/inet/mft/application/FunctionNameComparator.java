package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the trigger functions by the names the management GUI shows for them, as the GUI's
 * context translates them.
 */
final class FunctionNameComparator implements Comparator<Function> {

    private final EventContext context;
    private final Collator collator = Collator.getInstance();

    FunctionNameComparator(EventContext context) {
        this.context = context;
    }

    /**
     * Compares the translated names with the default-locale collator, so order follows that
     * locale's rules. Each call sends two string requests and caches nothing.
     */
    public int compare(Function first, Function second) {
        return collator.compare(shownName(first), shownName(second));
    }

    private String shownName(Function function) {
        return new GetStringRequest(context, function.getName()).getValue();
    }
}
