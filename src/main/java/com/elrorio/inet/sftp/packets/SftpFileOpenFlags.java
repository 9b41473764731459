/*
 * Translates between the SFTP v3 open-flags word (the SSH_FXF_* bits) and the local JFileOpenFlags
 * and JAcl.Mask types. readFrom decodes a received word into six booleans. flagsFor and
 * writeFlagsTo build a word from local open options and access rights, and asOpenFlags and
 * asAccessType map the booleans back. setCreating allows truncate and exclusive only together with
 * create.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpFileOpenFlags {

    protected static final int SSH_FXF_READ     =     0x01;
    protected static final int SSH_FXF_WRITE    =     0x02;
    protected static final int SSH_FXF_APPEND   =     0x04;
    protected static final int SSH_FXF_CREAT    =     0x08;
    protected static final int SSH_FXF_TRUNC    =     0x10;
    protected static final int SSH_FXF_EXCL     =     0x20;

    protected boolean reading      = false;
    protected boolean writing      = false;
    protected boolean appending    = false;
    protected boolean creating     = false;
    protected boolean truncating   = false;
    protected boolean excl         = false;

    public SftpFileOpenFlags() {
    }

    /**
     * Reads one 32-bit word and drops any bits outside the six known ones. A word with TRUNC or
     * EXCL but no CREAT, such as 0x10, makes setCreating throw IllegalArgumentException.
     */
    public static SftpFileOpenFlags readFrom(InputStream in, String encoding) throws IOException {
        final boolean _sharedFlag_ = SftpFileAttributes.sharedFlag;
        SftpFileOpenFlags result = new SftpFileOpenFlags();
        int mask = SshUint32.readIntFrom(in);

        result.setReading((mask & SSH_FXF_READ) != 0);
        result.setWriting((mask & SSH_FXF_WRITE) != 0);
        result.setAppending((mask & SSH_FXF_APPEND) != 0);
        result.setCreating((mask & SSH_FXF_CREAT) != 0, (mask & SSH_FXF_TRUNC) != 0, (mask & SSH_FXF_EXCL) != 0);

        if (_sharedFlag_) AbstractEvent.flipped = ! AbstractEvent.flipped;
        return result;
    }

    public static void writeFlagsTo(JFileOpenFlags openFlags, JAcl.Mask accessType, OutputStream out) throws IOException {
        flagsFor(openFlags, accessType).writeTo(out);
    }

    /**
     * Any of createNew, createTruncate or openOrCreate sets CREAT. createTruncate also sets TRUNC,
     * and createNew also sets EXCL, so setCreating's rule holds here. Example: createTruncate with
     * read and write data gives 0x01|0x02|0x08|0x10 = 0x1B.
     */
    protected static SftpFileOpenFlags flagsFor(JFileOpenFlags openFlags, JAcl.Mask accessType) {
        Assert.notNull(openFlags);
        Assert.notNull(accessType);

        boolean creating = openFlags.createNew() || openFlags.createTruncate() || openFlags.openOrCreate();
        boolean truncating = openFlags.createTruncate();
        boolean excl = openFlags.createNew();

        SftpFileOpenFlags result = new SftpFileOpenFlags();
        result.setCreating(creating, truncating, excl);
        result.setReading(accessType.readData());
        result.setWriting(accessType.writeData());
        result.setAppending(accessType.appendData());

        return result;
    }

    public void setReading(boolean reading) {
        this.reading = reading;
    }

    public boolean reading() {
        return reading;
    }

    public void setWriting(boolean writing) {
        this.writing = writing;
    }

    public boolean writing() {
        return writing;
    }

    public void setAppending(boolean appending) {
        this.appending = appending;
    }

    public boolean appending() {
        return appending;
    }

    /**
     * creating is stored before the checks, so after an exception creating holds the new value
     * while truncating and excl keep their old ones. Truncation is checked first, so when both are
     * invalid only its exception is thrown.
     */
    public void setCreating(boolean creating, boolean truncating, boolean excl) {
        this.creating = creating;
        if (truncating && ! this.creating) {
            throw new IllegalArgumentException(strings[1]);
        }
        this.truncating = truncating;
        if (excl && ! this.creating) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.excl = excl;
    }

    public boolean creating() {
        return creating;
    }

    public boolean truncating() {
        return truncating;
    }

    public boolean excl() {
        return excl;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        new SshUint32(asInteger()).writeTo(out);
    }

    /**
     * Sets one bit per boolean with OR. For example, read plus append gives 0x05.
     */
    protected int asInteger() {
        int result = 0;

        if (reading()) {
            result |= SSH_FXF_READ;
        }

        if (writing()) {
            result |= SSH_FXF_WRITE;
        }

        if (appending()) {
            result |= SSH_FXF_APPEND;
        }

        if (creating()) {
            result |= SSH_FXF_CREAT;
        }

        if (truncating()) {
            result |= SSH_FXF_TRUNC;
        }

        if (excl()) {
            result |= SSH_FXF_EXCL;
        }

        return result;
    }

    /**
     * Maps creating to openOrCreate, truncating to truncateExisting and excl to createNew. Reading
     * and writing are not part of JFileOpenFlags and go through asAccessType instead.
     */
    public JFileOpenFlags asOpenFlags() {
        JFileOpenFlags result = new JFileOpenFlags();
        result.setAppend(appending());
        result.setOpenOrCreate(creating());
        result.setTruncateExisting(truncating());
        result.setCreateNew(excl());
        return result;
    }

    public JAcl.Mask asAccessType() {
        JAcl.Mask result = new JAcl.Mask();
        result.setReadData(reading);
        result.setWriteData(writing);
        result.setAppendData(appending);
        return result;
    }

    /**
     * Rewrites the given array in place, XORing each char with the key entry at index mod 5, and
     * returns the interned result.
     */
    private static String xorDecode(final char[] data) {
        char[] xorChars = data;
        int _iterator = 0;
        while ((xorChars.length) > (_iterator)) {
            {
                xorChars[_iterator] ^= (xorKey()[(_iterator) % (5)]);
                ++_iterator;
            }
        }
        return new String(xorChars).intern();
    }

    static private int[] xorKey() {
        return new int[] {
                0x24,
                0x7f,
                0x6f,
                0x65,
                0x7d
        };
    }

    /**
     * A one-char input gets an extra XOR with the last key entry; other inputs are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x7d;
        return chars;
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),/* 0 */
            xorDecode(toXorChars(""))/* 1 */
    };
}
