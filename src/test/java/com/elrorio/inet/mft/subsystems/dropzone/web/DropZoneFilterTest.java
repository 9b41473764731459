package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneLookupRequestHandler;
import com.elrorio.inet.mft.DropZoneRequest2;
import com.elrorio.inet.mft.subsystems.dropzone.DefaultDropZone;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneService;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.event.CommonEventContext;
import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A drop zone's logo. The domain's drop zone service keys each zone by a digest of its name taken in an
 * empty hidden character set, so it keeps no zone and the filter's lookup finds none. Past that stop, with
 * the lookup answered as DropZoneSubsystem answers it (domain, account, zone, URL branding; the zone's id
 * is a parameter of an empty hidden name): an unbranded zone's request goes on to its page; for a branded
 * zone, whose theme's logo the filter serves, the filter reads the request's URI under an empty hidden
 * attribute name, the one it bound the zone under, so it stops there with a ClassCastException (500).
 */
public class DropZoneFilterTest {

    @Test
    public void theServiceKeepsNoZoneForItsKeysCharset() {
        try {
            // Any RuntimeException from the constructor passes.
            new DropZoneService("d1", new DropZoneDescriptor("z1", "alice", "/in", true, false, "blue", "alice"));
            fail("the zone's key is a digest taken in an empty hidden character set");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * The timeout covers the server's start and both requests, so a hung request fails the test
     * instead of blocking it.
     */
    @Test(timeout = 20000)
    public void aBrandedZonesLogoStopsAtTheHiddenAttributeName() throws Exception {
        final CommonEventContext server = new CommonEventContext("server");
        // This handler answers the lookup in place of the drop zone service. Title "branded" gets
        // branding "blue", and any other title gets none.
        server.attach((DropZoneLookupRequestHandler) (request, context) -> {
            String branding = request.getTitle().equals("branded") ? "blue" : null;
            request.setTarget("d1", "alice", new DefaultDropZone(server, "alice", "/in", true, false, branding), branding);
        }, DropZoneRequest2.class);
        Server jetty = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, read back with getLocalPort after start.
        connector.setPort(0);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // The attribute is set before start, so it is there when the filter handles requests.
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(server));
        context.addFilter(new FilterHolder(new DropZoneFilter()), "/dropzone/*", EnumSet.of(DispatcherType.REQUEST));
        // This servlet stands in for the zone page. A 204 shows that the filter let the request
        // through.
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        }), "/dropzone/*");
        jetty.setHandler(context);
        jetty.start();
        try {
            // "plain" gets no branding, so the request reaches the servlet's 204. "branded" must
            // end in a 500 from the filter.
            assertEquals(204, get(connector.getLocalPort(), "/dropzone/logo?=plain"));
            assertEquals(500, get(connector.getLocalPort(), "/dropzone/logo?=branded"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            jetty.stop();
        }
    }

    private static int get(int port, String path) throws Exception {
        // getResponseCode returns error statuses such as 500 instead of throwing.
        return ((HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection()).getResponseCode();
    }
}
