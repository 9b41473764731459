/*
 * Funnels GET, POST, PUT and DELETE through one final processRequest, which calls the subclass's
 * doService and handles failures in one place. ServletException and IOException are rethrown
 * unchanged. Any other Throwable, errors included, is wrapped in a ServletException. In every
 * failing case the original exception is logged at INFO through the logger given to the
 * constructor. The four HTTP entry points are final, so subclasses supply only doService.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base servlet controller class that unifies this and derived controllers.
 *
 * <li>All error processing performed by this base class.</li>
 * <li>Default errors thrown to the client as {@link javax.servlet.ServletException}.</li>
 * <li>All Exceptions logged via logger injected within constructor.</li>
 */
public abstract class AbstractServlet extends HttpServlet {

    /**
     * Index 0 is the log message and index 1 the message of the wrapping ServletException, both
     * used by processRequest and built once at class load by decodeXor.
     */
    private static final String[] messages = {
            decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
    };
    protected final Logger logger;
    public static boolean switchFlag;

    protected AbstractServlet() {
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    /**
     * Assert.notNull rejects a null logger here, so processRequest can log without a null check;
     * the no-arg constructor passes a logger named after this class.
     */
    protected AbstractServlet(Logger logger) {
        Assert.notNull(logger);

        this.logger = logger;
    }

    protected abstract void doService(HttpServletRequest request, HttpServletResponse response) throws Exception;

    protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        boolean switchFlag = AbstractServlet.switchFlag;
        // Holds whatever was thrown so the finally block logs it once, whether it was rethrown
        // as-is or wrapped.
        Throwable error = null;
        try {
            doService(request, response);
        } catch (ServletException ex) {
            error = ex;
            throw ex;
        } catch (IOException ex) {
            error = ex;
            throw ex;
        } catch (Throwable ex) {
            error = ex;
            // Other checked exceptions and runtime errors cannot pass through the servlet
            // signature, so they are wrapped with the original kept as the cause.
            throw new ServletException(messages[1], ex);
        } finally {
            if (error != null) {
                logger.log(Level.INFO, messages[0], error);
            }
        }
        if (switchFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 42);
        }
        return arr;
    }

    /**
     * XORs each char of the given array in place with a key that cycles every five positions by
     * index, then interns the result; toXorChars alters the first char only when the input is one
     * char long.
     */
    private static String decodeXor(char[] arr) {
        for (int i = 0; (arr.length) > i; ++i) {
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 54 : i % 5 == 1 ? 26 : i % 5 == 2 ? 77 : i % 5 == 3 ? 96 : 42));
        }
        return new String(arr).intern();
    }
}
