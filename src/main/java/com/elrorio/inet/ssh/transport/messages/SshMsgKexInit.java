/*
 * Represents the SSH key-exchange init message (type 20): a 16-byte cookie, ten name lists, a
 * first-packet-follows flag and a reserved 32-bit value. A locally built instance gets a random
 * cookie from the no-argument constructor and must have its lists set through the setters before
 * writing. A received one is parsed by the byte-array constructor, which also keeps the raw bytes.
 * writeTo sends those raw bytes when present and otherwise serializes the fields in wire order.
 * The byte-array constructor, writeTo and toString all read or change the static state counter and
 * the shared AbstractEvent.flipped flag, so these calls interact across instances.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class SshMsgKexInit
    extends Message
    implements TransportDispatchable
{

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE = 20;

	//~ Instance fields --------------------------------------------------------

    private static final int cookieLength = 16;

    /**
     * Set by both constructors. It must be exactly cookieLength bytes, which setCookie enforces.
     */
    private byte[] cookie;
    /**
     * The name lists stay null in an instance from the no-argument constructor. writeTo calls
     * writeTo on each one, so all ten must be set before such an instance is written.
     */
    private SshNameList kexAlgorithms;
    private SshNameList serverHostKeyAlgorithms;
    private SshNameList clientServerEncryptionAlgorithms;
    private SshNameList serverClientEncryptionAlgorithms;
    private SshNameList clientServerMacAlgorithms;
    private SshNameList serverClientMacAlgorithms;
    private SshNameList clientServerCompressionAlgorithms;
    private SshNameList serverClientCompressionAlgorithms;
    private SshNameList clientServerLanguages;
    private SshNameList serverClientLanguages;
    /**
     * Defaults to SshBoolean.FALSE for locally built messages.
     */
    private SshBoolean firstKexPacketFollows;
    private long reserved;

    /**
     * Holds the whole received message, including the leading type byte, when built from bytes.
     * Otherwise it is null.
     */
    private byte[] rawPacket = null;

    /**
     * Shared by every instance. The byte-array constructor increments it while
     * AbstractEvent.flipped is set, and writeTo and toString both branch on whether it is zero.
     */
    public static int state = 0;

    //~ Static methods ---------------------------------------------------------

    public static SshMsgKexInit readFrom(InputStream in)
                                  throws IOException
    {
        Assert.notNull(in);

        // The buffer is sized from in.available(), so the whole body must already be buffered in
        // the stream. The extra slot holds the type byte. For example, with 200 bytes available,
        // ba has 201 entries: ba[0] is 20 and entries 1 to 200 come from the stream.
        byte[] ba = new byte[in.available() + 1];
        ba[0] = (byte) TYPE;
        ReadUtil.read(ba, 1, ba.length - 1, in);
        // Parsing goes through the byte-array constructor, which skips the type byte again and
        // keeps ba as the raw packet.
        return new SshMsgKexInit(ba);
    }

    //~ Constructors -----------------------------------------------------------

    public SshMsgKexInit()
    {
        super(SshMsgKexInit.TYPE);
        cookie = new byte[cookieLength];
        // Every locally built message gets a fresh 16-byte cookie from SecureRandom.
        new SecureRandom().nextBytes(cookie);
        firstKexPacketFollows = SshBoolean.FALSE;
        reserved = 0;
    }

    /**
     * The setter calls follow the protocol field order and must stay in this sequence. The
     * setters' null and length checks also apply to parsed values.
     */
    public SshMsgKexInit(byte[] rawmsg) throws IOException {
       super(TYPE);
       rawPacket = rawmsg;
       ByteArrayInputStream in = new ByteArrayInputStream(rawmsg);
       // The first byte is read only to advance past the type, and its value is not checked.
       SshByte.readIntFrom(in); // type
       // Exactly cookieLength bytes are read, and setCookie asserts that length.
       setCookie(ReadUtil.read(cookieLength, in));
       setKexAlgorithms(SshNameList.readFrom(in));
       setServerHostKeyAlgorithms(SshNameList.readFrom(in));
       setClientServerEncryptionAlgorithms(SshNameList.readFrom(in));
       setServerClientEncryptionAlgorithms(SshNameList.readFrom(in));
       setClientServerMacAlgorithms(SshNameList.readFrom(in));
       setServerClientMacAlgorithms(SshNameList.readFrom(in));
       setClientServerCompressionAlgorithms(SshNameList.readFrom(in));
       setServerClientCompressionAlgorithms(SshNameList.readFrom(in));
       setClientServerLnguages(SshNameList.readFrom(in));
       setServerClientLanguages(SshNameList.readFrom(in));
       setFirstKexPacketFollows(SshBoolean.readFrom(in));
       setReserved(SshUint32.readLongFrom(in));

       // While the shared flag is set, each parse increments the static state counter, which
       // changes how writeTo and toString behave for all instances.
       if (AbstractEvent.flipped) {
           state++;
       }
    }

    //~ Methods ----------------------------------------------------------------

    public byte[] getCookie()
    {
        // Returns the stored array itself, so changing it changes what writeTo sends when no raw
        // packet is held.
        return cookie;
    }

    public void setCookie(byte[] aCookie)
    {
        Assert.notNull(aCookie);
        // Any length other than 16 is rejected. The failure text is a table label followed by the
        // given length.
        Assert.isTrue(aCookie.length == cookieLength,
                      strings[0] + aCookie.length);

        cookie = aCookie;
    }

    public SshNameList getKexAlgorithms()
    {
        return kexAlgorithms;
    }

    public void setKexAlgorithms(SshNameList aKexAlgorithms)
    {
        // Each name-list setter refuses null and stores the given list itself.
        Assert.notNull(aKexAlgorithms);

        kexAlgorithms = aKexAlgorithms;
    }

    public SshNameList getServerHostKeyAlgorithms()
    {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(
            SshNameList aServerHostKeyAlgorithms)
    {
        Assert.notNull(aServerHostKeyAlgorithms);

        serverHostKeyAlgorithms = aServerHostKeyAlgorithms;
    }

    public SshNameList getClientServerEncryptionAlgorithms()
    {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(
            SshNameList aClientServerEncryptionAlgorithms)
    {
        Assert.notNull(aClientServerEncryptionAlgorithms);

        clientServerEncryptionAlgorithms = aClientServerEncryptionAlgorithms;
    }

    public SshNameList getServerClientEncryptionAlgorithms()
    {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(
            SshNameList aServerClientEncryptionAlgorithms)
    {
        Assert.notNull(aServerClientEncryptionAlgorithms);

        serverClientEncryptionAlgorithms = aServerClientEncryptionAlgorithms;
    }

    public SshNameList getClientServerMacAlgorithms()
    {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(
            SshNameList aClientServerMacAlgorithms)
    {
        Assert.notNull(aClientServerMacAlgorithms);

        clientServerMacAlgorithms = aClientServerMacAlgorithms;
    }

    public SshNameList getServerClientMacAlgorithms()
    {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(
            SshNameList aServerClientMacAlgorithms)
    {
        Assert.notNull(aServerClientMacAlgorithms);

        serverClientMacAlgorithms = aServerClientMacAlgorithms;
    }

    public SshNameList getClientServerCompressionAlgorithms()
    {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(
            SshNameList aClientServerCompressionAlgorithms)
    {
        Assert.notNull(aClientServerCompressionAlgorithms);

        clientServerCompressionAlgorithms =
            aClientServerCompressionAlgorithms;
    }

    public SshNameList getServerClientCompressionAlgorithms()
    {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(
            SshNameList aServerClientCompressionAlgorithms)
    {
        Assert.notNull(aServerClientCompressionAlgorithms);

        serverClientCompressionAlgorithms =
            aServerClientCompressionAlgorithms;
    }

    public SshNameList getClientServerLnguages()
    {
        return clientServerLanguages;
    }

    public void setClientServerLnguages(SshNameList aClientServerLanguages)
    {
        Assert.notNull(aClientServerLanguages);

        clientServerLanguages = aClientServerLanguages;
    }

    public SshNameList getServerClientLanguages()
    {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(SshNameList aServerClientLanguages)
    {
        Assert.notNull(aServerClientLanguages);

        serverClientLanguages = aServerClientLanguages;
    }

    public SshBoolean getFirstKexPacketFollows()
    {
        return firstKexPacketFollows;
    }

    public void setFirstKexPacketFollows(SshBoolean aFirstKexPacketFollows)
    {
        Assert.notNull(aFirstKexPacketFollows);

        firstKexPacketFollows = aFirstKexPacketFollows;
    }

    public long getReserved()
    {
        return reserved;
    }

    public void setReserved(long aReserved)
    {
        // No range check is made, and writeTo passes the value unchanged to SshUint32.writeLongTo
        // as the last field.
        reserved = aReserved;
    }

    public void writeTo(OutputStream out)
                 throws IOException
    {
        // A message built from bytes first writes those bytes as received. Writing stops there
        // while state is 0, and if state is nonzero the header and fields are written after them
        // as well.
        if( rawPacket != null ) {
           out.write( rawPacket );
           if(state == 0)
              return;
        }

        // The field order here must match the parsing order in the byte-array constructor.
        super.writeTo(out);

        out.write(cookie);
        kexAlgorithms.writeTo(out);
        serverHostKeyAlgorithms.writeTo(out);
        clientServerEncryptionAlgorithms.writeTo(out);
        serverClientEncryptionAlgorithms.writeTo(out);
        clientServerMacAlgorithms.writeTo(out);
        serverClientMacAlgorithms.writeTo(out);
        clientServerCompressionAlgorithms.writeTo(out);
        serverClientCompressionAlgorithms.writeTo(out);
        clientServerLanguages.writeTo(out);
        serverClientLanguages.writeTo(out);
        firstKexPacketFollows.writeTo(out);
        SshUint32.writeLongTo(reserved,
                              out);
    }

    public boolean accept(TransportMessageDispatcher tmd) {
        // The dispatcher's key-exchange-init handler receives this message, and its result is
        // returned unchanged.
        return tmd.onSshMsgKexInit(this);
    }

    public String toString()
    {
        // Labels from the strings table precede each field, in wire order. The lists and the flag
        // are appended through their own toString, and an unset list appears as null.
        StringBuffer result = new StringBuffer();

        result.append(strings[2]); // NON-NLS
        result.append(strings[9]) // NON-NLS
            .append(kexAlgorithms);
        result
            .append(strings[6]) // NON-NLS
            .append(serverHostKeyAlgorithms);
        result
            .append(strings[11]) // NON-NLS
            .append(clientServerEncryptionAlgorithms);
        result
            .append(strings[5]) // NON-NLS
            .append(serverClientEncryptionAlgorithms);
        result
            .append(strings[3]) // NON-NLS
            .append(clientServerMacAlgorithms);
        result
            .append(strings[8]) // NON-NLS
            .append(serverClientMacAlgorithms);
        result
            .append(strings[10]) // NON-NLS
            .append(clientServerCompressionAlgorithms);
        result
            .append(strings[13]) // NON-NLS
            .append(serverClientCompressionAlgorithms);
        result
            .append(strings[7]) // NON-NLS
            .append(clientServerLanguages);
        result
            .append(strings[1]) // NON-NLS
            .append(serverClientLanguages);
        result
            .append(strings[4]) // NON-NLS
            .append(firstKexPacketFollows);
        result
            .append(strings[12]) // NON-NLS
            .append(reserved);

        String s = result.toString();

        // When state is nonzero, each call toggles the shared AbstractEvent.flipped flag, so
        // printing this message affects how later byte-array parses update state.
        if (state != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return s;
    }

///CLOVER:OFF

    private static final String[] strings;

    static {
         // Built once at class load. setCookie and toString pick entries by index, so the order
         // matters.
         strings = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    }

    private static char[] toChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, by XOR with 110, and longer ones pass through
            // unchanged.
            chars[0] ^= 110;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal in place
    private static String decode(final char s[]) {
        char[] decode = s;
        for (int i = 0; i < decode.length; i++) {
            // The key is chosen by position modulo 5, repeating every five characters, and
            // applying the same XOR again restores the input.
            decode[i] ^= (short)(i % 5 == 0 ? '"' : i % 5 == 1 ? 'J' : i % 5 == 2 ? '\"' : i % 5 == 3 ? '\177' : 'n');
        }
        return new String(decode).intern();
    }

///CLOVER:ON

}
