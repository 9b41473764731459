/*
 * Holds a local address, a remote address and a name in public final fields; the constructor does
 * not check them for null. toString puts a label string before each value, wraps the name in
 * single quotes and closes with a brace.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.net.TransportAddress;

public class TransportEndpoints {

    public final TransportAddress localAddress;
    public final TransportAddress remoteAddress;
    public final String name;

    public TransportEndpoints(TransportAddress localAddress, TransportAddress remoteAddress, String name) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        this.name = name;
    }

    public String toString() {
        // Uses the labels in reverse order: [2] before the local address, [1] before the remote
        // address and [0] before the name.
        return labels[2] + localAddress + labels[1] + remoteAddress + labels[0] + name + '\'' + '}';
    }
    private static final String labels[] = {
        unmaskString(unmaskChars("")), unmaskString(unmaskChars("")), unmaskString(unmaskChars(""))
    };
    private static char[] unmaskChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 108;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String unmaskString(char input[]) {
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 97;
                    break;

                case 1:
                    paramChar = 55;
                    break;

                case 2:
                    paramChar = 19;
                    break;

                case 3:
                    paramChar = 64;
                    break;

                default:
                    paramChar = 108;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
