/*
 * Handles the subsystem channel request, whose only type-specific field is the subsystem name,
 * carried as an SSH string after the common header. The channel-request assembler registers it
 * under both its type string and its message class.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelRequestSubsystemAssembler
    implements SshMsgChannelRequestSubAssembler
{

    public SshMsgChannelRequestSubsystemAssembler()
    {
    }

    public String getType()
    {
        // This value is the map key the channel-request assembler uses on both read and write, so
        // it must equal the type string of the messages handled here.
        return subsystemType;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestSubsystem.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgChannelRequestSubsystem impl = (SshMsgChannelRequestSubsystem)message;
        SshString.writeValue(impl.getSubsystem(), out);
    }

    /**
     * id and bool are the recipient channel and want-reply flag, already parsed by the caller;
     * only the name is read here.
     */
    public SshMsg restoreMessage(ConnectionContext context, long id, boolean bool, InputStream in)
        throws IOException
    {
        byte name[] = SshString.readValue(in);
        return new SshMsgChannelRequestSubsystem(context, id, bool, name);
    }

    private static final String subsystemType = unscramble(toScrambledChars(""));

    private static char[] toScrambledChars(String data)
    {
        char chars[] = data.toCharArray();
        // Applies XOR 0x43 only to a single-char input; longer or shorter input is returned
        // unchanged.
        if(chars.length == 1)
            chars[0] ^= 0x43;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String unscramble(char data[])
    {
        int i = 0;
        for(int length = data.length; length > i; i++)
            data[i] ^= i % 5 == 0 ? '|' : i % 5 == 1 ? 'n' : i % 5 == 2 ? 'g' : i % 5 != 3 ? 'C' : 'R';

        return (new String(data)).intern();
    }
}
