package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers bound in a context for the localized text of a resource code.
 */
public class GetStringRequest extends AbstractRequest {
    public interface Handler extends EventHandler {
        void handle(GetStringRequest request);
    }

    private final String code;
    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        Assert.notNull(code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Setting a value also marks the request as handled.
     */
    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    /**
     * Returns the text given by the first handler, or the code itself when no handler gives one.
     */
    public String getValue() {
        // The handlers are asked again on every call. When none gives a text the code itself is
        // returned, so a missing resource shows up as its key.
        iterateHandlers();
        return value != null ? value : code;
    }

    /**
     * Every handler reached here must implement Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
