/*
 * Stateful HTTP client that sends requests through a replaceable transport, keeps cookies per
 * domain across calls and can follow 302 redirects. execute picks the transport from the URL
 * prefix, attaches stored cookies that match the host, sends, stores the response cookies, then
 * repeats the same cookie steps for each redirect hop. The three request methods and cookiesFor
 * lock on this instance, so transport swaps and cookie table access happen under one monitor.
 * Debug text goes to a settable PrintStream, and the debug flag is also pushed to the transport.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.proxy.HttpsProxyClient;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;

public class HttpClient2 {


    /**
     * Maps a domain string to a Vector of Cookie objects; keys come from cookie domains or request
     * hosts, and cookiesFor compares them lowercased.
     */
    private java.util.Hashtable cookies = new java.util.Hashtable();
    /**
     * Replaced inside execute by the first request whose URL calls for the other kind of client,
     * so a transport passed to the constructor can be dropped.
     */
    private HttpClient transport;

    private boolean followRedirects = true;

    private boolean debug = false;
    /**
     * Defaults to standard output and is written only while debug is on.
     */
    private PrintStream output = System.out;

    public HttpClient2() {
        this.transport = new HttpClient();
    }

    public HttpClient2(HttpClient transport) {
        this.transport = transport;
    }

    /**
     * Same path as get, but the request carries the given user agent and nothing is logged first.
     */
    public MimeEnvelope fetch(String uri, String userAgent) throws WrappedException {
        synchronized (this) {
            return execute(new HttpRequest(uri, userAgent));
        }
    }

    public MimeEnvelope get(String uri) throws WrappedException {
        synchronized (this) {
            log(labels[0] + uri);
            return execute(new HttpRequest(uri));
        }
    }

    public MimeEnvelope execute(HttpRequest request) throws WrappedException {
        synchronized (this) {
            // correct transport when necessary

            String url = request.getUrl();
            // A URL starting, case-insensitively, with the prefix in labels[6] needs an
            // HttpsProxyClient and any other URL a plain HttpClient; a new transport is made only
            // when the current one is of the wrong kind, and it takes the current debug flag.
            if (url.toLowerCase().startsWith(labels[6])) {
                if (!(transport instanceof HttpsProxyClient)) {
                    transport = new HttpsProxyClient();
                    transport.setDebug(debug);
                }
            } else if (transport instanceof HttpsProxyClient) {
                transport = new HttpClient();
                transport.setDebug(debug);
            }
            // set cookies if available

            addCookies(request);
            // Cookies are attached before sending, and the reply's cookies are stored straight
            // after so a redirect below can send them on.
            MimeEnvelope response = transport.send(request);
            try {
                storeCookies(request, response);
            } catch (MimeException e) {
                throw new WrappedException(e.getMessage(), e);
            }
            // Only status 302 is followed; the loop runs until a non-302 reply arrives or
            // redirects are turned off, with no cap on the number of hops.
            while (followRedirects && response.getStatus() == 302) {
                // follow redirect

                String location = response.getHeader(labels[16]).getValue();
                log(labels[12] + location);
                // A location that starts with neither prefix in labels[8] nor labels[15] is
                // rebuilt from the protocol and host of the first request URL, not of the previous
                // hop; the port is added only when it is neither 80 nor 443.
                if (!location.toLowerCase().startsWith(labels[8]) && !location.toLowerCase().startsWith(labels[15])) {
                    try {
                        URLParser parsedURL = new URLParser(url);
                        StringBuffer sb = new StringBuffer();
                        sb.append(parsedURL.getProtocol());
                        sb.append(labels[13]);
                        sb.append(parsedURL.getHost());
                        if (parsedURL.getPort() != 80 && parsedURL.getPort() != 443) {
                            sb.append("" + parsedURL.getPort());
                        }
                        if (location.startsWith("")) {
                            sb.append(location);
                        } else {
                            sb.append(parsedURL.getPath() + "" + location);
                        }
                        location = sb.toString();
                        log(labels[14] + location);
                    } catch (MalformedURLException e) {
                        throw new WrappedException(e.getMessage(), e);
                    }
                }


                log(labels[5] + location);
                // Built from the location alone, so the first request's user agent is not carried
                // over; it is sent through the transport chosen for the first URL, as the loop
                // never re-selects it.
                HttpRequest redirectRequest = new HttpRequest(location);
                addCookies(redirectRequest);
                // Logging failures, including ones from getBody, only print a stack trace and
                // never stop the redirect.
                try {
                    log(labels[4] + response.getBody());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    log(labels[11]);
                    log(new String(redirectRequest.getMessage()));
                    log(labels[10]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                response = transport.send(redirectRequest);
                try {
                    log(labels[7] + response.getBody());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    log(labels[9] + redirectRequest.getUrl());
                    // Cookies are matched against the redirect URL's host, so each hop can add
                    // cookies for its own domain.
                    storeCookies(redirectRequest, response);
                } catch (MimeException e) {
                    throw new WrappedException(e.getMessage(), e);
                }
            }

            return response;
        }
    }

    private void addCookies(HttpRequest request) {
        // Any failure here is printed and swallowed, so the request is still sent with whatever
        // cookies were added before the error.
        try {
            URLParser parsedURL = new URLParser(request.getUrl());
            // Lowercased here because cookiesFor lowercases only the stored keys, not its
            // argument.
            String domain = parsedURL.getHost().toLowerCase();
            java.util.Vector v = cookiesFor(domain);
            for (int i = 0; i < v.size(); i++) {
                Cookie cookie = (Cookie) v.elementAt(i);
                request.addCookie(cookie.getName(), cookie.getValue());
                log(labels[17] + cookie.getName() + "" + cookie.getValue());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void storeCookies(HttpRequest request, MimeEnvelope response) throws MimeException {
        java.util.Enumeration e = response.getCookies();
        while (e.hasMoreElements()) {
            Cookie cookie = (Cookie) e.nextElement();
            log(labels[1] + cookie.getName() + "" + cookie.getValue());
            String domain = cookie.getDomain();
            // A cookie without a domain is filed under the request host as parsed, without
            // lowercasing.
            if (domain == null) {
                try {
                    URLParser parsedURL = new URLParser(request.getUrl());
                    domain = parsedURL.getHost();
                    log(labels[2] + domain);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    String host = new URLParser(request.getUrl()).getHost().toLowerCase();
                    String cookieDomain = domain.toLowerCase();
                    // A cookie whose domain neither equals the request host nor is a dot-suffix of
                    // it is skipped; e.g. domain b.c is kept for host a.b.c but skipped for host
                    // ab.c.
                    if (!host.equals(cookieDomain) && !host.endsWith("." + cookieDomain)) {
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
            }
            // cookiesFor returns a new Vector merged from every matching key, so the list stored
            // back under this domain can also pick up cookies copied from parent-domain keys.
            java.util.Vector v = cookiesFor(domain);
            boolean match = false;
            // Every entry with the same name is replaced, not just the first; with no match the
            // cookie is appended.
            for (int i = 0; i < v.size(); i++) {
                if (((Cookie) v.get(i)).getName().equals(cookie.getName())) {
                    v.set(i, cookie);
                    match = true;
                }
            }
            if (!match) {
                v.add(cookie);
            }

            log(labels[3] + domain + "" + v.size());
            cookies.put(domain, v);
        }
    }

    /**
     * The returned Vector is new but holds the same Cookie objects; a domain matches a key when it
     * equals the lowercased key or ends with a dot plus it, e.g. for a.b.c the keys a.b.c and b.c
     * match while c.c does not.
     */
    public java.util.Vector cookiesFor(String domain) {
        java.util.Vector v = new java.util.Vector();
        // Reentrant: execute already holds this lock when it gets here through addCookies or
        // storeCookies.
        synchronized (this) {
            java.util.Enumeration e = cookies.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String cookiesDomain = key.toLowerCase();
                if (domain.equals(cookiesDomain) || domain.endsWith("." + cookiesDomain)) {
                    java.util.Vector vc = (java.util.Vector) cookies.get(key);
                    for (int i = 0; i < vc.size(); i++) {
                        v.addElement(vc.get(i));
                    }
                }
            }
            return v;
        }
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean b) {
        followRedirects = b;
    }

    private void log(String message) {
        if (debug) {
            output.println(message);
        }
    }

    /**
     * Also forwarded to the current transport; a transport created later by execute copies the
     * flag when it is made.
     */
    public void setDebug(boolean b) {
        debug = b;
        transport.setDebug(b);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setOutput(PrintStream output) {
        this.output = output;
    }

    public PrintStream getOutput() {
        return output;
    }

    /**
     * Log texts built once at class load, each passing through encodeChars and then decodeString.
     */
    private static final String[] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    /**
     * Only a one-character string has its character XORed with a fixed key; other lengths pass
     * through unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x04;
        }
        return ca;
    }

    /**
     * XORs each character in place with a key that cycles every five positions, then interns the
     * result so equal texts share one String.
     */
    private static String decodeString(char[] ca) {
        for (int i = 0, len = ca.length; i < len; i++) {
            ca[i] ^= (i % 5 == 0) ? 0x10 : (i % 5 == 1) ? 'G' : (i % 5 == 2) ? 'H' : (i % 5 == 3) ? 'E' : 0x04;
        }
        return new String(ca).intern();
    }
}
