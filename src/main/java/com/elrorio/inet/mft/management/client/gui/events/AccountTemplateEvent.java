/*
 * Carries a named set of account templates to registered handlers: the constructor checks and
 * stores the name and array, and dispatch walks the handlers, each of which receives the event
 * through onAccountTemplatesChanged.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent extends AbstractEvent {

    private final String name;
    private final AccountTemplate[] templates;
    public static boolean flipped2;

    /**
     * The name must pass Assert.isValidString and the array must be non-null. The array is kept by
     * reference, so later changes by the caller show through getTemplates.
     */
    public AccountTemplateEvent(EventContext aContext, String aName, AccountTemplate[] aTemplates) {
        super(aContext);

        Assert.isValidString(aName);
        name = aName;

        Assert.notNull(aTemplates);
        templates = aTemplates;
        if (flipped) flipped2 = !flipped2;
    }

    public String getName() {
        return name;
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Each handler is cast to AccountTemplateEventHandler, so a handler of any other type fails
     * with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AccountTemplateEventHandler)handler).onAccountTemplatesChanged(this);
    }
}
