/*
 * Handles the channel open message under type 90. Its body starts with a common header (type
 * string, sender channel, initial window size, maximum packet size) followed by type-specific
 * bytes. This class writes and reads the header and delegates the rest to a
 * SshMsgChannelOpenSubAssembler. Sub-assemblers are kept in one map under both their type string
 * and each message class they handle. On input, a type with no sub-assembler becomes
 * SshMsgChannelOpenUnknown holding the remaining bytes. On output, a missing sub-assembler raises
 * IOException.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SshMsgChannelOpenAssembler implements SshMsgAssembler {

    // Variables ---------------------------------------------------------------

    private final Map subAssemblers;
    /**
     * Built once at class load. Index 0 is the IOException text for a type with no sub-assembler.
     * Index 1 is the second argument StringTools.decode uses to turn the raw type bytes into a
     * lookup key.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
            decode(toChars("")),
            decode(toChars(""))
        };
    }

    // Constructors ------------------------------------------------------------

    public SshMsgChannelOpenAssembler() {
        // Starts with no sub-assemblers. Until some are added, every restore yields
        // SshMsgChannelOpenUnknown and every store throws.
        subAssemblers = new HashMap();
    }

    /**
     * Registers the array entries in order, so a later entry with the same type string or class
     * replaces an earlier one.
     */
    public SshMsgChannelOpenAssembler(SshMsgChannelOpenSubAssembler[] subAssemblers) {
        this();
        for (int index = 0; index < subAssemblers.length; index++) {
            addSubAssembler(subAssemblers[index]);
        }
    }

    // Interface ---------------------------------------------------------------

    public void addSubAssembler(SshMsgChannelOpenSubAssembler subAssembler) {
        // The same sub-assembler goes under its type string and under each class. Lookups during
        // store and restore use the string, while getMessageClasses reports the class keys. Any
        // duplicate key overwrites the earlier mapping.
        subAssemblers.put(subAssembler.getType(), subAssembler);
        Class[] classes = subAssembler.getMessageClasses();
        for (int count = 0; count < classes.length; ++count) {
            subAssemblers.put(classes[count], subAssembler);
        }
    }

    /**
     * Removes every key this sub-assembler would register, whatever they currently map to. If
     * another sub-assembler had since replaced one of those keys, its mapping is removed as well.
     */
    public void removeAssembler(SshMsgChannelOpenSubAssembler subAssembler) {
        subAssemblers.remove(subAssembler.getType());
        Class[] classes = subAssembler.getMessageClasses();
        for (int count = 0; count < classes.length; ++count) {
            subAssemblers.remove(classes[count]);
        }
    }

    // Implementation ----------------------------------------------------------

    public int getMessageType() {
        return 90;
    }

    public Class[] getMessageClasses() {
        // keySet mixes type strings and classes, so only Class keys are kept. The order follows
        // HashMap iteration. An empty map gives an empty array.
        Collection classes = subAssemblers.keySet();
        List filtered = new ArrayList();
        for (Object current : classes) {
            if (current instanceof Class) {
                filtered.add(current);
            }
        }
        return (Class[]) filtered.toArray(new Class[filtered.size()]);
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        // The header fields go out first, in the order restoreMessage reads them. The
        // sub-assembler then appends only the type-specific part.
        SshMsgChannelOpen openMessage = (SshMsgChannelOpen) msg;

        SshString.writeValue(openMessage.getType(), outputStream);
        SshUint32.writeValue(openMessage.getSenderChannel(), outputStream);
        SshUint32.writeValue(openMessage.getInitialWindowSize(), outputStream);
        SshUint32.writeValue(openMessage.getMaxPacketSize(), outputStream);
        // Lookup uses getTypeString, which matches the String keys registered from getType. If
        // nothing matches, the four header fields are already written to the stream when the
        // IOException is thrown.
        SshMsgChannelOpenSubAssembler subAssembler = (SshMsgChannelOpenSubAssembler)
                                                     subAssemblers.get(openMessage.getTypeString());
        if (subAssembler == null)
            throw new IOException(strings[0]);
        subAssembler.storeMessage(msg, outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        // Reading the four header fields in write order leaves the stream at the type-specific
        // bytes.
        byte[] type = SshString.readValue(inputStream);
        long channel = SshUint32.readValue(inputStream);
        long windowSize = SshUint32.readValue(inputStream);
        long packetSize = SshUint32.readValue(inputStream);
        SshMsgChannelOpenSubAssembler subAssembler = (SshMsgChannelOpenSubAssembler)
                                                     subAssemblers.get(StringTools.decode(type, strings[1]));

        // A registered sub-assembler receives the header values and the stream positioned after
        // them.
        if (subAssembler != null)
            return subAssembler.restoreMessage(context, channel, windowSize, packetSize, inputStream);
        // The buffer size comes from available(), so the data kept is whatever the stream reports
        // as readable at this point. A reported zero gives an empty array. The raw type bytes are
        // kept alongside the data.
        byte[] messageData = new byte[inputStream.available()];
        IOTools.read(messageData, inputStream);

        return new SshMsgChannelOpenUnknown(context, type, channel, windowSize, packetSize, messageData);
    }

    /**
     * Only a one-character input is changed: it is XORed with 29, and decode then applies its
     * index-0 key of 91.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 29);
        return chars;
    }

    /**
     * Keys 91, 56, 72, 16 and 29 cycle by index modulo 5. For example, index 5 gives 5 % 5 = 0, so
     * key 91 again. The interned string is returned.
     */
    private static String decode(char[] chars) {
        for (int count = 0, length = chars.length; count < length; ++count) {
            switch (count % 5) {
            case 0:
                chars[count] = (char) (chars[count] ^ 91);
                break;
            case 1:
                chars[count] = (char) (chars[count] ^ 56);
                break;
            case 2:
                chars[count] = (char) (chars[count] ^ 72);
                break;
            case 3:
                chars[count] = (char) (chars[count] ^ 16);
                break;
            default:
                chars[count] = (char) (chars[count] ^ 29);
            }
        }

        return new String(chars).intern();
    }

}
