/*
 * Base for SSH services that gives subclasses two helpers over a shared ConnectionContext:
 * registering message assemblers as context attributes, and sending a disconnect message before
 * closing the connection. Each assembler is stored under its Integer message type and under every
 * message class it reports, so a type number and a Java class both lead to the same assembler.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.util.event.CommonEventContext;

public abstract class AbstractService extends CommonEventContext {
    public static int skipFlag;

    private static final String description = decodeString(prepareChars(""));

    /**
     * Assemblers are registered in array order, and each gets its type key before its class keys.
     */
    protected void bindMessageAssemblers(ConnectionContext context, SshMsgAssembler[] assemblers) {
        for( int i=0, l = assemblers.length; i < l; i++ ){
            SshMsgAssembler msgAssemb = assemblers[i];
            // The type number is boxed so it can serve as an attribute key next to the Class keys.
            context.setAttribute(new Integer(msgAssemb.getMessageType()), msgAssemb);
            Class[] classes = msgAssemb.getMessageClasses();
            for (int j = 0, l1 = classes.length; j < l1; j++){
                context.setAttribute(classes[j], msgAssemb);
                if (skipFlag != 0)
                    break;
            }
            if (skipFlag != 0)
                break;
        }
    }

    protected void disconnect(ConnectionContext context, int reasonCode, String descriptionString) {
        // The message carries the caller's reason code and text plus this class's static
        // description constant; it is sent before context.disconnect() is called, so the send
        // happens first.
        SshMsgDisconnect disconnect = new SshMsgDisconnect(context, reasonCode, descriptionString, description);
        disconnect.send();
        context.disconnect();
    }

    private static char[] prepareChars(String value) {
        char[] c = value.toCharArray();
        // Only a one-character input is changed, by XOR with 3.
        if (c.length == 1)
            c[0] = (char)(((int) c[0]) ^ 3);
        return c;
    }

    // Removes the rotating XOR mask from an encoded string constant
    private static String decodeString(char[] value) {
        // Keys cycle by i mod 5 through 75, 97, 31, 64 and 3, so index 4 uses 3 and index 5
        // returns to 75.
        for (int i = 0, l = value.length; i < l; i++)
            switch (i % 5)
            {
                case 0:
                    value[i] = (char)((int) value[i] ^ 75);
                    break;
                case 1:
                    value[i] = (char)((int) value[i] ^ 97);
                    break;
                case 2:
                    value[i] = (char)((int) value[i] ^ 31);
                    break;
                case 3:
                    value[i] = (char)((int) value[i] ^ 64);
                    break;
                default:
                    value[i] = (char)((int) value[i] ^ 3);
                    break;
            }
        return new String(value).intern();
    }

}
