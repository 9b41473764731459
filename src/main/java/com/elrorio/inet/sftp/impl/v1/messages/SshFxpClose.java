/*
 * Message asking to close an open handle, made of a request id and the handle's bytes. One
 * constructor takes the id from the caller, the other obtains it from getId(ctx) on the
 * connection. The parameter string shows the id and the handle in hexadecimal, and accept passes
 * the message to an SshFxpClose.Handler.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpClose extends SshFxp {

    //////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////

    private final byte[] handle;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    public SshFxpClose(ConnectionContext ctx, long id, byte[] handle) {
        super(ctx, id);

        // A close request has no meaning without a handle, so a null one is checked before it is
        // stored.
        Assert.notNull(handle);

        // The array is kept as given, not copied.
        this.handle = handle;
    }

    public SshFxpClose(ConnectionContext ctx, byte[] handle) {
        // Used when the id is not known to the caller; getId(ctx) supplies it from the connection.
        this(ctx, getId(ctx), handle);
    }

    //////////////////////////////////////////////////////////////////////
    // public Methods
    //////////////////////////////////////////////////////////////////////

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // The handle is opaque bytes, so it is shown in hexadecimal through HexFormat.
        return strings[0] + id + strings[1] + new HexFormat().format(handle);
    }

    //////////////////////////////////////////////////////////////////////
    // protected Methods
    //////////////////////////////////////////////////////////////////////

    @Override
    protected void accept(EventHandler handler) {
        ((SshFxpClose.Handler) handler).handle(this);
    }

    //////////////////////////////////////////////////////////////////////
    // private Methods
    //////////////////////////////////////////////////////////////////////

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x41;
        }
        return bytes;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= i % 5 == 0 ? 0x54 : i % 5 == 1 ? 0x5D : i % 5 == 2 ? 0x44 : i % 5 == 3 ? 0x70 : 0x41;
        }
        return new String(bytes).intern();
    }

    /**
     * Constant labels used by getName and getParametersString.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * accept casts its handler to this interface, so only handlers implementing it can receive
     * close messages.
     */
    public interface Handler extends EventHandler {

        public void handle(SshFxpClose message);
    }
}
