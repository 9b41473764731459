/*
 * Asks handlers for TaggedProperties for a name and a Locale, with an enabled flag passed through
 * to them. A handler answers through setProperties, which also marks the event handled. fire runs
 * the handlers and returns the event itself, so the result can be read in the same expression.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Locale;

public class LocalizedPropertiesEvent extends AbstractEvent {

    private final Locale locale;

    private final String name;

    private final boolean enabled;

    /**
     * Stays null after fire if no handler called setProperties, because fire makes no handled
     * check.
     */
    private TaggedProperties properties;


    public LocalizedPropertiesEvent(EventContext context, String name, Locale locale, boolean enabled) {

        super(context);

        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(locale);
        this.locale = locale;

        this.enabled = enabled;
    }


    public String getName() {

        return name;
    }


    public Locale getLocale() {

        return locale;
    }


    public boolean isEnabled() {

        return enabled;
    }


    public TaggedProperties getProperties() {

        return properties;
    }


    public void setProperties(TaggedProperties properties) {

        Assert.notNull(properties);

        this.properties = properties;

        setHandled();
    }


    public LocalizedPropertiesEvent fire() {

        iterateHandlers();

        return this;
    }


    /**
     * Each registered handler is cast to ErrorEventHandler, and its handle method then receives
     * this event.
     */
    @Override
    protected void accept(EventHandler handler) {

        ((ErrorEventHandler) handler).handle(this);
    }
}
