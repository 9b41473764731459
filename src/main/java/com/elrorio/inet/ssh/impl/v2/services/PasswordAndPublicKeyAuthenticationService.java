/*
 * Authenticates SSH users on the server by requiring both a password and a public-key signature
 * for the same user name, in either order. handle sends the banner, passes password and public-key
 * requests to their handlers, and answers any other method with a failure listing authMethods.
 * When a handler succeeds, it checks the connection attribute left by the other method. If that
 * attribute holds the same user name, the pair is complete and authenticationCompleted runs.
 * Otherwise the handler records the user under its own attribute and sends a failure with the flag
 * set to true.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ssh.impl.v2.common.TransportOptions;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class PasswordAndPublicKeyAuthenticationService extends ServerAuthenticationService {
    /**
     * Built in the static block. Index 0 is the disconnect message. Index 1 is the second argument
     * to each string write in buildSignatureData. Index 2 is the method name that gets signed, and
     * it is the same instance as the second entry of authMethods.
     */
    private static final String[] strings;
    private static final String[] authMethods;
    /**
     * Connection attribute keys. Each holds the user name that passed one method and is still
     * waiting for the other.
     */
    private static final String publicKeyAttribute;
    private static final String passwordAttribute;

    public PasswordAndPublicKeyAuthenticationService(CredentialsUpdater credentialsUpdater, String fingerPrints) {
        super(credentialsUpdater, fingerPrints);
    }

    public void handle(SshMsgUserauthRequest sshMsgUserauthRequest) {
        ConnectionContext connectionContext = sshMsgUserauthRequest.getConnection();

        sendBannerMessage(connectionContext);

        if (sshMsgUserauthRequest instanceof SshMsgUserauthRequestPassword) {
            handlePassword((SshMsgUserauthRequestPassword) sshMsgUserauthRequest);
        } else if (sshMsgUserauthRequest instanceof SshMsgUserauthRequestPublickey) {
            handlePublicKey((SshMsgUserauthRequestPublickey) sshMsgUserauthRequest);
        } else {
            // Any other method is refused with the flag false and never changes the two-step
            // state.
            sendFailureMessage(connectionContext, authMethods, false);
        }
        sshMsgUserauthRequest.setHandled();
    }

    private void handlePassword(SshMsgUserauthRequestPassword userauthRequestPassword) {
        ConnectionContext connectionContext = userauthRequestPassword.getConnection();

        // Cleared first, so any new password attempt, even one that fails, cancels an earlier
        // password success. The user must pass the password again before the key step can complete
        // the pair.
        connectionContext.removeAttribute(passwordAttribute);

        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
        String username = userauthRequestPassword.getUsernameString();
        String password = userauthRequestPassword.getPasswordString();

        try {
            // A request that carries a new password is refused without checking the current one.
            if (userauthRequestPassword.getNewPasswordString() != null) {
                authenticationFailed(sessionContext, connectionContext, authMethods);
                return;
            }

            // Completion only follows a normal return. Any Exception thrown here or below lands in
            // the catch and becomes authenticationFailed.
            authenticationService.setPassword(sessionContext, username, password);

            // Example: a verified key for "alice" leaves publicKeyAttribute as "alice", so a
            // password for "alice" completes. A password for "bob" instead stores "bob" under
            // passwordAttribute and waits. A missing attribute also takes the waiting branch.
            if (!username.equals(connectionContext.getAttribute(publicKeyAttribute))) {
                connectionContext.setAttribute(passwordAttribute, username);
                sendFailureMessage(connectionContext, authMethods, true);
            } else {
                // passwordAttribute was already removed above, so both attributes are empty after
                // completion.
                connectionContext.removeAttribute(publicKeyAttribute);
                authenticationCompleted(connectionContext, username, userauthRequestPassword.getServiceString());
            }

        } catch (Exception e) {
            authenticationFailed(sessionContext, connectionContext, authMethods);
        } finally {
            userauthRequestPassword.setHandled();
        }
    }

    private void handlePublicKey(SshMsgUserauthRequestPublickey userauthRequestPublicKey) {
        ConnectionContext connectionContext = userauthRequestPublicKey.getConnection();

        // Cleared first, as in handlePassword, so only the latest key attempt counts toward the
        // pair.
        connectionContext.removeAttribute(publicKeyAttribute);

        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
        String username = userauthRequestPublicKey.getUsernameString();
        String serviceName = userauthRequestPublicKey.getServiceString();

        try {
            // Turns the wire algorithm name and key blob into a PublicKey. If this fails, no later
            // step runs.
            RestorePublicKeyRequest restoreKeyRequest = new RestorePublicKeyRequest(connectionContext, userauthRequestPublicKey.getKeyAlgorithmString(), userauthRequestPublicKey.getPublicKey());
            PublicKey publicKey = restoreKeyRequest.fire().getPublicKey();
            authenticationService.setPublicKey(sessionContext, username, publicKey);

            // With no signature the client is only asking whether the key is acceptable. The PK_OK
            // reply sets no attribute, so a query alone never counts toward the pair.
            if (userauthRequestPublicKey.getSignature() == null) {
                sendPublicKeyOk(connectionContext, userauthRequestPublicKey);
            } else {
                byte[] signatureData = buildSignatureData(connectionContext, username, serviceName, userauthRequestPublicKey.getKeyAlgorithm(), userauthRequestPublicKey.getPublicKey());
                VerifySignatureRequest verifySignatureRequest = new VerifySignatureRequest(connectionContext, signatureData, userauthRequestPublicKey.getSignature(), publicKey);
                // The result is not read; the pair check runs only if fire returns without
                // throwing.
                verifySignatureRequest.fire();

                if (!username.equals(connectionContext.getAttribute(passwordAttribute))) {
                    connectionContext.setAttribute(publicKeyAttribute, username);
                    sendFailureMessage(connectionContext, authMethods, true);
                } else {
                    connectionContext.removeAttribute(passwordAttribute);
                    authenticationCompleted(connectionContext, username, userauthRequestPublicKey.getServiceString());
                }
            }
        } catch (Request.RequestException ex) {
            // A RequestException from either request is reported as an ordinary failed attempt
            // listing authMethods.
            authenticationFailed(sessionContext, connectionContext, authMethods);
        } catch (Throwable e) {
            // Any other Throwable ends the connection with reason 11 and strings[0] instead of
            // sending a failure reply.
            disconnect(connectionContext, 11, strings[0]);
        } finally {
            userauthRequestPublicKey.setHandled();
        }
    }

    /**
     * Rebuilds the bytes the client signed, in this order: session id, message number, user name,
     * service name, method name strings[2], a true flag, then the key algorithm and key blob as
     * received. Any change in order or encoding makes valid signatures fail.
     */
    private byte[] buildSignatureData(ConnectionContext connectionContext, String username, String serviceName, byte[] keyAlgorithm, byte[] keyBinary) throws Exception {
        ByteArrayOutputStream signatureDataStream = new ByteArrayOutputStream();
        // The session id from the transport ties the signature to this session.
        SshString.writeValue(TransportOptions.getSessionId(connectionContext), signatureDataStream);
        // SSH_MSG_USERAUTH_REQUEST
        SshByte.writeValue(50, signatureDataStream);
        SshString.writeValue(username, strings[1], signatureDataStream);
        SshString.writeValue(serviceName, strings[1], signatureDataStream);
        SshString.writeValue(strings[2], strings[1], signatureDataStream);
        SshBoolean.writeValue(true, signatureDataStream);
        SshString.writeValue(keyAlgorithm, signatureDataStream);
        SshString.writeValue(keyBinary, signatureDataStream);
        return signatureDataStream.toByteArray();
    }

    /**
     * Echoes the client's algorithm name and key blob back as the response.
     */
    private void sendPublicKeyOk(ConnectionContext connectionContext, SshMsgUserauthRequestPublickey publickey) {
        new SshMsgUserauthPkOk(connectionContext, publickey.getKeyAlgorithmString(), publickey.getPublicKey())
                .asResponse()
                .send();
    }

    static {
        // Each constant passes through toMaskedChars and then xorDecode. authMethods is assigned
        // last because it reuses strings[2].
        publicKeyAttribute = xorDecode(toMaskedChars(""));
        passwordAttribute = xorDecode(toMaskedChars(""));
        strings = new String[]{xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))};
        authMethods = new String[]{xorDecode(toMaskedChars("")), strings[2]};
    }

    /**
     * XORs every char in place with a five-entry key chosen by i % 5 (index 7 uses entry 2), so
     * the caller's array is changed. The result is interned, so equal constants share one
     * instance.
     */
    private static String xorDecode(char[] data) {
        int i = 0;
        for (char[] chars = data; i < chars.length; i++) {
            chars[i] ^= (new int[]{'C', 'I', '_', '8', 'a'})[i % 5];
        }
        return new String(data).intern();
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-char input gets this extra XOR with 97 before xorDecode; longer inputs pass
        // through unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 97);
        return chars;
    }


}
