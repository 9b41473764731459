/*
 * Connects FTP services to the management GUI by handling three events on one EventContext. A
 * ServiceSelectEvent with an FtpServiceDescriptor receives an editing panel for that descriptor. A
 * TransportEvent receives an FtpServiceRow for ServiceTableModel. A ComponentCollectionEvent
 * asking for TransportServiceDescriptor gains a blank FTP panel. Descriptors of other types are
 * left for other handlers bound to the same context. The panels get key aliases read from Registry
 * each time one is built.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceSelectHandler;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FtpTransportHandler implements ServiceSelectHandler, TransportEventHandler, ComponentCollectionHandler {

    private static final String label = xorToString(toXorChars(""));
    private static final String title = xorToString(toXorChars(""));

    private final EventContext eventContext;

    /**
     * Constructing the handler registers it for all three event types. No separate registration
     * call exists or is needed.
     */
    public FtpTransportHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceSelectEvent.class, this);
        this.eventContext.bind(TransportEvent.class, this);
        this.eventContext.bind(ComponentCollectionEvent.class, this);
    }

    public void handle(ServiceSelectEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // A null or non-FTP descriptor fails instanceof, so the event stays unanswered by this
        // handler.
        if (descriptor instanceof FtpServiceDescriptor) {
            event.setComponent(new FtpServicePanel(eventContext, getKeyAliases(), (FtpServiceDescriptor) descriptor));
        }
    }

    public void onTransportEvent(TransportEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            // ServiceTableModel takes this result as the row for the descriptor.
            event.setResult(new FtpServiceRow((FtpServiceDescriptor) descriptor));
        }
    }

    public void handle(ComponentCollectionEvent event) {
        Class type = event.getType();
        // Only an exact TransportServiceDescriptor request adds a panel, since Class.equals
        // ignores subtypes.
        if (TransportServiceDescriptor.class.equals(type)) {
            event.addComponent(new FtpServicePanel(eventContext, getKeyAliases()));
        }
    }

    /**
     * Any exception while reading aliases from Registry yields an empty array, so panel
     * construction never fails here. It is protected so subclasses can override the source.
     */
    protected String[] getKeyAliases() {
        try {
            return Registry.getKeys().getKeyPairs().getAliases();
        } catch (Exception e) {
            return new String[0];
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value gets an extra XOR with the fifth key value before xorToString
        // runs.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x4a);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        int i = 0;
        int count = chars.length;
        while (i < count) {
            int mask;
            // The key value depends on position modulo 5.
            switch (i % 5) {
                case 0:
                    mask = 0x65;
                    break;
                case 1:
                    mask = 0x3c;
                    break;
                case 2:
                    mask = 0x31;
                    break;
                case 3:
                    mask = 0x05;
                    break;
                default:
                    mask = 0x4a;
                    break;
            }
            chars[i] = (char) ((int) chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
