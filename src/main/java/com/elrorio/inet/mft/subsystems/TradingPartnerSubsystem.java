/*
 * Manages trading partner transfer services described by trading partner service descriptors and
 * answers three request types: add a partner, remove a partner, and test a partner connection. Add
 * and remove change the named service, rebuild its descriptor from the partner list, and pass it
 * to updateDescriptor and then saveDescriptor. The test builds a transfer from the first
 * registered service, then connects and disconnects it. attach registers for the three request
 * classes after the base attach, and detach removes them before the base detach.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.inet.mft.NamedValueRequest3;
import com.elrorio.inet.mft.NamedValueRequestHandler2;
import com.elrorio.inet.mft.TradingPartnerRequest;
import com.elrorio.inet.mft.TradingPartnerRequest2;
import com.elrorio.inet.mft.TradingPartnerRequestHandler;
import com.elrorio.inet.mft.TradingPartnerRequestHandler2;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class TradingPartnerSubsystem extends DomainServiceManager implements TradingPartnerRequestHandler, NamedValueRequestHandler2, TradingPartnerRequestHandler2 {

    public static int count;

    /**
     * Service name passed to the base class, built at class load by the XOR helpers.
     */
    private static final String serviceName = decodeXorChars(toXorChars(""));

    public TradingPartnerSubsystem(String name, SubsystemContext context) {
        super(serviceName, name, context);
    }

    /**
     * Synchronized with the removal handler, so the change, rebuild and save steps of one request
     * do not interleave. A wrong service type at the name, or any other failure, is wrapped in a
     * RequestException for the request.
     */
    public synchronized void process(TradingPartnerRequest request, EventContext context) throws Request.RequestException {
        int count = TradingPartnerSubsystem.count;
        try {
            String name = request.getName();
            TradingPartnerTransferService service = (TradingPartnerTransferService) getService(name);
            service.addPartner(request.getTradingPartner());
            // The descriptor is rebuilt from the full partner list rather than patched, then
            // updated before it is saved.
            TradingPartnerServiceDescriptor descriptor = new TradingPartnerServiceDescriptor(service.getPartners());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
        // advances the shared counter while the event flag is set
        if (AbstractEvent.flag) {
            count++;
            TradingPartnerSubsystem.count = count;
        }
    }

    public synchronized void handle(NamedValueRequest3 request, EventContext context) throws Request.RequestException {
        int count = TradingPartnerSubsystem.count;
        try {
            String name = request.getName();
            TradingPartnerTransferService service = (TradingPartnerTransferService) getService(name);
            // The request's value identifies the partner to remove.
            service.removePartner(request.getValue());
            TradingPartnerServiceDescriptor descriptor = new TradingPartnerServiceDescriptor(service.getPartners());
            updateDescriptor(name, descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
        // toggles the shared event flag once the counter is non-zero
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Not synchronized. It uses whichever service the services map yields first, so with several
     * services the choice follows map iteration order. With no service, next throws
     * NoSuchElementException, which is wrapped like any other failure. Each map value is a pair
     * whose second element is the service.
     */
    public void visitTradingPartnerRequest(TradingPartnerRequest2 request, EventContext context) throws Request.RequestException {
        try {
            Pair pair = (Pair) services.values().iterator().next();
            TradingPartnerTransferService service = (TradingPartnerTransferService) pair.second;
            FileTransfer transfer = service.createTransfer(request.getTradingPartner());
            // Disconnects right after connecting, so the request only checks that the partner can
            // be reached with its settings. If connect throws, disconnect is skipped and the
            // failure is reported.
            transfer.connect();
            transfer.disconnect();
        } catch (Exception ex) {
            throw new Request.RequestException(request, ex);
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // An exact class match, so subclasses of the descriptor type are not accepted.
        return TradingPartnerServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new TradingPartnerServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        TradingPartnerServiceDescriptor d = (TradingPartnerServiceDescriptor) descriptor;
        // Each service starts with the descriptor's partner list.
        return new TradingPartnerTransferService(d.getPartners());
    }

    @Override
    protected void attach() {
        super.attach();
        // These registrations follow the base attach, and detach undoes them in reverse order
        // before calling the base detach.
        context.attach(this, TradingPartnerRequest.class);
        context.attach(this, NamedValueRequest3.class);
        context.attach(this, TradingPartnerRequest2.class);
    }

    @Override
    protected void detach() {
        context.detach(this, TradingPartnerRequest.class);
        context.detach(this, NamedValueRequest3.class);
        context.detach(this, TradingPartnerRequest2.class);
        super.detach();
    }

    /**
     * Flips the character only for one-character input.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
