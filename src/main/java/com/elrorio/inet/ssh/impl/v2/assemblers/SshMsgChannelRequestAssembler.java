/*
 * Writes and reads channel-request messages (type 98). The shared header is handled here:
 * recipient channel, request type and want-reply flag. The rest of the message goes to a
 * sub-assembler chosen by the request type. Each sub-assembler is registered in one map under its
 * type string and under each message class it handles, so wire lookups use the string and
 * getMessageClasses reports the classes. On read, a type with no sub-assembler becomes a catch-all
 * unknown message holding the raw remaining bytes; on write, a message whose type string is
 * unregistered raises an IOException.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SshMsgChannelRequestAssembler
    implements SshMsgAssembler
{

    public SshMsgChannelRequestAssembler()
    {
    }

    /**
     * Registers the elements in array order. A later element that reports the same type string or
     * message class replaces the earlier one's map entry.
     */
    public SshMsgChannelRequestAssembler(SshMsgChannelRequestSubAssembler assemblers[])
    {
        this();
        for(int i = 0; i < assemblers.length; i++)
            addSubAssembler(assemblers[i]);

    }

    public void addSubAssembler(SshMsgChannelRequestSubAssembler assembler)
    {
        // For example, a sub-assembler with type "x" and classes A and B adds three entries, "x",
        // A and B, and all three point to it.
        subAssemblers.put(assembler.getType(), assembler);
        Class mcs[] = assembler.getMessageClasses();
        for(int i = 0; i < mcs.length; i++)
            subAssemblers.put(mcs[i], assembler);

    }

    /**
     * Removes whatever is stored under the keys this sub-assembler reports, even if another
     * assembler has since replaced it there.
     */
    public void removeAssembler(SshMsgChannelRequestSubAssembler assembler)
    {
        subAssemblers.remove(assembler.getType());
        Class mcs[] = assembler.getMessageClasses();
        for(int i = 0; i < mcs.length; i++)
            subAssemblers.remove(mcs[i]);

    }

    public int getMessageType()
    {
        return 98;
    }

    public Class[] getMessageClasses()
    {
        // Collects only the Class keys, since the String keys exist only for wire lookups. The
        // order follows HashMap iteration.
        Collection keys = subAssemblers.keySet();
        List entries = new ArrayList();
        for(Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
            Object key = iterator.next();
            if(key instanceof Class)
                entries.add(key);
        }

        return (Class[])entries.toArray(new Class[entries.size()]);
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgChannelRequest impl = (SshMsgChannelRequest)message;
        SshUint32.writeValue(impl.getRecipientChannel(), out);
        SshString.writeValue(impl.getType(), out);
        SshBoolean.writeValue(impl.isWantReply(), out);
        // The header is already written when this lookup runs, so an unregistered type leaves
        // those bytes in out before the IOException.
        SshMsgChannelRequestSubAssembler assembler = (SshMsgChannelRequestSubAssembler)subAssemblers.get(impl.getTypeString());
        if(assembler == null)
            throw new IOException(messages[0]);
        assembler.storeMessage(message, out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        long recipientChannel = SshUint32.readValue(in);
        byte type[] = SshString.readValue(in);
        boolean wantReply = SshBoolean.readValue(in);
        // Decodes the raw type bytes to a String so they can match the String keys added by
        // addSubAssembler.
        SshMsgChannelRequestSubAssembler assembler = (SshMsgChannelRequestSubAssembler)subAssemblers.get(StringTools.decode(type, messages[1]));
        if(assembler != null)
        {
            return assembler.restoreMessage(context, recipientChannel, wantReply, in);
        } else
        {
            // With no sub-assembler the payload layout is unknown, so it keeps as many bytes as
            // in.available() reports, together with the original type bytes.
            byte data[] = new byte[in.available()];
            IOTools.read(data, in);
            return new SshMsgChannelRequestUnknown(context, recipientChannel, type, wantReply, data);
        }
    }

    /**
     * Holds String type keys and Class keys side by side, both mapping to sub-assemblers.
     */
    private final Map subAssemblers = new HashMap();
    private static final String messages[] = {
        unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))
    };

    /**
     * Applies XOR 0x46 only when the input is exactly one char long; input of any other length
     * comes back unchanged.
     */
    private static char[] toScrambledChars(String data)
    {
        char chars[] = data.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x46;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String unscramble(char data[])
    {
        int i = 0;
        // Works in place, using key index i % 5, so positions 0, 5 and 10 share the first key.
        for(int length = data.length; length > i; i++)
            data[i] ^= i % 5 == 0 ? '\033' : i % 5 == 1 ? '/' : i % 5 == 2 ? '\052' : i % 5 != 3 ? '\106' : 'z';

        return (new String(data)).intern();
    }
}
