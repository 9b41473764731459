/*
 * Keeps per-request and per-session drop-zone state for the web side through static helpers. bind
 * stores a Pair of DropZoneWebContext and DropZone as a request attribute, and the getters read it
 * back and return null when nothing was bound. Form data lives in the HTTP session under a key
 * made by formatting the web context's id into sessionKeyFormat, so each drop zone has its own
 * slot and the data outlives a single request. createToken derives a short hex hash from a name
 * and a token.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.Md5Digest;
import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneWebContext;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Pair;
import com.elrorio.util.StringTools;

import javax.servlet.http.HttpServletRequest;

public class DropZoneRequestState {

    /**
     * Encoding name passed to StringTools.encode for both hash inputs.
     */
    private static final String encodingKey = xorDecode(toXorChars(""));
    /**
     * Format string that receives the web id to build the session attribute name.
     */
    private static final String sessionKeyFormat = xorDecode(toXorChars(""));
    private static final String attributeKey = xorDecode(toXorChars(""));
    /**
     * Number of hex characters kept from the digest.
     */
    private static final int hashLength = 8;

    public static int counter;

    // Hex form of the digest over the transformed name followed by the token, cut to hashLength characters.
    public static String createToken(String name, String token) {
        // Only the name goes through digest.transform and the token bytes are written as they are,
        // so swapping the two arguments gives a different result.
        Md5Digest digest = new Md5Digest();
        digest.write(digest.transform(StringTools.encode(name, encodingKey)));
        digest.write(StringTools.encode(token, encodingKey));
        String hashValue = HexFormat.formatData(digest.drain(), "");
        // For example, a digest whose hex form starts with 0a1b2c3d yields 0a1b2c3d.
        return hashValue.substring(0, hashLength);
    }

    public static DropZone getDropZone(HttpServletRequest request) {
        Pair<DropZoneWebContext, DropZone> pair = getPair(request);
        return pair != null ? pair.second : null;
    }

    /**
     * The pair is a request attribute and lasts only for this request; it must be bound before the
     * form-data methods, which need its web id.
     */
    public static void bind(DropZoneWebContext webState, DropZone dropZone, HttpServletRequest request) {
        setPair(new Pair<DropZoneWebContext, DropZone>(webState, dropZone), request);
    }

    public static DropZoneWebContext getWebState(HttpServletRequest request) {
        Pair<DropZoneWebContext, DropZone> pair = getPair(request);
        return pair != null ? pair.first : null;
    }

    /**
     * These web getters return null when no pair is bound instead of throwing.
     */
    public static String getWebId(HttpServletRequest request) {
        DropZoneWebContext webState = getWebState(request);
        return webState != null ? webState.getId() : null;
    }

    public static String getWebName(HttpServletRequest request) {
        DropZoneWebContext webState = getWebState(request);
        return webState != null ? webState.getName() : null;
    }

    public static String getWebPath(HttpServletRequest request) {
        DropZoneWebContext webState = getWebState(request);
        return webState != null ? webState.getPath() : null;
    }

    public static String getWebUrl(HttpServletRequest request) {
        DropZoneWebContext webState = getWebState(request);
        return webState != null ? webState.getUrl() : null;
    }

    /**
     * Removes the session slot for the current web id; unlike the get and set methods it does not
     * assert that the id is present.
     */
    public static void clearFormData(HttpServletRequest request) {
        String id = DropZoneRequestState.getWebId(request);
        request.getSession().removeAttribute(String.format(sessionKeyFormat, id));
    }

    /**
     * Fails through Assert when no web context is bound; returns null when the session holds
     * nothing for this id.
     */
    public static FormData getFormData(HttpServletRequest request) {
        String id = DropZoneRequestState.getWebId(request);
        Assert.notNull(id);
        return (FormData) request.getSession().getAttribute(String.format(sessionKeyFormat, id));
    }

    /**
     * Uses the same id-based key that getFormData and clearFormData use.
     */
    public static void setFormData(FormData data, HttpServletRequest request) {
        String id = DropZoneRequestState.getWebId(request);
        Assert.notNull(id);
        request.getSession().setAttribute(String.format(sessionKeyFormat, id), data);
    }

    private static void setPair(Pair<DropZoneWebContext, DropZone> pair, HttpServletRequest request) {
        request.setAttribute(attributeKey, pair);
    }

    /**
     * The unchecked cast expects the attribute written by setPair; any other object under
     * attributeKey fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static Pair<DropZoneWebContext, DropZone> getPair(HttpServletRequest request) {
        return (Pair<DropZoneWebContext, DropZone>) request.getAttribute(attributeKey);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private DropZoneRequestState() {
    }

    /**
     * Flips the single character of a one-character string with 0x43 before xorDecode runs; longer
     * strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x43);
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored strings.
    private static String xorDecode(char[] chars) {
        // Index 8 gives 8 % 5 = 3, so that character is XORed with 91.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 34);
                    break;
                case 1:
                    c = (char) (c ^ 63);
                    break;
                case 2:
                    c = (char) (c ^ 32);
                    break;
                case 3:
                    c = (char) (c ^ 91);
                    break;
                case 4:
                    c = (char) (c ^ 67);
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
