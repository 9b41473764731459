/*
 * Holds the protocol version carried by an SFTP init message. Its id is always 0 instead of one
 * drawn from the session's message counter. The name and parameter text come from a label table
 * built once when the class loads. The parameter text joins those labels with the id and the
 * version.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

import java.util.List;

public class SshFxpInit extends SshFxp {

    private final int version;

    public SshFxpInit(ConnectionContext session, int version) {
        super(session, 0L);

        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Filled during class initialization, so every instance shares these same strings, and the
     * index order matters to getName and getParametersString.
     */
    private static final String[] labels = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // Label 1 goes before the id and label 2 before the version, so reordering the table
        // changes this output.
        return labels[1] + id + labels[2] + version;
    }

    protected List getHandlers() {
        return null;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }
        return chars;
    }

    private static String decode(char[] s) {
        for (int i = 0, length = s.length; length > i; i++) {
            s[i] ^= getKey(i % 5);
        }
        return new String(s).intern();
    }

    private static int getKey(int seed) {
        switch (seed) {
            case 0: {
                return '\u001e';
            }
            case 1: {
                return '&';
            }
            case 2: {
                return 'e';
            }
            case 3: {
                return '\t';
            }
            default: {
                return '}';
            }
        }
    }
}
