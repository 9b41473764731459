package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SshFxpVersion extends SshFxp {

    private final int version;
    private final Map extensions;

    public SshFxpVersion(ConnectionContext session, int version, Map extensions) {
        super(session, 0L);

        this.version = version;
        this.extensions = new HashMap(extensions);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        return extensions;
    }

    private static final String[] labels = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        StringBuffer buffer = new StringBuffer(labels[2]).append(id);

        buffer.append(labels[1]).append(version);

        buffer.append(labels[4]);
        int count = 0;
        Iterator iterator = extensions.entrySet().iterator();
        while (iterator.hasNext()) {
            if (count++ > 0) {
                buffer.append(labels[3]);
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            buffer.append(entry.getKey()).append("").append(entry.getValue());
        }

        buffer.append("");
        return buffer.toString();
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
            chars[0] ^= 24;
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
                return 'd';
            }
            case 1: {
                return '\u0001';
            }
            case 2: {
                return '[';
            }
            case 3: {
                return 'l';
            }
            default: {
                return '\u0018';
            }
        }
    }
}
