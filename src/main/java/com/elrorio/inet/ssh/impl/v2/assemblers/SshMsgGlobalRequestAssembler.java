/*
 * Writes and reads global-request messages (type 80). The shared header is handled here: the
 * request name and the want-reply flag. The rest of the message goes to a sub-assembler chosen by
 * that name. Sub-assemblers sit in one map under their name string and under each message class
 * they handle, so wire lookups use the name and getMessageClasses reports the classes. On read, an
 * unmatched name becomes a catch-all unknown message holding the raw remaining bytes; on write, a
 * message whose name string is unregistered raises an IOException.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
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

public final class SshMsgGlobalRequestAssembler
    implements SshMsgAssembler
{

    public SshMsgGlobalRequestAssembler()
    {
    }

    /**
     * Registers the elements in array order. A later element with the same name or message class
     * takes over that map entry.
     */
    public SshMsgGlobalRequestAssembler(SshMsgGlobalRequestSubAssembler assemblers[])
    {
        this();
        for(int i = 0; i < assemblers.length; i++)
            addSubAssembler(assemblers[i]);

    }

    public void addSubAssembler(SshMsgGlobalRequestSubAssembler assembler)
    {
        // For example, a sub-assembler named "n" with classes A and B adds three entries, "n", A
        // and B, all pointing to it.
        subAssemblers.put(assembler.getName(), assembler);
        Class requests[] = assembler.getMessageClasses();
        for(int i = 0; i < requests.length; i++)
            subAssemblers.put(requests[i], assembler);

    }

    public void removeAssembler(SshMsgGlobalRequestSubAssembler assembler)
    {
        // Clears every key this sub-assembler reports, even if a different assembler now holds
        // that key.
        subAssemblers.remove(assembler.getName());
        Class requests[] = assembler.getMessageClasses();
        for(int i = 0; i < requests.length; i++)
            subAssemblers.remove(requests[i]);

    }

    public int getMessageType()
    {
        return 80;
    }

    public Class[] getMessageClasses()
    {
        // Collects only the Class keys, skipping the String name keys. The order follows HashMap
        // iteration.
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
        SshMsgGlobalRequest impl = (SshMsgGlobalRequest)message;
        SshString.writeValue(impl.getRequestName(), out);
        SshBoolean.writeValue(impl.isWantReply(), out);
        // By the time this lookup runs, the name and flag have already been written to out, so a
        // failed lookup leaves them there.
        SshMsgGlobalRequestSubAssembler assembler = (SshMsgGlobalRequestSubAssembler)subAssemblers.get(impl.getRequestNameString());
        if(assembler == null)
            throw new IOException(messages[0]);
        assembler.storeMessage(message, out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        byte requestName[] = SshString.readValue(in);
        boolean wantReply = SshBoolean.readValue(in);
        // The raw name is decoded to a String so it can match the name keys added by
        // addSubAssembler.
        SshMsgGlobalRequestSubAssembler assembler = (SshMsgGlobalRequestSubAssembler)subAssemblers.get(StringTools.decode(requestName, messages[1]));
        if(assembler != null)
        {
            // Unlike the channel-request case, the sub-assembler also receives the raw name bytes.
            return assembler.restoreMessage(context, requestName, wantReply, in);
        } else
        {
            // With no handler for this name, it keeps as many bytes as in.available() reports,
            // together with the raw name.
            byte data[] = new byte[in.available()];
            IOTools.read(data, in);
            return new SshMsgGlobalRequestUnknown(context, requestName, wantReply, data);
        }
    }

    /**
     * Holds String name keys and Class keys side by side, both mapping to sub-assemblers.
     */
    private final Map subAssemblers = new HashMap();
    private static final String messages[] = {
        unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))
    };

    /**
     * Applies XOR 0x38 only to a one-char input; any other length passes through unchanged.
     */
    private static char[] toScrambledChars(String data)
    {
        char chars[] = data.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x38;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String unscramble(char data[])
    {
        int i = 0;
        // Works in place, choosing key i % 5, so the five keys repeat every five characters.
        for(int length = data.length; length > i; i++)
            data[i] ^= i % 5 == 0 ? '\030' : i % 5 == 1 ? 'V' : i % 5 == 2 ? ';' : i % 5 != 3 ? '8' : 'R';

        return (new String(data)).intern();
    }
}
