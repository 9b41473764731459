/*
 * Builds and parses servlet request paths that carry a theme name and a value. Paths are formatted
 * from two string-constant patterns. Parsing URL-decodes the request URI, splits it, and takes the
 * second and third parts as name and value. parseRequest falls back to the originating URI of a
 * forwarded request when the current one does not parse. matchesTheme rebuilds the expected path
 * from the parsed name and compares it with the request URI.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class ThemeRequestParser {

    public static String formatPath(String theme, String path) {
        // pathFormat receives the theme first and the path second.
        return String.format(pathFormat, theme, path);
    }

    public static String formatThemePath(String url, String theme) {
        // The url goes into pathFormat's first slot and the theme into its second. That result
        // then fills themeFormat's first slot, with pathSuffix as the second.
        return String.format(themeFormat, formatPath(url, theme), pathSuffix);
    }

    public static String formatThemePath(String url, WebTheme theme) {
        return String.format(themeFormat, formatPath(url, theme.getName()), pathSuffix);
    }

    public String encodeThemePath(String url, WebTheme theme) {
        // Unlike formatThemePath, each part is URL-encoded before formatting, and neither
        // themeFormat nor the suffix is applied.
        return formatPath(encodeUrl(url), encodeUrl(theme.getName()));
    }

    public boolean matchesTheme(WebTheme theme, HttpServletRequest request) {
        // Returns false when the theme is null or the request does not parse. Otherwise, the path
        // rebuilt from the parsed name and the theme's name must equal the request URI exactly.
        String requestPath = new UrlPathHelper(request).getRequestUri();
        String themePath = getThemeName(request);
        return theme != null
            && themePath != null
            && formatThemePath(themePath, theme.getName()).equals(requestPath);
    }

    public String getThemeName(HttpServletRequest request) {
        Pair<String, String> result = parseRequest(request);
        return result != null ? result.first : null;
    }

    public String getThemeValue(HttpServletRequest request) {
        Pair<String, String> result = parseRequest(request);
        return result != null ? result.second : null;
    }

    private Pair<String, String> parseRequest(HttpServletRequest request) {
        // The current URI is tried first; the originating URI is consulted only for a forward
        // whose current URI does not parse.
        UrlPathHelper helper = new UrlPathHelper(request);
        Pair<String, String> parts = parsePath(helper.getRequestUri());
        if (parts == null && WebTools.isForwardRequest(request)) {
            parts = parsePath(helper.getOriginatingRequestUri());
        }
        return parts;
    }

    private Pair<String, String> parsePath(String path) {
        // Returns null with fewer than three parts. Part 0 is ignored and parts past index 2 are
        // dropped, so [p0, p1, p2, p3] gives (p1, p2).
        String theme = decodeUrl(path);
        String[] parts = StringTools.split(theme, "", false);
        if (parts.length >= 3) {
            String name = parts[1];
            String value = parts[2];
            return new Pair<>(name, value);
        }
        return null;
    }

    private String encodeUrl(String url) {
        // The checked UnsupportedEncodingException is rethrown unchecked, so callers need no
        // throws clause.
        try {
            return URLEncoder.encode(url, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Restores the characters of an encoded string constant.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is first XORed with 0x38.
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Index 4 takes the default branch, giving key 56.
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Both formats are set in the static block below, after pathSuffix and charset, which are set
     * at declaration. This order works because decode reads no static fields.
     */
    private static final String pathFormat;
    private static final String themeFormat;
    private static final String pathSuffix = decode(toXorChars(""));
    private static final String charset = decode(toXorChars(""));

    static {
        themeFormat = decode(toXorChars(""));
        pathFormat = decode(toXorChars(""));
    }

    public static boolean tamperFlag;
}
