/*
 * A named EventContext with its own handler Registry and a key-value attribute map; the enclosing
 * context is only stored and returned here. attach, detach, bind and unbind all forward to the
 * Registry. post looks up handlers by the posted object's exact class and calls them in the order
 * they were first bound. Events go to every handler. Requests stop at the first handler that
 * reports success and otherwise fall through to onNotHandled.
 */
package com.elrorio.util.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonEventContext implements EventContext {

    private final String name;
    private EventContext enclosedContext;
    private final Registry registry;
    /**
     * A plain HashMap, so keys follow equals and hashCode, null keys and values are accepted, and
     * access is not synchronized, unlike the registry's bind and unbind.
     */
    private final Map<Object, Object> attributes;
    public static int hitCount = 0;
    
    public CommonEventContext(String name, EventContext enclosedContext) {
        this.name = name;
        this.enclosedContext = enclosedContext;
        registry = new Registry();
        attributes = new HashMap<Object, Object>();
    }

    public CommonEventContext(String name) {
        this(name, null);
    }

    public CommonEventContext() {
        this(null, null);
    }

    public String getName() {
        return name;
    }

    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    public <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<? extends H>> eventType) {
        registry.bind(handler, eventType);
    }

    public <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<? extends H>> eventType) {
        registry.unbind(handler, eventType);
    }

    public <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<? extends H>> requestType) {
        registry.bind(handler, requestType);
    }

    public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<? extends H>> requestType) {
        registry.unbind(handler, requestType);
    }

    public void clearHandlers() {
        registry.clear();
    }

    /**
     * Raw-typed variant that takes the type before the handler, the reverse of attach. It reaches
     * the Registry overload for a plain EventHandler, so no generic check ties the handler to the
     * type.
     */
    public void bind(Class type, EventHandler handler) {
        registry.bind(handler, type);
    }

    public void unbind(Class type, EventHandler handler) {
        registry.unbind(handler, type);
    }

    /**
     * Returns the registry's stored set, or null when nothing is bound to exactly this class.
     * Registry edits copies and swaps them in, so later bind or unbind calls do not alter a set
     * already returned.
     */
    public <H> Collection<H> getHandlers(Class type) {
        return registry.getHandlers(type);
    }

    /**
     * Each handler receives this context. The event itself is returned, so callers can read
     * anything the handlers stored on it.
     */
    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        int i = Request.RequestException.stopFlag;
        Collection handlers = getHandlers(event.getClass());
        if (handlers != null) {
            Iterator iter = handlers.iterator();
            while (iter.hasNext()) {
                H handler = (H)iter.next();
                event.accept(handler, this);
                if (i != 0) break;
            }
        }
        return event;
    }

    /**
     * A handler whose accept returns true ends the search, and the request is returned at once. If
     * no handler accepts, including when none are bound, onNotHandled runs. A RequestException
     * from accept or onNotHandled propagates to the caller.
     */
    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException {
        int j = Request.RequestException.stopFlag;
        Collection handlers = getHandlers(request.getClass());
        if (handlers != null) {
            Iterator iter = handlers.iterator();
            while (iter.hasNext()) {
                H handler = (H)iter.next();
                boolean handled = request.accept(handler, this);
                if (handled) return request;
                if (j != 0) break;
            }
        }
        request.onNotHandled();
        return request;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    /**
     * Returns this so calls can be chained. A null value is stored as a mapping, so getAttribute
     * cannot tell it apart from an absent key.
     */
    public CommonEventContext setAttribute(Object key, Object value) {
        attributes.put(key, value);
        return this;
    }

    /**
     * Iterates the live key set: removing through the iterator removes the attribute, and adding a
     * key during iteration can throw ConcurrentModificationException.
     */
    public Iterator<Object> attributes() {
        return attributes.keySet().iterator();
    }

    public void clearAttributes() {
        attributes.clear();
    }
    
    @Override
    public String toString() {
        return headerText+name+'\''+'}';
    }
    
    private static final String headerText = xorDecode(toMaskedChars(""));
    
    private static char[] toMaskedChars(String source) {
        char[] parsedChars = source.toCharArray();
        parsedChars = parsedChars.length == 1 ? new char[]{parsedChars[0] ^= '\u006b'} : parsedChars;
        return parsedChars;
    }
    
    private static String xorDecode(char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int idx = 0, th = decodedChars.length; idx < th; idx++) decodedChars[idx] ^= idx % 5 == 0 ? 'p' : idx % 5 == 1 ? 'o' : idx % 5 == 2 ? '>' : idx % 5 == 3 ? 'x' : 'k';
        return new String(decodedChars).intern();
    }
}
