/*
 * Runs keyboard-interactive style authentication. execute sends an initial request whose method
 * data is two empty SSH strings, then loops, passing each info request from the server to the
 * subclass's processServerRequest and sending back its answer. The loop ends when a reply other
 * than an info request arrives, which assertSuccess accepts or turns into an exception. It also
 * ends once the cancel flag is seen after a round. onStart adds the info-request class for message
 * number 60 on top of the base registrations.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {

    public static final String NAME = decode(toCharArray(""));
    protected static final String CHARSET_NAME = decode(toCharArray(""));

    // Constructors ...............................................................................................

    protected AbstractKBIRequest() {
    }

    protected AbstractKBIRequest(AbstractKBIRequest source) {
        super(source);
    }

    // Operations .................................................................................................

    protected void onStart() {
        super.onStart();
        // PasswordRequest and PublicKeyRequest register this same number 60 with their own
        // classes.
        session.registerMessage(60, SshMsgUserauthInfoRequest.class);
    }

    protected void execute() throws Exception {
        Message request = getInitialRequestMessage();
        session.sendMessage(request);

        Message response;
        do {
            // receiveResponse has already skipped banners, so the response is either an info
            // request or the final reply.
            response = receiveResponse();
            if (!(response instanceof SshMsgUserauthInfoRequest)) {
                assertSuccess(response);
                return;
            }

            Message answer = processServerRequest((SshMsgUserauthInfoRequest) response);

            // The answer is sent before the cancel flag is tested, so cancellation takes effect
            // only after the current round. A canceled loop returns without calling assertSuccess,
            // so no exception is raised.
            session.sendMessage(answer);
        } while (canceled.isFalse());
    }

    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest msgInfoRequest)
            throws IOException;

    /**
     * Both empty strings are written with SshString.writeValue, which fills the two method fields.
     * user.getName() requires that setUser was called before the start.
     */
    protected Message getInitialRequestMessage() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        SshString.writeValue(new byte[0], output);
        SshString.writeValue(new byte[0], output);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, output.toByteArray());
    }

    /**
     * Returns normally only for an info request. Any other message, including a failure, becomes
     * an AuthenticationException with errorPrefix and the message text.
     */
    protected void assertIsInfoRequest(Message response) throws AuthenticationException {
        if (response instanceof SshMsgUserauthInfoRequest) {
            return;
        }

        throw new AuthenticationException(errorPrefix + response);
    }

    private static final String errorPrefix = decode(toCharArray(""));
    private static char[] toCharArray(String source) {
        // A one-character input is XORed with 'a' here and then with '8' at index 0 by decode.
        char[] array = source.toCharArray();
        if (array.length == 1) {
            array[0] ^= 'a';
        }
        return array;
    }

    // Reverses the XOR masking applied to embedded strings.
    private static String decode(char source[]) {
        char array[] = source;
        // For example, index 6 gives 6 % 5 = 1 and is XORed with 'K'. The array is changed in
        // place.
        for (int index = 0, length = array.length; length > index; index++) {
            switch (index % 5) {
                case 0:
                    array[index] = (char)(array[index] ^ '8');
                    break;

                case 1:
                    array[index] = (char)(array[index] ^ 'K');
                    break;

                case 2:
                    array[index] = (char)(array[index] ^ 'r');
                    break;

                case 3:
                    array[index] = (char)(array[index] ^ '<');
                    break;

                case 4:
                default:
                    array[index] = (char)(array[index] ^ 'a');
                    break;
            }
        }

        return new String(array).intern();
    }
}
