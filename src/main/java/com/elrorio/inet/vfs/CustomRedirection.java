package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Used to declare a method of a custom login redirection. Only the path, query
 * and fragment of the given URI are kept.
 */

public class CustomRedirection implements LoginRedirection<CustomRedirection.Handler> {

    private final String url;
    private static final String[] literals;

    static {
        String s0 = "";
        final char[] chars0 = s0.toCharArray();
        if (chars0.length == 1) chars0[0] ^= 122;
        int len0 = chars0.length;
        for (int i0 = 0; len0 > i0; i0++) {
            switch (i0 % 5) {
                case 0:
                    chars0[i0] ^= 118;
                    break;
                case 1:
                    chars0[i0] ^= 7;
                    break;
                case 2:
                    chars0[i0] ^= 116;
                    break;
                case 3:
                    chars0[i0] ^= 91;
                    break;
                default:
                    chars0[i0] ^= 122;
            }
        }
        s0 = new String(chars0).intern();
        String s1 = "";
        final char[] chars1 = s1.toCharArray();
        if (chars1.length == 1) chars1[0] ^= 122;
        int len1 = chars1.length;
        for (int i1 = 0; len1 > i1; i1++) {
            switch (i1 % 5) {
                case 0:
                    chars1[i1] ^= 118;
                    break;
                case 1:
                    chars1[i1] ^= 7;
                    break;
                case 2:
                    chars1[i1] ^= 116;
                    break;
                case 3:
                    chars1[i1] ^= 91;
                    break;
                default:
                    chars1[i1] ^= 122;
            }
        }
        s1 = new String(chars1).intern();
        literals = new String[]{s0, s1};
    }

    /**
     * Creates a new {@code CustomRedirection}.
     * @param url a URL to be redirected to.
     */
    public CustomRedirection(String url) {
        String u;
        try {
            URI uri = new URI(url);
            if (uri.getScheme() != null || uri.getAuthority() != null) {
                uri = new URI(null, null, uri.getPath(), uri.getQuery(), uri.getFragment());
            }
            u = uri.toASCIIString();
        } catch (URISyntaxException e) {
            u = "";
        }
        this.url = u;
    }

    private String encode(String s) {
        try {
            return URLEncoder.encode(s, literals[0]);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Returns a target URL of redirection.
     * @return redirection URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Dispatches redirection to a given handler.
     * @param handler a redirection handler.
     * @return result of a redirection handling.
     */
    public String accept(Handler handler) {
        return handler.handle(this);
    }

    /**
     * Returns a string representation of {@code CustomRedirection}.
     * @return a string representation of {@code CustomRedirection}.
     */
    @Override
    public String toString() {
        return literals[1] + url + '\'' + '}';
    }

    /**
     * Used to handle a method of login redirection.
     */
    @SuppressObfuscation
    public interface Handler extends LoginRedirection.HandlerBase {

        /**
         * Handles this {@code CustomRedirection}.
         * @param redirection custom redirection handled.
         * @return the result of the handling.
         */
        String handle(CustomRedirection redirection);

    }
}
