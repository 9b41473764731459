/*
 * Authenticates with one exchange: it sends a user-authentication request with empty method data
 * and reads one reply. A success returns normally, a failure message raises
 * RequestFailureException, and any other reply raises AuthenticationException, all through the
 * base class. Banner messages arriving before the reply are collected by receiveResponse.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;

public class NoneRequest extends AbstractAuthenticationRequest {

    public static final String NAME = decode(toCharArray(""));

    // Constructors ...............................................................................................

    public NoneRequest() {
    }

    public NoneRequest(NoneRequest source) {
        super(source);
    }

    // Operations .................................................................................................

    public Object clone() {
        return new NoneRequest(this);
    }

    /**
     * No request-specific message numbers are registered here, so only the base failure, success
     * and banner classes are expected.
     */
    protected void execute() throws Exception {
        Message request = buildRequest();
        session.sendMessage(request);

        Message response = receiveResponse();

        assertSuccess(response);
    }

    private Message buildRequest() {
        // user must be set, or user.getName() fails with a NullPointerException. The empty byte
        // array means no method fields follow the method name.
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, new byte[0]);
    }private static char[] toCharArray(String source) {
        // A one-character input is XORed with '\005' here and then with '6' at index 0 by decode.
        char[] array = source.toCharArray();
        if (array.length == 1) {
            array[0] ^= '\005';
        }
        return array;
    }
// Reverses the XOR masking applied to embedded strings.
private static String decode(char source[]) {
        char array[] = source;
        // For example, index 3 gives 3 % 5 = 3 and is XORed with 'D'. The array is changed in
        // place.
        for (int index = 0, length = array.length; length > index; index++) {
            switch (index % 5) {
                case 0:
                    array[index] = (char)(array[index] ^ '6');
                    break;

                case 1:
                    array[index] = (char)(array[index] ^ '\f');
                    break;

                case 2:
                    array[index] = (char)(array[index] ^ '+');
                    break;

                case 3:
                    array[index] = (char)(array[index] ^ 'D');
                    break;

                case 4:
                default:
                    array[index] = (char)(array[index] ^ '\005');
                    break;
            }
        }

        return new String(array).intern();
    }
}
