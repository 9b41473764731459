/*
 * Creates RemoteLogService instances from SyslogServiceDescriptor objects and answers
 * ServiceRestartRequest by trying one out. Each service gets the descriptor's host, port, facility
 * and process name, a new W3C record format and its own single-thread daemon executor. attach adds
 * the restart registration after the superclass's own, and detach removes it first.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.ExchangeHandler;
import com.elrorio.inet.mft.ServiceRestartRequest;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.concurrent.Executors;

public class SyslogSubsystem extends DomainServiceManager implements ExchangeHandler {
    /**
     * Index 1 is the first superclass constructor argument and index 0 names each service's
     * executor thread.
     */
    private static final String[] encodedStrings;
    static {
        encodedStrings = new String[] {
                decode(toChars("")),
                decode(toChars(""))
        };
    }


    public SyslogSubsystem(String name, SubsystemContext context) {
        super(encodedStrings[1], name, context);
    }


    /**
     * An unsupported descriptor returns false. A supported one gets a service built with a new
     * empty-named context, which is started and sent a debug message. Any exception is wrapped in
     * a RequestException. The service is never registered and is disposed in finally whether the
     * check passes or fails.
     */
    public boolean process(ServiceRestartRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getServiceDescriptor();
        if (!supports(descriptor)) return false;

        RemoteLogService service = null;
        try {
            service = (RemoteLogService) createService(descriptor, new CommonEventContext(""));
            service.start(new CommonEventContext(""));
            service.sendDebug();
            return true;
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        } finally {
            if (service != null) service.dispose();
        }
    }

    /**
     * Exact class match, so descriptor subclasses are not supported.
     */
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return SyslogServiceDescriptor.class == serviceDescriptor.getClass();
    }
    
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    /**
     * The facility code is turned into a SyslogFacility by fromCode. Each call starts a new
     * executor, so every service owns its own sending thread.
     */
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) {
        SyslogServiceDescriptor serviceDescriptor = (SyslogServiceDescriptor) descriptor;
        return new RemoteLogService(serviceDescriptor.getHost(), serviceDescriptor.getPort(),
                    SyslogFacility.fromCode(serviceDescriptor.getFacilityCode()), serviceDescriptor.getProcessName(),
                    new W3CRecordFormat(), Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(encodedStrings[0])));
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach(this, ServiceRestartRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ServiceRestartRequest.class);
        super.detach();
    }
    /**
     * A one-character input is XORed with 0x07 before decode runs.
     */
    private static char[] toChars(String mainIn) {
        char[] data = mainIn.toCharArray();
        if (data.length == 1) {
            int index = 0;
            data[index] = (char) (data[index]^0x07);
        }
        return data;
    }

    /**
     * XORs in place with the keys 0x5f, 0x6a, 0x1d, 0x20, 0x07 chosen by index modulo 5, then
     * interns the result.
     */
    private static String decode(char[] data) {
        int len = data.length;
        for (int i = 0; i<len;++i) {
            switch (i%5) {
                case 0:
                    data[i] ^= 0x5f;
                    break;
                case 1:
                    data[i] ^= 0x6a;
                    break;
                case 2:
                    data[i] ^= 0x1d;
                    break;
                case 3:
                    data[i] ^= 0x20;
                    break;
                default:
                    data[i] ^= 0x07;
            }
        }
        return new String(data).intern();
    }
}
