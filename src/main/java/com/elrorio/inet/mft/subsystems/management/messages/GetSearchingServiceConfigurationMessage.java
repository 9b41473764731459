/*
 * Defines a fieldless request message whose class alone identifies it. accept forwards the message
 * and connection to the Handler overload typed for this class. toString returns a fixed label that
 * toChars and decode build once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetSearchingServiceConfigurationMessage implements Message<GetSearchingServiceConfigurationMessage.Handler> {
    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Calling back with this lets overload resolution on the handler pick the method for this
        // exact type.
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {

        void handle(GetSearchingServiceConfigurationMessage message, ManagementConnection connection);
    }

    @Override
    public String toString(){
        return label;
    }

    private static final String label = decode(toChars(""));

    // Single-character strings get an extra XOR before decoding.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x49;
        }
        return ac;
    }

    // XOR-decodes with a five-value repeating key.
    private static String decode(char ac[]) {
        int j;
        char ac1[];
        int i = (ac1 = ac).length;
        for (j = 0; i > j; ) {
            // Index 3 gives 3 % 5 = 3 and the case 3 key, and index 8 takes the same key.
            switch (j % 5) {
                case 0: // '\0'
                    ac1[j] ^= 0x49;
                    break;

                case 1: // '\001'
                    ac1[j] ^= 0x1d;
                    break;

                case 2: // '\002'
                    ac1[j] ^= 0x17;
                    break;

                case 3: // '\003'
                    ac1[j] ^= 0x5b;
                    break;

                default:
                    ac1[j] ^= 0x49;
                    break;
            }
            j++;
        }
        // intern makes equal results share one pooled instance.
        return (new String(ac1)).intern();
    }
}
