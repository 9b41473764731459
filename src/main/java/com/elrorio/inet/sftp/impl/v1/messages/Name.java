/*
 * Models one directory entry in the messages: a filename, a long display name and its attributes.
 * The byte-array constructor keeps the given arrays, while the String constructor encodes both
 * names with StringTools. The FileInfo constructor builds all three parts from a file's info, the
 * long name through UnixFormat and the attributes through Attrs. The String getters decode the
 * stored bytes again on each call with the same constant used for encoding.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

public class Name {

    //////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////

    private final byte[] filename;
    private final byte[] longname;
    private final Attrs attrs;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////


    public Name(byte[] filename, byte[] longname, Attrs attrs) {
        // The given arrays are stored as they are, so later changes to them by the caller show
        // through the getters.
        Assert.notNull(filename);

        this.filename = filename;

        Assert.notNull(longname);

        this.longname = longname;

        Assert.notNull(attrs);

        this.attrs = attrs;
    }

    public Name(String filename, String longname, Attrs attrs) {
        // strings[0] is passed both here and in the String getters, so the same constant is used
        // to encode and decode.
        this.filename = StringTools.encode(filename, strings[0]);
        this.longname = StringTools.encode(longname, strings[0]);

        Assert.notNull(attrs);

        this.attrs = attrs;
    }

    public Name(FileInfo info) {
        // The long name is the UnixFormat rendering of the same info used for the short name and
        // the attributes.
        this(info.getName(), new UnixFormat().format(info), new Attrs(info));
    }

    //////////////////////////////////////////////////////////////////////
    // public Methods
    //////////////////////////////////////////////////////////////////////

    public byte[] getFilename() {
        return filename;
    }

    public String getFilenameString() {
        // Nothing is cached; each call decodes the stored bytes again.
        return StringTools.decode(filename, strings[0]);
    }

    public byte[] getLongname() {
        return longname;
    }

    public String getLongnameString() {
        return StringTools.decode(longname, strings[0]);
    }

    public Attrs getAttrs() {
        return attrs;
    }

    @Override
    public String toString() {
        // The attributes are appended through Attrs.toString.
        return strings[1] + getFilenameString() + strings[3] + getLongnameString() + strings[2] + attrs;
    }

    //////////////////////////////////////////////////////////////////////
    // private Methods
    //////////////////////////////////////////////////////////////////////

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x79;
        }
        return bytes;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= i % 5 == 0 ? 0x69 : i % 5 == 1 ? 0x3D : i % 5 == 2 ? 0x3D : i % 5 == 3 ? 0x6A : 0x79;
        }
        return new String(bytes).intern();
    }

    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
}
