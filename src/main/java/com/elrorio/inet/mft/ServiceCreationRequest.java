/*
 * Asks a FlagRequestHandler to create a Service from a ServiceDescriptor. The request is built
 * with a non-null EventContext and descriptor and dispatched through accept to handleCreate, and
 * the handler stores the new service with setService. Unlike the other requests here, accept
 * passes back whatever handleCreate returns. getService is null until it is set, and a request
 * nobody handles raises RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class ServiceCreationRequest implements Request<FlagRequestHandler> {

    /**
     * Captured at construction and separate from the context passed to accept; the handler can see
     * both, this one via getContext and the dispatch one as a parameter.
     */
    private final EventContext context;
    private final ServiceDescriptor descriptor;
    /**
     * Written by the handler after construction; null until setService runs.
     */
    private Service service;

    public ServiceCreationRequest(EventContext aContext, ServiceDescriptor aDescriptor) {
        Assert.notNull(aContext);
        context = aContext;

        Assert.notNull(aDescriptor);
        descriptor = aDescriptor;
    }

    /**
     * The handler's own boolean decides the result, so the handler, not this class, controls what
     * the dispatcher sees.
     */
    public boolean accept(FlagRequestHandler flagRequestHandler, EventContext eventContext) throws Request.RequestException {
        return flagRequestHandler.handleCreate(this, eventContext);
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public EventContext getContext() {
        return context;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service aService) {
        Assert.notNull(aService);
        service = aService;
    }

    /**
     * Prints labels[2], context, labels[0], descriptor, labels[1] and then service, which shows
     * null if never set.
     */
    public String toString() {
        return labels[2] +
            context +
            labels[0] +
            descriptor +
            labels[1] +
            service +
            '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { 'Z', 'Q', '&', 'p', 'F' };

    /**
     * All three entries are built once at class load; toString needs at least three.
     */
    private static final String[] labels = {
    	decode(decodeChars("")),
    	decode(decodeChars("")),
    	decode(decodeChars(""))
    };

    /**
     * Only a one-character input is pre-XORed with the key's last element.
     */
    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= 'F';
        }
        return charArray;
    }

    /**
     * XORs each char with cipher at index modulo 5, so index 5 reuses cipher[0]; the result is
     * interned.
     */
    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }
}
