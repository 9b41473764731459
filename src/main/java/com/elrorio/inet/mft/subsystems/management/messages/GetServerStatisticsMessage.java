/*
 * Defines a request that carries no data, so the identity of the class is the whole message.
 * accept passes it with the connection to the Handler overload typed for this class, and toString
 * returns a label decoded once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetServerStatisticsMessage implements Message<GetServerStatisticsMessage.Handler> {
    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // The message keeps no reference to the handler or the connection after this call returns.
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {

        void handle(GetServerStatisticsMessage message, ManagementConnection connection);
    }

    @Override
    public String toString() {
        return label;
    }

    private static final String label = decode(toChars(""));

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0xb;
        }
        return ac;
    }

    // XOR-decodes with a five-value repeating key.
    private static String decode(char ac[]) {
        int j;
        char ac1[];
        int i = (ac1 = ac).length;
        // With a length of 6, indexes 0 to 4 use the five keys in order, and index 5 starts over
        // at the case 0 key.
        for (j = 0; i > j; ) {
            switch (j % 5) {
                case 0: // '\0'
                    ac1[j] ^= 0x1e;
                    break;

                case 1: // '\001'
                    ac1[j] ^= 0x10;
                    break;

                case 2: // '\002'
                    ac1[j] ^= 1;
                    break;

                case 3: // '\003'
                    ac1[j] ^= 6;
                    break;

                default:
                    ac1[j] ^= 0xb;
                    break;
            }
            j++;
        }
        return (new String(ac1)).intern();
    }
}
