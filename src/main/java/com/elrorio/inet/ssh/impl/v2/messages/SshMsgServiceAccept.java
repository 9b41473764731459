/*
 * Carries the service name of a service-accept message as encoded bytes. A String constructor
 * encodes the name through StringTools.encode, and a getter decodes it through StringTools.decode.
 * Both conversions name their encoding by the same label, strings[1], so building from a String
 * and reading it back follow the same rule. accept casts the handler to the nested Handler, and
 * getParametersString shows the id and the decoded name.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgServiceAccept extends SshMsg {
    private final byte[] serviceName;

    public SshMsgServiceAccept(ConnectionContext context, byte[] serviceName) {
        super(context);
        Assert.notNull(serviceName);
        // The array is kept by reference, and getServiceName returns that same array.
        this.serviceName = serviceName;
    }

    public SshMsgServiceAccept(ConnectionContext context, String serviceName) {
        // strings is a static field, so it is ready when this constructor runs even though it is
        // declared lower in the class.
        this(context, StringTools.encode(serviceName, strings[1]));
    }

    public byte[] getServiceName() {
        return serviceName;
    }

    public String getServiceNameString() {
        // Decodes the stored bytes again on every call; nothing is cached.
        return StringTools.decode(serviceName, strings[1]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Uses getServiceNameString, so the text shows the decoded name rather than raw bytes.
        return strings[3] + id + strings[2] + getServiceNameString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgServiceAccept msg);
    }

    private static final String[] strings = new String[]{decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars("")), decrypt(decodeChars(""))};

    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();

        // A one-character literal is XORed with 36 here and then with 69 in decrypt, since index 0
        // uses 69.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 36);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decrypt(char[] encryptedChars) {
        for(int i = 0; i < encryptedChars.length; ++i) {
            char currentChar = encryptedChars[i];
            byte keyByte;
            switch(i % 5) {
                case 0:
                    keyByte = 69;
                    break;
                case 1:
                    keyByte = 79;
                    break;
                case 2:
                    keyByte = 88;
                    break;
                case 3:
                    keyByte = 68;
                    break;
                default:
                    keyByte = 36;
            }

            encryptedChars[i] = (char)(currentChar ^ keyByte);
        }

        return (new String(encryptedChars)).intern();
    }
}
