/*
 * Carries a ServerParameters object in a management message. accept passes the message and its
 * connection to the Handler's handle method. The constructor and setParameters check the value
 * with Assert.notNull and store the reference without copying. The no-argument constructor leaves
 * it null until the setter runs. toString prints a static label, then the parameters' own
 * toString, then a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ServerParametersMessage implements Message<ServerParametersMessage.Handler> {

    private ServerParameters parameters;

    /**
     * The parameters object is shared with the caller, not copied, so later changes to it show
     * through this message.
     */
    public ServerParametersMessage(ServerParameters parameters) {
        Assert.notNull(parameters);

        this.parameters = parameters;
    }

    public ServerParametersMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public ServerParameters getParameters() {
        return parameters;
    }

    public void setParameters(ServerParameters parameters) {
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        // If parameters is null, concatenation prints "null" instead of calling its toString.
        return label
                + parameters +
                '}';
    }

    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(ServerParametersMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // A one-character input is XORed with '&' here, then XORed again in decrypt at index 0
            // with 48.
            dst[0] ^= '&';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // The key depends on i % 5; for example, index 2 uses 63 and index 7 uses 63 as well.
            switch (i % 5) {
                case 0:
                    c ^= 48;
                    break;
                case 1:
                    c ^= 58;
                    break;
                case 2:
                    c ^= 63;
                    break;
                case 3:
                    c ^= 46;
                    break;
                default:
                    c ^= 38;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
