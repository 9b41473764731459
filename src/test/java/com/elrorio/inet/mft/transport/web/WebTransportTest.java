package com.elrorio.inet.mft.transport.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.DomainHandler;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.inet.mft.transport.web.filter.RedirectionFilter;
import com.elrorio.inet.mft.transport.web.filter.SecurityFilter;
import com.elrorio.inet.mft.transport.web.multipart.UploadProgressListener;
import com.elrorio.inet.mft.transport.web.multipart.impl.CommonsMultipartResolver;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web transport's servlets under Jetty on loopback, registered with the server's event context
 * as the HTTP service's web application registers them. Their jobs stop at empty hidden strings:
 * the WebDAV credentials header's name, every view's content type, the multipart POST method name.
 */
public class WebTransportTest {

    private Server server;
    private SelectChannelConnector connector;
    private volatile Boolean takenAsMultipart;
    private volatile Throwable progressFailure;

    @Before
    public void startJetty() throws Exception {
        server = new Server();
        connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY,
                new WebApplicationContextImpl(new CommonEventContext("server")));
        context.addServlet(new ServletHolder(new FrontController()), "/web/*");
        context.addServlet(new ServletHolder(new WebDavController()), "/dav/*");
        context.addServlet(new ServletHolder(new DomainImageController()), "/images/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                takenAsMultipart = new CommonsMultipartResolver().isMultipart(request);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        }), "/upload");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                try {
                    followUploadProgress(request);
                } catch (Throwable t) {
                    progressFailure = t;
                }
            }
        }), "/progress");
        server.setHandler(context);
        server.start();
    }

    @After
    public void stopJetty() throws Exception {
        server.stop();
    }

    private String exchange(String request) throws Exception {
        return exchange(connector.getLocalPort(), request);
    }

    private static String exchange(int port, String request) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            return answer.toString("ISO-8859-1");
        }
    }

    @Test(timeout = 20000)
    public void webDavRequestIsRefusedForItsHiddenCredentialsHeader() throws Exception {
        String credentials = Base64.getEncoder().encodeToString("alice@domain1:secret".getBytes(StandardCharsets.UTF_8));
        String answer = exchange("PROPFIND /dav/ HTTP/1.0\r\nAuthorization: Basic " + credentials + "\r\nDepth: 1\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 401 "));
    }

    @Test(timeout = 20000)
    public void unhandledPageRequestStopsAtTheLoginViewsHiddenContentType() throws Exception {
        String answer = exchange("GET /web/list HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 500 "));
        // the front controller opened the web session before it turned to the login view
        assertTrue(answer, answer.contains("Set-Cookie: JSESSIONID="));
        try {
            new LoginView();
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("a view was built with an empty content type");
    }

    @Test(timeout = 20000)
    public void brandingImageIsNotServedWithoutAWebLogin() throws Exception {
        String answer = exchange("GET /images/logo.png HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 404 "));
    }

    @Test(timeout = 20000)
    public void multipartUploadIsNotTakenAsMultipartForTheHiddenMethodName() throws Exception {
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
        String answer = exchange("POST /upload HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=b\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body);
        assertTrue(answer, answer.startsWith("HTTP/1.1 204 "));
        assertEquals(Boolean.FALSE, takenAsMultipart);
    }

    @Test(timeout = 20000)
    public void uploadProgressFollowsTheParseThenTheCopy() throws Exception {
        String answer = exchange("GET /progress HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 "));
        if (progressFailure != null) throw new AssertionError(progressFailure);
    }

    /** Sends the request through the filter, on a Jetty of its own, to a servlet that answers 204. */
    private static String exchangeThrough(Filter filter, CommonEventContext application, String request) throws Exception {
        Server filtered = new Server();
        SelectChannelConnector local = new SelectChannelConnector();
        local.setHost("127.0.0.1");
        local.setPort(0);
        filtered.addConnector(local);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setInitParameter("", "/login"); // the login URI, under its hidden parameter name
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(application));
        context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        }), "/*");
        filtered.setHandler(context);
        filtered.start();
        try {
            return exchange(local.getLocalPort(), request);
        } finally {
            filtered.stop();
        }
    }

    @Test(timeout = 20000)
    public void securityFilterLetsOnlyTheLoginPathItselfPassUnauthenticated() throws Exception {
        CommonEventContext application = new CommonEventContext("server");
        String answer = exchangeThrough(new SecurityFilter(), application, "GET /login HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 204 "));
        answer = exchangeThrough(new SecurityFilter(), application, "GET /files/login/report.txt HTTP/1.0\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 302 "));
    }

    @Test(timeout = 20000)
    public void httpsRedirectionStaysOnTheRequestedHost() throws Exception {
        CommonEventContext application = new CommonEventContext("server");
        WebConfiguration configuration = new WebConfiguration();
        configuration.setHttpsEnabled(true);
        configuration.setRedirectHttp(true);
        configuration.setHttpsAddress("");
        application.attach((DomainHandler) (request, context) ->
                request.setValues(configuration, new TaggedProperties[0], new byte[0]), WebConfigurationRequest.class);
        String answer = exchangeThrough(new RedirectionFilter(), application,
                "GET //files.example/report.txt HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
        assertTrue(answer, answer.startsWith("HTTP/1.1 302 "));
        // the scheme and host prefix is made of empty hidden strings, so Jetty completes the location with the
        // request's own; the path stays one path on that host rather than a network-path reference
        assertTrue(answer, answer.contains("\r\nLocation: http://127.0.0.1/files.example/report.txt\r\n"));
    }

    /** The upload's steps as the multipart filter, its progress listener and the upload handler take them. */
    private static void followUploadProgress(HttpServletRequest request) throws Exception {
        RequestContext context = new RequestContext(request);
        UploadProgressToken token = UploadProgressToken.newInstance(context);
        assertTrue(token.isPending() && token.isIndeterminate() && !token.isUploading());

        UploadProgressListener listener = new UploadProgressListener(context);
        listener.update(40, 100, 1);
        listener.update(75, 100, 1);
        token = UploadProgressToken.getToken(context);
        assertTrue(token.isUploading() && !token.isPending());
        assertEquals(75, token.getBytesRead());
        assertEquals(100, token.getBytesTotal());
        assertEquals(75, token.getProgressPercent());

        final boolean[] closed = {false};
        token.setFile("report.txt", 10);
        token.setSource(new ByteArrayInputStream(new byte[10]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        token.setBytesCopied(4);
        listener.update(100, 100, 1);
        assertTrue(token.isCopying() && !token.isUploading());
        assertEquals("report.txt", token.getFilename());
        assertEquals(40, token.getProgressPercent());

        token.setCanceled();
        assertTrue(token.isCancelled() && closed[0]);
        token.setErrorKey("upload.failed");
        token.setComplete();
        assertTrue(token.isError() && !token.isComplete());
        assertEquals("upload.failed", token.getErrorKey());

        UploadProgressToken.removeToken(context);
        assertEquals(null, UploadProgressToken.getToken(context));
    }
}
