package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.Sequence;

public class SftpSessionParameters {

    private static final String messageChannelKey = decode(toChars(""));

    public static MessageChannel getMessageChannel(ConnectionContext session) {
        return readAttribute(messageChannelKey, session);
    }

    public static void setMessageChannel(MessageChannel messageChannel, ConnectionContext session) {
        session.setAttribute(messageChannelKey, messageChannel);
    }

    private static final String messageIdKey = decode(toChars(""));

    public static long nextMessageId(ConnectionContext session) {
        Sequence sequence = (Sequence) readAttribute(messageIdKey, session);
        if (sequence == null) {
            sequence = new Sequence(1L, Integer.MAX_VALUE);

            session.setAttribute(messageIdKey, sequence);
        }

        return sequence.nextValue();
    }

    private static final String fileHandleKey = decode(toChars(""));
    private static final EndianBits endianBits = new BigEndianBits();

    public static byte[] nextFileHandle(ConnectionContext session, Operation op) {
        Sequence sequence = (Sequence) readAttribute(fileHandleKey, session);
        if (sequence == null) {
            sequence = new Sequence(0L, Long.MAX_VALUE);

            session.setAttribute(fileHandleKey, sequence);
        }

        long value = sequence.nextValue();
        session.setAttribute(value, op);

        return endianBits.putLong(value, new byte[8], 0);
    }

    public static <T extends Operation> T getOperation(byte[] handle, ConnectionContext session) {
        return (T) session.getAttribute(endianBits.getLong(handle, 0));
    }

    private static <T> T readAttribute(String key, ConnectionContext session) {
        return (T) session.getAttribute(key);
    }

    private SftpSessionParameters() {
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 36;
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
                return '6';
            }
            case 1: {
                return '\u000f';
            }
            case 2: {
                return '8';
            }
            case 3: {
                return '^';
            }
            default: {
                return '$';
            }
        }
    }
}
