/*
 * Handles SFTP requests on a shared event context. On construction it binds itself to three event
 * types. A service-select event for an SFTP descriptor gets an editing panel prefilled from it,
 * and a transport event gets the descriptor wrapped as an SftpTransportEndpoint. A
 * component-collection request for transport service descriptors gets an empty SFTP panel. Both
 * panel paths need at least one key pair alias from Registry and report any failure as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class TransportRequestHandler implements ServiceSelectHandler, TransportEventHandler,
    ComponentCollectionHandler {

	private static final String[] strings = {
			decodeChars(toXorChars("")), decodeChars(toXorChars(""))
	};
	private final EventContext eventContext;

	public TransportRequestHandler(EventContext eventContext) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
		// The bindings come last, after eventContext is assigned, because every handler method
		// uses that field.
		this.eventContext.bind(ServiceSelectEvent.class, this);
		this.eventContext.bind(TransportEvent.class, this);
		this.eventContext.bind(ComponentCollectionEvent.class, this);
	}

	public void handle(ServiceSelectEvent event) {		
		ServiceDescriptor service = event.getDescriptor();
		try {
			if (service instanceof SftpServiceDescriptor) {
				String[] aliases = getKeyAliases();
				// With no key aliases the event is left without a component, so no SFTP panel is
				// offered.
				if (aliases.length > 0) {
					event.setComponent(new SftpServicePanel(eventContext, aliases, (SftpServiceDescriptor)service));
				}

			}
		} catch (Throwable e) {
			// Catches every Throwable, Errors included, and reports it through an ErrorEvent
			// instead of passing it back to the dispatcher.
			new ErrorEvent(eventContext, e, true).fire();
		}
	}

	public void onTransportEvent(TransportEvent event) {
		ServiceDescriptor service = event.getDescriptor();
		if (service instanceof SftpServiceDescriptor) {
			// Other descriptor types leave the event's result untouched so another handler can
			// answer it.
			event.setResult(new SftpTransportEndpoint((SftpServiceDescriptor)service));
		}
	}

	public void handle(ComponentCollectionEvent event) {
		Class type = event.getType();
		try {
			// Compares the class exactly, so requests for a subclass or superclass of
			// TransportServiceDescriptor are ignored.
			if (TransportServiceDescriptor.class.equals(type)) {
				String[] aliases = getKeyAliases();
				if (aliases.length > 0) {
					event.addComponent(new SftpServicePanel(eventContext, aliases));
				}				
			}
		} catch (Throwable e) {
			new ErrorEvent(eventContext, e, true).fire();
		}
	}

	/**
	 * Any Exception from the key registry gives an empty array, which makes both panel paths add
	 * nothing.
	 */
	protected String[] getKeyAliases() {
		try {
			return Registry.getKeys().getKeyPairs().getAliases();
		} catch (Exception e) {
			return new String[0];
		}
	}

    /**
     * Copies the string and XORs its character with 77 only when it has exactly one character.
     */
    private static char[] toXorChars(final String s_) {
        final char key[] = s_.toCharArray();
        if (key.length == 1) { key[0] ^= 77; }
        return key;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, changing the array in place,
     * then interns the result.
     */
    private static String decodeChars(final char encoded[]) {
        for (int i = 0, len = encoded.length; i < len; ++i) {
            switch (i % 5) {
            case 0: encoded[i] ^= 116; break;
            case 1: encoded[i] ^= 117; break;
            case 2: encoded[i] ^= 95; break;
            case 3: encoded[i] ^= 80; break;
            default: encoded[i] ^= 77; break;
            }
        }
        return new String(encoded).intern();
    }
}
