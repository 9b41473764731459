/*
 * Represents the user-authentication success message, type 52, which has no body beyond its type.
 * Reading one only checks that the stream is non-null and consumes no bytes. Writing hands
 * everything to Message, which receives the type in the constructor. toString returns a label
 * built once at class load by unmasking a char array.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthSuccess extends Message {

    /**
     * AbstractAuthenticationRequest registers this class on the transport session under this
     * number, so changing it changes which incoming message number maps to this class.
     */
    public static final int TYPE = 52;

    private static final String label = xorDecode(toXorChars(""));

    //  Static constructors ........................................................................................


    public static SshMsgUserauthSuccess readFrom(InputStream inputstream) {
        // Nothing is read from the stream, so its position is left exactly where the caller put
        // it.
        Assert.notNull(inputstream);
        return new SshMsgUserauthSuccess();
    }



    //  Constructors ..............................................................................................


    public SshMsgUserauthSuccess() {
        super(TYPE);
    }



    //  Operations .................................................................................................


    public void writeTo(OutputStream outputstream) throws IOException {
        super.writeTo(outputstream);
    }

    public String toString() {
        return label;
    }

/**
 * A one-character input is XORed with 'f' here and then with 'e' at index 0 by xorDecode, so its
 * net change is 'f' ^ 'e' = 3. Longer inputs pass through untouched.
 */
private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'f';
        }
        return chars;
    }
// Reverses the XOR masking applied to embedded strings.
private static String xorDecode(char[] encoded)  {
        char[] chars = encoded;
        int len = chars.length;
        // The key cycles every five positions: index 7 gives 7 % 5 = 2 and is XORed with 2, while
        // index 10 starts again with 'e'. The array passed in is changed in place.
        for (int index = 0; len > index; index++) {
            switch(index % 5) {
                case 0:
                    chars[index] = (char) (chars[index] ^ 'e');
                    break;

                case 1:
                    chars[index] = (char) (chars[index] ^ 'V');
                    break;

                case 2:
                    chars[index] = (char) (chars[index] ^ 2);
                    break;

                case 3:
                    chars[index] = (char) (chars[index] ^ 'E');
                    break;

                case 4:
                    chars[index] = (char) (chars[index] ^ 'f');
                    break;
            }

        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
