package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpUnknown extends SshFxp {

    private final int type;
    private final byte[] data;

    public SshFxpUnknown(ConnectionContext session, long id, int type, byte[] data, int offset, int length) {
        super(session, id);

        this.type = type;
        this.data = new byte[length];

        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    private static final String[] labels = {
            decode(toChars("")),
            decode(toChars("")),};

    @Override
    public String getName() {
        return Integer.toString(type);
    }

    @Override
    public String getParametersString() {
        return labels[1] + id + labels[0]
                + HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 15;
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
                return '\u001c';
            }
            case 1: {
                return 'd';
            }
            case 2: {
                return 'S';
            }
            case 3: {
                return 'c';
            }
            default: {
                return '\u000f';
            }
        }
    }

    public interface Handler extends EventHandler {
        void handle(SshFxpUnknown message);
    }
}
