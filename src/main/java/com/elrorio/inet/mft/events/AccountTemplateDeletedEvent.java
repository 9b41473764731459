/*
 * Tells listeners that an account template was deleted, holding a required template and exposing
 * its name. The framework calls accept, which casts the generic handler to this class's Handler
 * and passes the event.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateDeletedEvent extends AbstractDomainEvent {

    private final AccountTemplate template;

    public AccountTemplateDeletedEvent(EventContext context, AccountTemplate template) {
        super(context);
        // Null templates are rejected so getTemplateName can dereference without a check.
        Assert.notNull(template);
        this.template = template;
    }
    public AccountTemplate getTemplate(){
        return template;
    }

    public String getTemplateName() {
        return template.getName();
    }
    /**
     * Handlers of any other type fail with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(AccountTemplateDeletedEvent event);
    }

}
