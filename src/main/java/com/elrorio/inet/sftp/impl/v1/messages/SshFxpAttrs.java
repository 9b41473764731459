/*
 * Message carrying a file's attributes under a request id; the stat handler builds and sends one
 * when the resolved file exists. It holds a single non-null Attrs and offers a name and a
 * parameter string built from the id and the attributes. accept dispatches the message to an
 * SshFxpAttrs.Handler.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SshFxpAttrs extends SshFxp {

    //////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////

    private final Attrs attrs;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    public SshFxpAttrs(ConnectionContext ctx, long id, Attrs attrs) {
        super(ctx, id);

        // The reply must carry attributes; an empty Attrs is the way to send none of them.
        Assert.notNull(attrs);

        this.attrs = attrs;
    }

    //////////////////////////////////////////////////////////////////////
    // public Methods
    //////////////////////////////////////////////////////////////////////

    public Attrs getAttrs() {
        return attrs;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The attributes are rendered through Attrs.toString, so absent values show as null.
        return strings[2] + id + strings[1] + attrs + "";
    }

    //////////////////////////////////////////////////////////////////////
    // protected Methods
    //////////////////////////////////////////////////////////////////////

    @Override
    protected void accept(EventHandler handler) {
        ((SshFxpAttrs.Handler) handler).handle(this);
    }

    //////////////////////////////////////////////////////////////////////
    // private Methods
    //////////////////////////////////////////////////////////////////////

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x32;
        }
        return bytes;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= i % 5 == 0 ? 0x7C : i % 5 == 1 ? 0x6A : i % 5 == 2 ? 0x56 : i % 5 == 3 ? 0x62 : 0x32;
        }
        return new String(bytes).intern();
    }

    /**
     * Constant labels used by getName and getParametersString.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * accept casts the handler it receives to this interface, so any handler passed to it must
     * implement it or a ClassCastException follows.
     */
    public interface Handler extends EventHandler {

        public void handle(SshFxpAttrs message);
    }
}
