/*
 * Stores per-connection transport state as attributes on a ConnectionContext, all through static
 * methods. The state covers the local and remote KEXINIT bytes, the session id, and two sequence
 * counters. The incoming and outgoing counters are created on first use and advance on every call,
 * and MessageChannel uses them to stamp each message id it reads or writes. The attribute keys are
 * built once at class load by the two private helpers at the end.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.util.Sequence;

public class TransportOptions extends SessionOptions {
    /**
     * Each key is a String passed through the same two helpers, and all accessors read and write
     * context attributes under these keys.
     */
    private static final String INCOMING_SEQUENCE_KEY = decodeString(toXorChars(""));
    private static final String REMOTE_KEXINIT_KEY = decodeString(toXorChars(""));
    private static final String OUTGOING_SEQUENCE_KEY = decodeString(toXorChars(""));
    private static final String LOCAL_KEXINIT_KEY = decodeString(toXorChars(""));
    private static final String SESSION_ID_KEY = decodeString(toXorChars(""));

    public static byte[] getLocalKexinitMessage(ConnectionContext context) {
        return (byte[]) context.getAttribute(LOCAL_KEXINIT_KEY);
    }

    public static void setLocalKexinitMessage(ConnectionContext context, byte[] message) {
        context.setAttribute(LOCAL_KEXINIT_KEY, message);
    }

    public static byte[] getRemoteKexinitMessage(ConnectionContext context) {
        return (byte[]) context.getAttribute(REMOTE_KEXINIT_KEY);
    }

    public static void setRemoteKexinitMessage(ConnectionContext context, byte[] message) {
        context.setAttribute(REMOTE_KEXINIT_KEY, message);
    }

    public static byte[] getSessionId(ConnectionContext context) {
        return (byte[]) context.getAttribute(SESSION_ID_KEY);
    }

    public static void setSessionId(ConnectionContext context, byte[] sessionId) {
        context.setAttribute(SESSION_ID_KEY, sessionId);
    }

    /**
     * The first call stores a new Sequence bounded by 0 and Integer.MAX_VALUE; every call,
     * including the first, consumes one value.
     */
    public static long getIncomingMessageId(ConnectionContext context) {
        Sequence sequence = (Sequence) context.getAttribute(INCOMING_SEQUENCE_KEY);
        if (sequence == null) {
            sequence = new Sequence(0, Integer.MAX_VALUE);
            context.setAttribute(INCOMING_SEQUENCE_KEY, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Kept separate from the incoming counter, so each direction numbers its messages
     * independently.
     */
    public static long getOutgoingMessageId(ConnectionContext context) {
        Sequence sequence = (Sequence) context.getAttribute(OUTGOING_SEQUENCE_KEY);
        if (sequence == null) {
            sequence = new Sequence(0, Integer.MAX_VALUE);
            context.setAttribute(OUTGOING_SEQUENCE_KEY, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Protected so the class can be subclassed but not instantiated directly; its behaviour is all
     * static.
     */
    protected TransportOptions() {
    }

    /**
     * Only a single-character string is altered, by XOR with a fixed value.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x0D);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five constants, chosen by index modulo 5, then
     * interns the result.
     */
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] array = chars;
        for (int i = 0; i < n; ++i) {
            array[i] ^= ((i % 5 == 0) ? '|' : ((i % 5 == 1) ? '\u001e' : ((i % 5 == 2) ? '\u0010' : ((i % 5 == 3) ? 'c' : '\r'))));
        }
        return new String(array).intern();
    }
}
