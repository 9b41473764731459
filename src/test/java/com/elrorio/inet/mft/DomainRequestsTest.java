package com.elrorio.inet.mft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The domain requests the server management posts, as the domain service and the service managers
 * take them: a lookup answers with the domain, a start and a deletion reach every handler, a
 * handler leaves the forms it does not serve unhandled.
 */
public class DomainRequestsTest {

    private final EventContext server = new CommonEventContext("server");
    private final Domain domain = new Domain(server, "domain", "description");
    private final List<String> calls = new ArrayList<>();

    private class DomainService implements DomainRequestHandler, DomainStartRequestHandler, DomainDeleteRequestHandler {
        public void handleDomainRequest(DomainRequest2 request, EventContext context) {
            // A lookup for any other name leaves the request without a domain.
            if (request.getName().equals(domain.getName())) request.setDomain(domain);
        }

        public void handleDomainStartRequest(DomainRequest request, EventContext context) {
            request.getDomain();
            domain.start();
            calls.add("start domain");
        }

        public void onDeleteDomain(NameRequest2 request, EventContext context) {
            calls.add("delete " + request.getName());
        }
    }

    private class ServiceManager implements DomainStartRequestHandler, RemoveServiceRequestHandler {
        public void handleDomainStartRequest(DomainRequest request, EventContext context) {
            calls.add("start services");
        }

        public void handleRemove(NameRequest2 request, EventContext context) {
            calls.add("remove service of " + request.getName());
        }
    }

    @Test
    public void requestsReachTheirHandlers() throws Exception {
        DomainService service = new DomainService();
        ServiceManager manager = new ServiceManager();
        // The expected call list puts the service before the manager for each request form,
        // matching the order they are attached here.
        server.attach(service, DomainRequest2.class);
        server.attach(service, DomainRequest.class);
        server.attach(manager, DomainRequest.class);
        server.attach(service, NameRequest2.class);
        server.attach(manager, NameRequest2.class);

        // post returns the request itself, so the answer is read from it.
        assertSame(domain, server.post(new DomainRequest2("domain")).getDomain());

        server.post(new DomainRequest(domain));
        assertTrue(domain.isRunning());
        domain.pause();
        assertTrue(domain.isPaused());

        // One NameRequest2 reaches both onDeleteDomain and handleRemove.
        server.post(new NameRequest2("domain"));
        assertEquals(List.of("start domain", "start services", "delete domain", "remove service of domain"), calls);
    }

    @Test
    public void unservedFormIsLeftUnhandled() {
        // ServiceManager implements no handler for DomainRequest4, so the post throws
        // RequestException, and the domain never starts.
        server.attach(new ServiceManager(), DomainRequest4.class);
        try {
            server.post(new DomainRequest4(domain));
            fail("a quota request was taken by a handler that does not serve it");
        } catch (Request.RequestException expected) {
        }
        assertFalse(domain.isRunning());
    }
}
