/*
 * Message carrying a block of file data under a request id. It holds a non-null byte array and
 * returns it as is through getData. The parameter string gives the id, the full data length and a
 * hex dump of at most adjustSize(data.length) bytes. accept dispatches the message to an
 * SshFxpData.Handler.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpData extends SshFxp {

    //////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////

    private final byte[] data;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    public SshFxpData(ConnectionContext ctx, long id, byte[] data) {
        super(ctx, id);

        Assert.notNull(data);

        // The array is stored by reference, so the caller must not reuse it while the message is
        // in use.
        this.data = data;
    }

    //////////////////////////////////////////////////////////////////////
    // public Methods
    //////////////////////////////////////////////////////////////////////

    public byte[] getData() {
        // Returns the stored array itself, not a copy.
        return data;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The length printed is the full data length, while the hex dump covers only
        // adjustSize(data.length) bytes starting at offset 0.
        return strings[4] + id + strings[1] + data.length + strings[2] + HexFormat.formatData(data, 0, adjustSize(data.length)) + strings[3];
    }

    //////////////////////////////////////////////////////////////////////
    // protected Methods
    //////////////////////////////////////////////////////////////////////

    @Override
    protected void accept(EventHandler handler) {
        ((SshFxpData.Handler) handler).handle(this);
    }

    //////////////////////////////////////////////////////////////////////
    // private Methods
    //////////////////////////////////////////////////////////////////////

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x4F;
        }
        return bytes;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= i % 5 == 0 ? 0x4A : i % 5 == 1 ? 0x2A : i % 5 == 2 ? 0x61 : i % 5 == 3 ? 0x3C : 0x4F;
        }
        return new String(bytes).intern();
    }

    /**
     * Constant labels used by getName and getParametersString.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * accept casts its handler to this interface, so any handler receiving data messages must
     * implement it.
     */
    public interface Handler extends EventHandler {

        public void handle(SshFxpData message);
    }
}
