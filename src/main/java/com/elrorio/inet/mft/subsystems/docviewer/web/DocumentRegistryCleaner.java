/*
 * Listens for servlet session lifecycle events. When a session is destroyed, it detaches the
 * document Registry stored under a session attribute and clears it, which deletes the local files
 * the Registry tracks. Creation of a session does nothing.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class DocumentRegistryCleaner implements HttpSessionListener {
    /**
     * The Registry is found only if this name equals the one DocumentViewerMessageHandler stores
     * it under.
     */
    private static final String registryAttributeName = decode(toScrambledChars(""));

    public void sessionCreated(HttpSessionEvent event) {
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        HttpSession session = event.getSession();
        Registry registry = (Registry) session.getAttribute(registryAttributeName);
        if (registry != null) {
            // Sessions without a Registry are skipped. The attribute is removed before clearing,
            // so the session no longer refers to a Registry while its files are being deleted.
            session.removeAttribute(registryAttributeName);
            registry.clear();
        }
    }

    /**
     * Only a single-char array is XORed, with 0x34; any other length passes through unchanged.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Undoes the XOR applied to the embedded strings.
    private static String decode(char[] chars) {
        // Positions mod 5 pick keys 24, 30, 28, 34, 52 in turn; for example, position 5 wraps back
        // to 24.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
