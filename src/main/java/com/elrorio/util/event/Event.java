/*
 * An event is typed by the handler interface it is delivered to, and accept receives each such
 * handler together with the posting context.
 */
package com.elrorio.util.event;

public interface Event<H extends Event.EventHandler> {
    
    public void accept(H handler, EventContext context);
    
    public interface EventHandler extends com.elrorio.util.event.EventHandler {}
}
