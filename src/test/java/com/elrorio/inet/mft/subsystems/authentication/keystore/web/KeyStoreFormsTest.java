package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.event.CommonEventContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * The web key store's private key download is checked by its own rule, which compares the private key hash.
 * Every message key of the rules is an empty hidden string, so a refusal stops at it, inside the rule; the
 * download that passes goes on to its view, which stops at its empty content type. (The handler builds the other
 * forms' views before it checks them, and they stop there.)
 */
public class KeyStoreFormsTest {

    /**
     * These maps back the proxied session and request. They are fresh for each test instance.
     */
    private final Map<String, Object> httpSession = new HashMap<>();
    private final Map<String, String> parameters = new HashMap<>();

    @Test
    public void privateKeyDownloadIsServedOnlyForItsHash() {
        // Only the key's MD5 hash matters to the check, not these bytes.
        byte[] key = {1, 2, 3};
        httpSession.put("", key);   // the key data's session attribute name is an empty hidden string
        // 32 hex characters shaped like an MD5 hash, but not this key's.
        parameters.put("", "0123456789abcdef0123456789abcdef");
        // The refusal must come from inside the rule's validatePrivateKey, not from anywhere
        // before it.
        assertStopsIn("FormValidator", "validatePrivateKey", () -> new KeystoreInfoRequest(webSession(), response()).dispatch());
        // The key's own hash passes the rule, and the run must then reach the view's constructor.
        parameters.put("", new MD5(key).getHash());
        assertStopsIn("PrivateKeyDownloadView", "<init>", () -> new KeystoreInfoRequest(webSession(), response()).dispatch());
    }

    /** A web session whose connection the key store handler has bound its messages to, as the web services do. */
    private RequestContext webSession() {
        // Session attributes live in the map. Methods not answered here return null, or false/0
        // for primitives.
        HttpSession session = proxy(HttpSession.class, (name, args) -> {
            if (name.equals("getAttribute")) return httpSession.get(args[0]);
            if (name.equals("setAttribute")) httpSession.put((String) args[0], args[1]);
            if (name.equals("removeAttribute")) httpSession.remove(args[0]);
            return null;
        });
        HttpServletRequest request = proxy(HttpServletRequest.class,
                (name, args) -> name.equals("getSession") ? session : name.equals("getParameter") ? parameters.get(args[0]) : null);
        ConnectionEventContext connection = new ConnectionEventContext(new CommonEventContext(),
                new WebConnection(request, null, null), false);
        // The handler sees the connection's event first, so its messages are bound to this
        // connection before any request is dispatched.
        new KeyStoreMessageHandler().handle(new ProtocolEvent(new CommonEventContext(), connection));
        // The connection is put in the session only after the handler has seen it.
        httpSession.put(ConnectionContext.class.getName(), connection);
        return new RequestContext(request);
    }

    private static ResponseContext response() {
        return new ResponseContext(proxy(HttpServletResponse.class, (name, args) -> null));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            Object value = answer.apply(method.getName(), args);
            Class<?> returned = method.getReturnType();
            // A null for a primitive return type would throw in the proxy. So unanswered boolean
            // methods return false, and others return a boxed 0.
            return value != null || !returned.isPrimitive() ? value : returned == boolean.class ? (Object) false : (Object) 0;
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * Passes only if the job throws and the exception's own stack holds className.method. The
     * fail() error is not an Exception, so it escapes the catch.
     */
    private static void assertStopsIn(String className, String method, Job job) {
        try {
            job.run();
            fail("went past " + className + "." + method);
        } catch (Exception stop) {
            boolean there = false;
            for (StackTraceElement frame : stop.getStackTrace()) {
                // Matching on "." plus the simple name accepts any package, but not a class whose
                // name merely ends the same.
                there |= frame.getClassName().endsWith("." + className) && frame.getMethodName().equals(method);
            }
            assertTrue("stopped elsewhere: " + stop, there);
        }
    }
}
