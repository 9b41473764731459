/*
 * Contract for a named scope that binds handlers to event or request classes, posts to them and
 * carries attributes. Contexts can be nested through setEnclosedContext.
 */
package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

public interface EventContext {
    
    public String getName();
    
    public EventContext getEnclosedContext();
    
    public void setEnclosedContext(EventContext context);
    
    /**
     * The bounded generics tie a handler to event classes whose type parameter it satisfies, so a
     * mismatched pair fails at compile time. bind and unbind below drop that check.
     */
    public <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<? extends H>> eventType);
    
    public <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<? extends H>> eventType);
    
    public <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<? extends H>> requestType);
    
    public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<? extends H>> requestType);
    
    public void clearHandlers();
    
    public void bind(Class type, EventHandler handler);
    
    public void unbind(Class type, EventHandler handler);
    
    public <H> Collection<H> getHandlers(Class type);
    
    public <H extends Event.EventHandler, E extends Event<H>> E post(E event);

    /**
     * Unlike event posting, request posting may throw, since request handlers and onNotHandled
     * report failure as a checked RequestException.
     */
    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException;
    
    public Object getAttribute(Object key);
    
    public Object removeAttribute(Object key);
    
    public EventContext setAttribute(Object key, Object value);
    
    public Iterator<Object> attributes();
    
    public void clearAttributes();
}
