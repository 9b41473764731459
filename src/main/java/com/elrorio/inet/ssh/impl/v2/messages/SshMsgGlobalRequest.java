/*
 * Base for global requests: it holds the request name as bytes and the want-reply flag, with no
 * channel number, unlike the channel requests. getName is defined here, so subclasses report the
 * same name unless they override it. getParametersString prints id, decoded request name, then the
 * flag.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class SshMsgGlobalRequest extends SshMsg {

    private final byte[] requestName;
    private final boolean wantReply;

    protected SshMsgGlobalRequest(ConnectionContext connectionContext, byte[] requestName, boolean wantReply) {
        super(connectionContext);
        // A null name is rejected; an empty array is accepted.
        Assert.notNull(requestName);
        this.requestName = requestName;
        this.wantReply = wantReply;
    }

    public byte[] getRequestName() {
        return requestName;
    }

    public String getRequestNameString() {
        // Decodes with strings[0] on every call, building a new String.
        return StringTools.decode(requestName, strings[0]);
    }

    public boolean isWantReply() {
        return wantReply;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // Labels are used out of index order: 3, 1, then 2.
        return strings[3] + id + strings[1] + getRequestNameString() + strings[2] + wantReply;
    }

    private static final String[] strings;
    static {
        strings = new String[]{
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare(""))
        };
    }

    private static char[] prepare(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 4 << 2 is 16, the XOR value for a one-char input.
            chars[0] ^= 4 << 2;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] result = chars;
        final char[] table = { 60, 41, 70, 34, 16 };
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with table[i % 5], so char 7 uses table[2].
            result[i] ^= table[i % table.length];
        }
        return new String(result).intern();
    }
}
