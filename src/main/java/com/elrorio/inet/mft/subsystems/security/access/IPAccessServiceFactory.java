package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.IPAccessRulesRequest;
import com.elrorio.inet.mft.IPAccessRulesRequest2;
import com.elrorio.inet.mft.IPAccessRulesRequestHandler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

/**
 * Creates IPAccessService instances from their descriptors and serves requests for reading and updating their rules.
 */
public class IPAccessServiceFactory extends DomainServiceManager implements IPAccessRulesRequestHandler {
    private static final String factoryName = decode(toChars(""));

    public IPAccessServiceFactory(String subsystemName, SubsystemContext context) {
        super(factoryName, subsystemName, context);
    }

    public synchronized void handle(IPAccessRulesRequest2 request, EventContext context) throws Request.RequestException {
        try {
            IPAccessService service = (IPAccessService) getService(request.getName());
            request.setRules(service.getRules());
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void handle(IPAccessRulesRequest request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            IPAccessService service = (IPAccessService) getService(name);
            service.setRules(request.getRules());

            IPAccessServiceDescriptor descriptor = new IPAccessServiceDescriptor(request.getRules());
            updateDescriptor(request.getName(), descriptor);
            saveDescriptor(name, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return IPAccessServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new IPAccessServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        IPAccessServiceDescriptor ipDescriptor = (IPAccessServiceDescriptor) descriptor;
        return new IPAccessService(ipDescriptor.getRules());
    }

    @Override
    protected void actualDispose() {
        updateDescriptors();
        saveAll();
        super.actualDispose();
    }

    @Override
    protected void attach() {
        super.attach();
        context.attach(this, IPAccessRulesRequest2.class);
        context.attach(this, IPAccessRulesRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, IPAccessRulesRequest2.class);
        context.detach(this, IPAccessRulesRequest.class);
        super.detach();
    }

    private void updateDescriptors() {
        boolean debugpro = PasswordComplianceService.debugMode;

        for (Pair<ServiceDescriptor, Service<EventContext>> pair : services.values()) {
            IPAccessService service = (IPAccessService) pair.getSecond();
            pair.setFirst(new IPAccessServiceDescriptor(service.getRules()));
            if (debugpro)
                break;
        }
    }
    private static char[] toChars(String chars) {
        char[] returnable = chars.toCharArray();
        
        if (returnable.length == 1) {
            returnable[0] ^= 21;
        }
        
        return returnable;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int base;
            
            switch (i % 5) {
                case 0: base = 26; break;
                case 1: base = 60; break;
                case 2: base = 81; break;
                case 3: base = 31; break;
                default: base = 21;
            }
            
            chars[i] ^= base;
        }
        
        return new String(chars).intern();
    }
}
