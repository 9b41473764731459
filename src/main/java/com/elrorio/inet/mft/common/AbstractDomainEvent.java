/*
 * Base for events raised in a domain. Each event records the moment of its creation in a Calendar,
 * exposes that moment as separate time fields, and carries a mutable map of named attributes that
 * handlers can read. fire starts the inherited handler iteration, and each subclass supplies
 * accept, which casts a handler to that subclass's own Handler interface.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDomainEvent extends AbstractEvent {

    /**
     * Captured when the event is constructed, so every time getter reports the creation time in
     * the default time zone, not the time a handler reads it.
     */
    protected final Calendar calendar = Calendar.getInstance();
    protected final Map<String,Object> attributes = CollectionTools.newMap();
    public static boolean flagged;

    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    public Domain getDomain() {
        // Throws ClassCastException if the event's context is not a Domain.
        return (Domain)context;
    }

    public String getDomainName() {
        return getDomain().getName();
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    public int getDayOfWeek() {
        // Calendar numbers Sunday 1 through Saturday 7. Subtracting one and mapping 0 to 7 gives
        // Monday 1 through Sunday 7, e.g. Sunday 1 → 0 → 7 and Monday 2 → 1.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int getWeekOfMonth() {
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public int getMonth() {
        // Calendar months are zero-based, so January 0 becomes 1 and December 11 becomes 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public Iterator<String> attributes() {
        return attributes.keySet().iterator();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public AbstractDomainEvent setAttribute(String name, Object value) {
        // Returns this so calls can be chained; a name that is already present has its value
        // replaced.
        attributes.put(name, value);
        return this;
    }

    public void setAttributes(Map<String,Object> attrs) {
        // Entries in attrs replace attributes of the same name; other existing attributes are
        // kept.
        attributes.putAll(attrs);
    }

    public void fire() {
        iterateHandlers();
    }

    protected boolean isCustomAttributePresent() {
        return !attributes.isEmpty();
    }

}
