/*
 * Builds a request message on top of MimeMessage: it holds the URL, method, ordered parameters,
 * credentials and a table of key/value pairs joined into one header, and turns them into a request
 * line, an encoded parameter body and headers. Every header added through this class has folding
 * switched off before the superclass stores it. The stored url and the requestBody field together
 * drive resolveUrl, whose result feeds both the host header (refreshed by setUrl and
 * indexOfHeader) and the request line built by buildGetUrl. getMessage serializes once to measure
 * the body, adds length-related headers only where they are absent, then serializes again, so
 * parameters and credentials must be in place before it is called. Constant text comes from two
 * string tables filled at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest extends MimeMessage implements Serializable {

    /**
     * CR and LF make up the four-byte separator that getMessage searches for to find where the
     * headers end.
     */
    private static final byte CR = (byte)'\r';
    private static final byte LF = (byte)'\n';
    public static int branchFlag;

    /**
     * Key/value pairs gathered by addCookie and rebuilt into one header on every call;
     * clearHeaders empties only this table, not the headers the superclass already holds.
     */
    private Hashtable extraHeaders;
    /**
     * Ordered NameValuePair list: addParameter allows repeated names, putParameter replaces them;
     * buildGetUrl writes it into the URL and buildPostBody into the body.
     */
    private Vector parameters;

    private String method;
    private String url;
    /**
     * Only stored and returned; the host header and request line take the port parsed from the
     * URL, not this field.
     */
    private int port;

    /**
     * When non-null, resolveUrl may rewrite the URL, the request line carries the full URL string
     * instead of path and query, and getMessage adds the auth header.
     */
    private String requestBody;

    /**
     * Set only through setCredentials and read by updateAuthHeader, which does nothing while
     * username is null.
     */
    private String username;
    private String password;

    /**
     * Appended to the end of every buildGetUrl result; starts as strings[11] and changes only
     * through setBoundary.
     */
    private String boundary;
    /**
     * True selects the table-driven percentEncode; false hands encoding to
     * URLEncoder.encode(String), which uses the platform default charset.
     */
    private boolean urlEncoding;

    public HttpRequest(String url) throws WrappedException {
        // Delegates with strings[1] as the method, the same value the other constructor first
        // assigns as its default.
        this(url, strings[1]);
    }

    public HttpRequest(String url, String method) throws WrappedException {

        // Collections are created before setUrl runs because later calls such as putParameter and
        // addCookie assume they exist.
        extraHeaders = new Hashtable();
        parameters = new Vector();
        this.method = strings[1];
        boundary = strings[11];
        urlEncoding = true;

        // Stored upper-cased so the exact equals comparisons in buildGetUrl, buildPostBody and
        // getMessage match lower-case input.
        this.method = method.toUpperCase();
        try {
            setUrl(url);
            addReplaceHeader(strings[9], strings[10]);
            // The parse result is discarded; its only effect is to throw MalformedURLException for
            // an unparsable URL, which setUrl itself swallows.
            new URLParser(url);
            updateHostHeader();
        } catch (MalformedURLException e) {
            // Both checked exceptions are rewrapped with the cause kept, so a bad URL or header
            // surfaces to the caller as WrappedException.
            throw new WrappedException(e.getMessage(), e);
        } catch (MimeException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * Stores requestBody and then refreshes the host header, since resolveUrl depends on it; a
     * failed refresh is swallowed and the previous host header stays.
     */
    public void indexOfHeader(String requestBody) {
        synchronized (this) {
            this.requestBody = requestBody;
            try {
                updateHostHeader();
            } catch (Exception ignored) {

            }
        }
    }

    public String getRequestBody() {
        return requestBody;
    }

    /**
     * Return the value of the User-Agent header, or null if the request has none.
     */
    public String getUserAgent() {
        // Looks the header up by literal name; an absent header yields null rather than an
        // exception.
        MimeHeader header = getHeader("User-Agent");
        return header == null ? null : header.getValue();
    }

    /**
     * Changing this does not touch the host header; only setUrl or indexOfHeader refresh that.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }


    /**
     * Only stores the pair under the lock; the header is built later in getMessage, and only when
     * requestBody is non-null.
     */
    public void setCredentials(String username, String password) {
        synchronized (this) {
            this.username = username;
            this.password = password;
        }
    }

    public void addCookie(String key, String value) {
        // Hashtable.put replaces an earlier value for the same key, so each key appears once in
        // the rebuilt header.
        extraHeaders.put(key, value);
        try {
            MimeHeader cookie = new MimeHeader();
            cookie.setName(strings[25]);
            // Hashtable enumeration order is not insertion order, so the order of pairs inside the
            // header value is unspecified.
            Enumeration keys = extraHeaders.keys();
            StringBuffer buf = new StringBuffer();
            while (keys.hasMoreElements()) {
                String k = (String) keys.nextElement();
                String v = (String) extraHeaders.get(k);
                buf.append(k).append("").append(v);
                // The strings[24] separator goes only between pairs, never after the last one.
                if (keys.hasMoreElements()) {
                    buf.append(strings[24]);
                }
            }
            cookie.setValue(buf.toString());
            // Replaces any earlier header of that name, so after addCookie("a","1") and
            // addCookie("b","2") one header carries both pairs.
            addReplaceHeader(cookie);
        } catch (Exception ex) {
            // Failures are printed and swallowed; the pair remains in extraHeaders and is included
            // by the next successful rebuild.
            ex.printStackTrace();
        }
    }

    @Override
    public void addHeader(MimeHeader header) {
        // All four add overrides switch folding off before delegating, so no header added through
        // this class is folded.
        header.setFolding(false);
        super.addHeader(header);
    }

    @Override
    public void addHeader(String name, String value) throws MimeException {
        MimeHeader header = new MimeHeader(name, value);
        header.setFolding(false);
        super.addHeader(header);
    }

    @Override
    public void addReplaceHeader(MimeHeader header) {
        header.setFolding(false);
        super.addReplaceHeader(header);
    }

    @Override
    public void addReplaceHeader(String name, String value) throws MimeException {
        // The String overloads wrap name and value in a MimeHeader first so the same folding rule
        // applies.
        MimeHeader header = new MimeHeader(name, value);
        header.setFolding(false);
        super.addReplaceHeader(header);
    }


    public void addParameter(NameValuePair p) {
        // Appends without checking names, so two entries named "a" are both serialized.
        parameters.add(p);
    }

    public void putParameter(NameValuePair p) {

        boolean found = false;
        // The loop does not stop at the first match: with [a=1, b=2, a=3], putParameter(a=9) gives
        // [a=9, b=2, a=9]; it appends only when no name matched.
        for (int i = 0; i < parameters.size(); i++) {
            if (((NameValuePair) parameters.get(i)).getName().equals(p.getName())) {
                parameters.set(i, p);
                found = true;
            }
        }
        if (!found) {
            addParameter(p);
        }
    }

    public void setParameter(String name, String value) {
        putParameter(new NameValuePair(name, value));
    }

    public void appendParameter(String name, String value) {
        addParameter(new NameValuePair(name, value));
    }

    public void clearParameters() {
        parameters.clear();
    }

    public void clearHeaders() {
        // Empties only the key/value table; the header already built from it stays on the message
        // until the next addCookie replaces it.
        extraHeaders.clear();
    }

    public Enumeration getParameters() {
        // The enumeration walks the live Vector, so parameters added or removed during iteration
        // show up in it.
        return parameters.elements();
    }

    public void setBasicAuth(String username, String password) throws WrappedException {
        synchronized (this) {
            try {
                // Builds "u:p" for username "u" and password "p"; a null argument becomes the text
                // "null" through string concatenation.
                String creds = username + ':' + password;
                Base64 enc = new Base64();
                // The header is set right away under strings[8], unlike updateAuthHeader, which
                // writes strings[12] and only runs inside getMessage.
                addReplaceHeader(new MimeHeader(strings[8], strings[7] + new String(enc.encode(creds.getBytes()))));
            } catch (MimeException e) {
                throw new WrappedException(e.getMessage(), e);
            }
        }
    }

    public void setContentTypeHeader(String contentType) throws WrappedException {
        try {
            // Replaces any existing strings[13] header, which getContentTypeHeader reads back.
            addReplaceHeader(new MimeHeader(strings[13], contentType));
        } catch (MimeException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    public String getContentTypeHeader() {
        // Returns null when no header of that name has been added.
        MimeHeader h = getHeader(strings[13]);
        if (h == null) {
            return null;
        }
        return h.getValue();
    }

    public void setMethod(String method) {
        // A null argument is ignored and the previous method kept.
        if (method != null) {
            synchronized (this) {
                this.method = method.toUpperCase();
            }
        }
    }

    public String getMethod() {
        return method;
    }

    public void setUrl(String url) {
        synchronized (this) {
            try {
                // The parse result is discarded and every failure ignored, so an unparsable URL is
                // still stored below.
                new URLParser(url).getQuery();
            } catch (Exception ignored) {
            }
            this.url = url;
            try {
                // Refresh failures are swallowed, leaving the old host header; only the
                // constructor surfaces URL errors.
                updateHostHeader();
            } catch (Exception ignored) {

            }
        }
    }

    public String getUrl() {
        return url;
    }

    private String resolveUrl() {
        // Without requestBody the stored url is returned unchanged.
        if (getRequestBody() != null) {
            URLParser urlParser = null;
            try {
                urlParser = new URLParser(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // When the protocol equals strings[14] ignoring case, the result is strings[15]
            // followed by the URL string minus its first eight characters; any other protocol
            // returns the stored url.
            if (urlParser.getProtocol().equalsIgnoreCase(strings[14])) {
                return strings[15] + urlParser.getURLString().substring(8);
            } else {
                return url;
            }
        } else {
            return url;
        }

    }

    private void updateHostHeader() throws MalformedURLException, MimeException {
        // Takes host and port from the resolved URL, so setting requestBody can change the host
        // header.
        URLParser urlParser = new URLParser(resolveUrl());
        // Only port 80 leaves the port out of the header value; every other port is appended after
        // the host.
        if (urlParser.getPort() != 80) {
            addReplaceHeader(strings[23], urlParser.getHost() + "" + urlParser.getPort());
        } else {
            addReplaceHeader(strings[23], urlParser.getHost());
        }
    }

    /**
     * Builds the request line according to the method: each branch whose constant matches appends
     * its prefix and target, and strings[4] plus the boundary is appended in every case, even when
     * no branch matched.
     */
    protected String buildGetUrl() throws MalformedURLException {
        StringBuffer urlBuffer = new StringBuffer();
        if (getMethod().equals(strings[1])) {
            String resolvedUrl = resolveUrl();
            StringBuffer url = new StringBuffer(resolvedUrl);
            Enumeration params = parameters.elements();
            if (params.hasMoreElements()) {
                // Chooses the separator that follows the URL by looking at the stored url, not the
                // resolved one, and only when at least one parameter exists.
                if (this.url.indexOf("") == -1) {
                    url.append("");
                } else {
                    url.append("");
                }
            }
            while (params.hasMoreElements()) {
                NameValuePair p = (NameValuePair) params.nextElement();
                // Pairs already marked encoded are copied as-is; the rest go through
                // percentEncode.
                url.append((p.isEncoded() ? p.getName() : percentEncode(p.getName())));
                url.append("");
                // A null value still emits the name and the name/value separator, but no value.
                if (p.getValue() != null) {
                    url.append((p.isEncoded() ? p.getValue() : percentEncode(p.getValue())));
                }
                // The pair separator is written only between pairs.
                if (params.hasMoreElements()) {
                    url.append("");
                }
            }
            // Reparsed so the path/query split includes the parameters just appended.
            URLParser urlParser = new URLParser(url.toString());

            urlBuffer.append(strings[0]);
            // With requestBody set the full URL string follows the prefix; otherwise the path,
            // given a leading separator when it lacks one, plus the query when present.
            if (getRequestBody() != null) {
                urlBuffer.append(urlParser.getURLString());
            } else {
                if (!urlParser.getPath().startsWith("")) {
                    urlBuffer.append("");
                }
                urlBuffer.append(urlParser.getPath());
                String query = urlParser.getQuery();
                if (query != null) {
                    urlBuffer.append("").append(query);
                }
            }

        }

        if (getMethod().equals(strings[2])) {

            // This branch uses the stored url directly, skipping resolveUrl and the parameters;
            // getMessage places the parameters in the body through buildPostBody instead.
            StringBuffer url = new StringBuffer(getUrl());
            URLParser urlParser = new URLParser(url.toString());
            urlBuffer.append(strings[6]);
            if (getRequestBody() != null) {
                urlBuffer.append(urlParser.getURLString());
            } else {
                if (!urlParser.getPath().startsWith("")) {
                    urlBuffer.append("");
                }
                urlBuffer.append(urlParser.getPath());
                String query = urlParser.getQuery();
                if (query != null) {
                    urlBuffer.append("").append(query);
                }
            }

        }
        if (getMethod().equals(strings[5])) {

            // Same steps as the strings[1] branch but with strings[3] as the prefix.
            String resolvedUrl = resolveUrl();
            StringBuffer url = new StringBuffer(resolvedUrl);
            Enumeration params = parameters.elements();
            if (params.hasMoreElements()) {
                if (this.url.indexOf("") == -1) {
                    url.append("");
                } else {
                    url.append("");
                }
            }
            while (params.hasMoreElements()) {
                NameValuePair p = (NameValuePair) params.nextElement();
                url.append((p.isEncoded() ? p.getName() : percentEncode(p.getName())));
                url.append("");
                if (p.getValue() != null) {
                    url.append((p.isEncoded() ? p.getValue() : percentEncode(p.getValue())));
                }
                if (params.hasMoreElements()) {
                    url.append("");
                }
            }
            URLParser urlParser = new URLParser(url.toString());
            urlBuffer.append(strings[3]);
            if (getRequestBody() != null) {
                urlBuffer.append(urlParser.getURLString());
            } else {
                if (!urlParser.getPath().startsWith("")) {
                    urlBuffer.append("");
                }
                urlBuffer.append(urlParser.getPath());
                String query = urlParser.getQuery();
                if (query != null) {
                    urlBuffer.append("").append(query);
                }
            }
        }
        // The boundary is the last thing appended whatever the method, so setBoundary affects
        // every later request line.
        urlBuffer.append(strings[4] + boundary);
        return urlBuffer.toString();
    }

    /**
     * Serializes every parameter into one string; unlike buildGetUrl it percent-encodes names and
     * values even when isEncoded is true, and returns "" for an empty list.
     */
    protected String buildPostBody() throws WrappedException {
        StringBuffer body = new StringBuffer();
        synchronized (this) {
            try {
                Enumeration params = parameters.elements();
                if (params.hasMoreElements()) {
                    // A leading prefix is written only when the method equals strings[1].
                    if (method.equals(strings[1])) {
                        body.append("");
                    }
                    while (params.hasMoreElements()) {
                        NameValuePair p = (NameValuePair) params.nextElement();
                        String pName = p.getName();
                        pName = percentEncode(pName);
                        body.append(pName);

                        String pValue = p.getValue();
                        // A null value skips both the separator and the value, so only the encoded
                        // name appears.
                        if (pValue != null) {
                            body.append("");
                            pValue = percentEncode(pValue);
                            body.append(pValue);
                        }
                        if (params.hasMoreElements()) {
                            body.append("");
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including from percentEncode, is rewrapped with the cause kept.
                throw new WrappedException(e.getMessage(), e);
            }
        }
        return body.toString();
    }

    private void updateAuthHeader() throws MimeException {
        // Does nothing without a username; a null password becomes the text "null" in the
        // credentials.
        if (username != null) {
            String creds = username + "" + password;
            Base64 enc = new Base64();
            addReplaceHeader(strings[12], strings[7] + new String(enc.encode(creds.getBytes())));
        }
    }

    @Override
    public byte[] getMessage() throws MimeException {
        // Only the strings[2] method gets a body and length handling; other methods fall straight
        // to the header choice below.
        if (method.equals(strings[2])) {
            long bodyLength;
            try {
                String body = buildPostBody();
                // An empty parameter list leaves any body already set untouched.
                if (body != null && body.length() > 0) {
                    setBody(body);
                }
                // The first serialization exists only to measure the body; the message returned is
                // produced by the final super.getMessage call.
                ByteBuffer buff = new ByteBuffer(super.getMessage());
                // the body starts after the blank line that ends the headers
                int headerEnd = buff.indexOf(new byte[]{CR, LF, CR, LF}) + 4;
                // Counts every byte after the header separator, e.g. 120 bytes of encoded body
                // give a bodyLength of 120.
                bodyLength = buff.getBuffer(headerEnd).toByteArray().length;
                for (int i = 0; i < parts.size(); i++) {
                    MimeMessage part = (MimeMessage) parts.get(i);
                    if (part.getBodyAsFile() != null) {
                        // Only the first part with a file body counts because of the break: a
                        // 120-byte body, a 1000-byte file and a 10-byte strings[18] give 120 +
                        // 1000 - 10 = 1110.
                        bodyLength = bodyLength + part.getBodyAsFile().length() - strings[18].getBytes().length;
                        break;
                    }
                }
                // Both headers are added only when absent, so values set by the caller win and a
                // length written by an earlier call is not updated.
                if (getHeader(strings[22]) == null) {
                    addReplaceHeader(new MimeHeader(strings[22], strings[17]));
                }
                if (getHeader(strings[21]) == null) {
                    addReplaceHeader(new MimeHeader(strings[21], Long.toString(bodyLength)));
                }
            } catch (WrappedException e) {
                // Converts the body-building failure into MimeException to match the overridden
                // signature.
                throw new MimeException(e.getMessage(), e);
            }
        }
        // requestBody decides both whether the auth header is added and which of strings[19] or
        // strings[20] receives strings[16].
        if (requestBody != null) {
            updateAuthHeader();
            addReplaceHeader(strings[19], strings[16]);
        } else {
            addReplaceHeader(strings[20], strings[16]);
        }

        return super.getMessage();
    }

    public String getBoundary() {
        return boundary;
    }

    public void setBoundary(String boundary) {
        // Takes effect on the next buildGetUrl call; no header is rewritten here.
        this.boundary = boundary;
    }

    /**
     * Indexed by byte value; percentEncode reaches at most index 0xef, and each entry is the text
     * appended for that byte.
     */
    static final String[] percentTable;

    /**
     * Letters, digits and - _ . ! ~ * ' ( ) pass through and a space becomes '+'; any other char
     * is split into its UTF-8 byte values, each replaced by its percentTable entry.
     */
    private String percentEncode(String in) {
        if (!urlEncoding)
            return URLEncoder.encode(in);
        StringBuffer out = new StringBuffer();
        int n = in.length();
        for (int i = 0; i < n; ++i) {
            char c = in.charAt(i);
            if ('A' <= c && c <= 'Z') {
                out.append(c);
                continue;
            }
            if ('a' <= c && c <= 'z') {
                out.append(c);
                continue;
            }
            if ('0' <= c && c <= '9') {
                out.append(c);
                continue;
            }
            if (c == ' ') {
                out.append('+');
                continue;
            }
            if (c == '-' || c == '_' || c == '.' || c == '!'
                    || c == '~' || c == '*' || c == '\'' || c == '('
                    || c == ')') {
                out.append(c);
                continue;
            }
            // Remaining ASCII characters take one table entry indexed by the char itself.
            if (c <= 0x7f) {
                out.append(percentTable[c]);
            } else if (c <= 0x7ff) {
                // Two-byte case: 'é' (0xE9) gives 0xc0 | 3 = 0xC3 and 0x80 | 0x29 = 0xA9, so the
                // entries at 0xC3 and 0xA9 are appended.
                out.append(percentTable[0xc0 | (c >> 6)]);
                out.append(percentTable[0x80 | (c & 0x3f)]);
            } else {
                // Three-byte case: '€' (0x20AC) gives 0xE2, 0x82 and 0xAC as the three table
                // indexes.
                out.append(percentTable[0xe0 | (c >> 12)]);
                out.append(percentTable[0x80 | ((c >> 6) & 0x3f)]);
                out.append(percentTable[0x80 | (c & 0x3f)]);
            }
        }
        return out.toString();
    }

    public boolean isUrlEncoding() {
        return urlEncoding;
    }

    public void setUrlEncoding(boolean urlEncoding) {
        this.urlEncoding = urlEncoding;
    }

    /**
     * Used by index as header names and values, method constants and request-line text; each entry
     * passes through stringToChars and then charsToString when the class is initialized.
     */
    private static final String strings[] = {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };

    static {
        // Runs after the strings initializer because it comes later in the class text; it fills
        // percentTable through the same two helpers.
        percentTable = new String[]{
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
        };
    }

    // first step of decoding the obfuscated string constants
    private static char[] stringToChars(String s) {
        // toCharArray returns a new array, so charsToString can change it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        // Only one-character strings get this extra XOR; combined with the position-0 key of 76 in
        // charsToString, the net XOR for them is 0x24 ^ 76 = 0x68.
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // second step: xor with a repeating five-value key
    private static String charsToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position, e.g. index 7 has 7 % 5 = 2 and uses 98.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal entries in either table share one String instance.
        return new String(chars).intern();
    }

}
