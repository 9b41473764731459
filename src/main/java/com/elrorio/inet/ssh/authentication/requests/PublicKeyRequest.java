/*
 * Public-key authentication in two round trips. First a query carries a false flag, the key's
 * algorithm name and the encoded public key, and the server must answer with the key-accepted
 * class registered for number 60. Then the same fields are sent with a true flag plus a signature,
 * and that reply goes through assertSuccess. The key format is looked up from the public key's
 * algorithm name on every use. The signature covers the session id followed by the signed
 * request's fields.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PublicKeyRequest extends AbstractAuthenticationRequest {

    public static final String NAME = decode(toCharArray(""));
    private static final String charset = decode(toCharArray(""));
    private static final String errorPrefix = decode(toCharArray(""));

    // Constructors ...............................................................................................

    public PublicKeyRequest() {
    }

    public PublicKeyRequest(PublicKeyRequest source) {
        super(source);
    }

    // Operations .................................................................................................

    public Object clone() {
        return new PublicKeyRequest(this);
    }

    protected void onStart() {
        super.onStart();
        // AbstractKBIRequest and PasswordRequest register this same number 60 with other classes.
        session.registerMessage(60, SshMsgUserauthPkOk.class);
    }

    protected void execute() throws Exception {
        Message query = buildQueryRequest();
        session.sendMessage(query);

        Message queryResponse = receiveResponse();

        // If the key is not accepted, this throws before the private key is used, so no signature
        // is computed.
        assertKeyAccepted(queryResponse);

        Message request = buildSignedRequest();
        session.sendMessage(request);

        Message response = receiveResponse();

        assertSuccess(response);
    }

    /**
     * The FALSE flag marks a query that carries no signature.
     */
    private Message buildQueryRequest() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        SshBoolean.FALSE.writeTo(output);

        KeyFormat format = getKeyFormat();
        SshString.writeValue(format.getAlgorithm().getBytes(charset), output);
        SshString.writeValue(format.format(user.getKeyPair().getPublic()), output);

        return new SshMsgUserauthRequest(
                user.getName(), serviceName, NAME, output.toByteArray());
    }

    private Message buildSignedRequest() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // The TRUE flag announces that a signature string follows the public key.
        SshBoolean.TRUE.writeTo(output);

        KeyFormat format = getKeyFormat();
        SshString.writeValue(format.getAlgorithm().getBytes(charset), output);
        SshString.writeValue(format.format(user.getKeyPair().getPublic()), output);
        SshString.writeValue(signSessionData(), output);

        return new SshMsgUserauthRequest(
                user.getName(), serviceName, NAME, output.toByteArray());
    }

    /**
     * A new AlgorithmFactory is created on each call. The lookup is declared to throw
     * TransportException, which propagates out of execute.
     */
    private KeyFormat getKeyFormat() throws TransportException {
        String algorithm = user.getKeyPair().getPublic().getAlgorithm();
        return new AlgorithmFactory().getSshKeyFormat(algorithm);
    }

    /**
     * Builds the bytes to sign, in this order: session id as an SSH string, byte 50, user name,
     * service name, method name, a true flag, the algorithm name and the encoded public key. These
     * must use the same names, charset and key encoding as buildSignedRequest sends, or the
     * server's check of the signature will not match.
     */
    private byte[] signSessionData() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        SshString.writeValue(session.getSessionId(), output);

        SshByte.writeIntTo(50, output);
        SshString.writeValue(user.getName().getBytes(charset), output);
        SshString.writeValue(serviceName.getBytes(charset), output);
        SshString.writeValue(NAME.getBytes(charset), output);
        SshBoolean.writeBooleanTo(true, output);

        KeyFormat format = getKeyFormat();
        SshString.writeValue(format.getAlgorithm().getBytes(charset), output);
        SshString.writeValue(format.format(user.getKeyPair().getPublic()), output);

        // Only the signature bytes are returned. The signed data itself is not sent; it is only
        // written into the local buffer.
        return format.sign(output.toByteArray(), user.getKeyPair().getPrivate());
    }

    /**
     * Anything but the key-accepted message, including a failure message, becomes an
     * AuthenticationException with errorPrefix rather than a RequestFailureException.
     */
    private void assertKeyAccepted(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthPkOk) {
            return;
        }

        throw new AuthenticationException(errorPrefix + message);
    }private static char[] toCharArray(String source) {
        // A one-character input is XORed with ';' here and then with 'X' at index 0 by decode.
        char[] array = source.toCharArray();
        if (array.length == 1) {
            array[0] ^= ';';
        }
        return array;
    }
// Reverses the XOR masking applied to embedded strings.
private static String decode(char source[]) {
        char array[] = source;
        // For example, index 8 gives 8 % 5 = 3 and is XORed with '`'. The array is changed in
        // place.
        for (int index = 0, length = array.length; length > index; index++) {
            switch (index % 5) {
                case 0:
                    array[index] = (char)(array[index] ^ 'X');
                    break;

                case 1:
                    array[index] = (char)(array[index] ^ 's');
                    break;

                case 2:
                    array[index] = (char)(array[index] ^ '$');
                    break;

                case 3:
                    array[index] = (char)(array[index] ^ '`');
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
