/*
 * Connects the NTLM settings panel to the management GUI. The constructor logs once and binds this
 * object to ServiceSelectEvent and ComponentCollectionEvent on the given EventContext, and dispose
 * unbinds both. When a service is selected, the handler supplies an edit panel for an
 * NtlmServiceDescriptor. When authentication-service components are collected, it adds a panel
 * built without a descriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmRequestHandler implements Disposable, ServiceSelectHandler, ComponentCollectionHandler {

    /**
     * Kept so that dispose unbinds from the same context the constructor bound to.
     */
    private final EventContext eventContext;

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public NtlmRequestHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Logger logger = Logger.getLogger(strings[1]);
        logger.log(Level.INFO, strings[0]);

        // Binding happens in the constructor, so the handler receives events as soon as it exists
        // and keeps receiving them until dispose is called.
        bindEvents();
    }

    public void dispose() {
        unbindEvents();
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descr = event.getDescriptor();
        // Events for other descriptor types are left untouched.
        if (descr instanceof NtlmServiceDescriptor) {
            NtlmServiceDescriptor realDescr = (NtlmServiceDescriptor) descr;
            NtlmServiceDescriptorPanel panel = new NtlmServiceDescriptorPanel(eventContext, event.getName(), realDescr);
            event.setComponent(panel);
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class type = event.getType();
        // This is an exact class match, so a collection for a subtype or for another descriptor
        // type gets no panel.
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            // This panel gets no descriptor, unlike the one built for ServiceSelectEvent.
            NtlmServiceDescriptorPanel panel = new NtlmServiceDescriptorPanel(eventContext, event.getName());
            event.addComponent(panel);
        }
    }


    private void bindEvents() {
        eventContext.bind(ServiceSelectEvent.class, this);
        eventContext.bind(ComponentCollectionEvent.class, this);
    }

    private void unbindEvents() {
        eventContext.unbind(ServiceSelectEvent.class, this);
        eventContext.unbind(ComponentCollectionEvent.class, this);
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is flipped here; longer ones go straight to the keyed pass.
        if (chars.length == 1) chars[0] ^= 1;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // The key is chosen by index modulo 5 and applied to each char in place.
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
