/*
 * Password authentication in one round trip. It builds a request whose data is a false flag
 * followed by the user's password, written as an SSH string in the class's charset, then sends it
 * and checks the reply. assertSuccess is overridden so that a password-change request from the
 * server raises PasswordExpiredException carrying the server's prompt. That change request is
 * registered for number 60 in onStart.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PasswordRequest extends AbstractAuthenticationRequest {

    public static final String NAME = decode(toCharArray(""));
    private static final String charset = decode(toCharArray(""));

    // Constructors ...............................................................................................

    public PasswordRequest() {
    }

    public PasswordRequest(PasswordRequest source) {
        super(source);
    }

    // Operations .................................................................................................

    public Object clone() {
        return new PasswordRequest(this);
    }

    protected void onStart() {
        super.onStart();
        // AbstractKBIRequest and PublicKeyRequest register this same number 60 with other classes.
        session.registerMessage(60,
                SshMsgUserauthPasswdChangeReq.class);
    }

    protected void execute() throws Exception {
        Message request = buildPasswordRequest();
        session.sendMessage(request);

        Message response = receiveResponse();

        assertSuccess(response);
    }

    /**
     * The change request is tested before delegating, so it is not reported as an unexpected reply
     * by the base check.
     */
    protected void assertSuccess(Message message)
            throws AuthenticationException {
        if (message instanceof SshMsgUserauthPasswdChangeReq) {
            String prompt = ((SshMsgUserauthPasswdChangeReq)message).getPromt();
            throw new PasswordExpiredException(prompt);
        } else {
            super.assertSuccess(message);
        }
    }

    private Message buildPasswordRequest() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The FALSE flag comes first, and exactly one password string follows it.
        SshBoolean.FALSE.writeTo(output);
        // getBytes with a charset name throws UnsupportedEncodingException, an IOException, if
        // that charset is unknown. A null password fails with a NullPointerException.
        SshString.writeValue(user.getPassword().getBytes(charset), output);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, output.toByteArray());
    }private static char[] toCharArray(String source) {
        // A one-character input is XORed with ';' here and then with ']' at index 0 by decode.
        char[] array = source.toCharArray();
        if (array.length == 1) {
            array[0] ^= ';';
        }
        return array;
    }
// Reverses the XOR masking applied to embedded strings.
private static String decode(char source[]) {
        char array[] = source;
        // For example, index 2 gives 2 % 5 = 2 and is XORed with '.'. The array is changed in
        // place.
        for (int index = 0, length = array.length; length > index; index++) {
            switch (index % 5) {
                case 0:
                    array[index] = (char)(array[index] ^ ']');
                    break;

                case 1:
                    array[index] = (char)(array[index] ^ 'k');
                    break;

                case 2:
                    array[index] = (char)(array[index] ^ '.');
                    break;

                case 3:
                    array[index] = (char)(array[index] ^ 'l');
                    break;

                case 4:
                default:
                    array[index] = (char)(array[index] ^ ';');
                    break;
            }
        }

        return new String(array).intern();
    }
}
