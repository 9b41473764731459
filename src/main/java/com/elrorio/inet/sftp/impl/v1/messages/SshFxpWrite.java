/*
 * Models a write request that carries a message id, a file handle and data bytes, plus the offset
 * they go to, and dispatches it to an SshFxpWrite.Handler. The full constructor rejects a null
 * handle or null data and a negative offset. The short constructor takes its id from
 * getId(context). getParametersString renders the handle and data through HexFormat, with labels
 * taken from an eight-element static string table built at class load.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Write Message
 */
public class SshFxpWrite
        extends SshFxp {

    private final byte[] handle;
    private final long offset;
    /**
     * Both arrays are stored by reference; getHandle and getData return the same instances.
     */
    private final byte[] data;


    public SshFxpWrite(ConnectionContext context, long id, byte[] handle, long offset, byte[] data) {
        super(context, id);

        Assert.notNull(handle);
        this.handle = handle;

        // An offset of 0 is allowed, but -1 fails. strings[6] is passed as the third argument.
        Assert.greaterOrEqual(offset, 0L, strings[6]);
        this.offset = offset;

        Assert.notNull(data);
        this.data = data;
    }

    public SshFxpWrite(ConnectionContext context, byte[] handle, long offset, byte[] data) {
        this(context, getId(context), handle, offset, data);
    }


    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }


    @Override
    public String getName() {
        return strings[7];
    }

    @Override
    public String getParametersString() {
        // The full data length is always printed, but formatData covers only indexes 0 up to the
        // count that adjustSize returns for data.length. The segments are strings[4], id,
        // strings[0], handle hex, strings[5], offset, strings[2], length, strings[1], data hex,
        // and strings[3].
        return strings[4] + id + strings[0] + HexFormat.formatData(handle) + strings[5] + offset + strings[2] + data.length + strings[1] + HexFormat.formatData(data, 0, adjustSize(data.length)) + strings[3];
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    private static final String[] strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Only single-character inputs are XORed, with ';'.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ';';
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        char[] result = chars;

        for (int i = 0, len = result.length; len > i; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> '?';
                case 1 -> '\u0012';
                case 2 -> '^';
                case 3 -> '\u0013';
                default -> ';';
            };
        }

        return new String(result).intern();
    }


    public interface Handler
            extends EventHandler {

        public void handle(SshFxpWrite message);
    }
}
