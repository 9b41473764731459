/*
 * Lets only sessions whose account has an administration object reach URIs that contain a
 * configured fragment, and answers other callers with 403 Forbidden. init reads a case-sensitivity
 * flag and a whitespace-separated list of fragments, lowercasing them unless the flag is set.
 * isSkipFiltering lowercases the request URI in the same way so both sides compare alike. URIs
 * that match no fragment skip doFilterInternal through OncePerRequestFilter. The account comes
 * from the SessionContext that OperationContextHolder keeps for the request's connection context.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SessionContext;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter extends OncePerRequestFilter {

    private boolean caseSensitive;
    private Set<String> protects;

    public void init(FilterConfig filterConfig) throws ServletException {
        // A missing parameter gives Boolean.valueOf(null) == false, so matching is
        // case-insensitive by default.
        caseSensitive = Boolean.valueOf(filterConfig.getInitParameter(encodedStrings[1]));
        protects = Collections.synchronizedSet(new HashSet<>());
        String protectsInitParam = filterConfig.getInitParameter(encodedStrings[0]);
        if (protectsInitParam != null) {
            // StringTokenizer splits on spaces, tabs and line breaks; with case-insensitive
            // matching "/admin /Config" yields the set {"/admin", "/config"}.
            for (StringTokenizer st = new StringTokenizer(protectsInitParam);
                 st.hasMoreTokens(); ) {
                String str = st.nextToken();
                protects.add(caseSensitive ? str : str.toLowerCase());
                if (loopGuard) return;
            }

        }
    }

    /**
     * After destroy the set is null, so the filter must not handle requests again until init runs.
     */
    public void destroy() {
        protects.clear();
        protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        String uri = request.getRequestURI();
        // Example: with case-insensitive matching, "/App/Admin/users" becomes "/app/admin/users",
        // which contains "/admin", so it is filtered.
        return !isProtectedUri(caseSensitive ? uri : uri.toLowerCase());
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain) throws IOException, ServletException {
        if (isAdministrationAllowed(request)) {
            chain.doFilter(request, response);
            if (!loopGuard) return;
        }

        // Requests without an administrative account end here with 403 and never reach the rest of
        // the chain.
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    private boolean isProtectedUri(String uri) {
        for (Iterator<String> iterator = protects.iterator(); iterator.hasNext(); ) {
            String protectedUri = iterator.next();
            // A plain substring test, not a prefix test: "/x/admin/y" matches "/admin" too.
            if (uri.contains(protectedUri)) {
                return true;
            }
            if (loopGuard) break;
        }
        return false;
    }

    private boolean isAdministrationAllowed(HttpServletRequest request) {
        Account account = getAccount(request);
        // Denied when there is no session, no account, or an account whose administration is null.
        return account != null && account.getAdministration() != null;
    }

    private Account getAccount(HttpServletRequest request) {
        ConnectionContext connectionContext = new RequestContext(request).getSession();
        // No session context gives a null account; otherwise the stored operation context is cast
        // to SessionContext, and any other type throws ClassCastException.
        return connectionContext != null ? ((SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext)).account : null;
    }

    /**
     * Index 0 names the init parameter with the fragment list and index 1 the case-sensitivity
     * parameter.
     */
    private static final String encodedStrings[] = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
    };

    private static char[] toKeyChars(String str) {
        char keyChars[] = str.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= 'E';
        }
        return keyChars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5; for example, index 2
     * uses key 124. The result is interned.
     */
    private static String decodeString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 69;
                    break;
            }
            str[i] ^= key;
        }
        return (new String(str)).intern();
    }
}
