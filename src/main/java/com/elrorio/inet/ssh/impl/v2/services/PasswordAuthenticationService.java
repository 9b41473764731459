/*
 * Server-side SSH user authentication that accepts only the password method. handle sends the
 * banner, passes password requests to handlePassword, and answers any other method with a failure
 * listing authMethods, a single entry built in the static initializer.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.SessionContext;

public class PasswordAuthenticationService extends ServerAuthenticationService {
    private static final String[] authMethods;

    public PasswordAuthenticationService(CredentialsUpdater credentialsUpdater, String fingerPrints) {
        super(credentialsUpdater, fingerPrints);
    }

    public void handle(SshMsgUserauthRequest sshMsgUserauthRequest) {
        ConnectionContext connectionContext = sshMsgUserauthRequest.getConnection();

        sendBannerMessage(connectionContext);

        if (sshMsgUserauthRequest instanceof SshMsgUserauthRequestPassword) {
            handlePassword((SshMsgUserauthRequestPassword) sshMsgUserauthRequest);
        } else {
            // Non-password requests are refused with the flag false, with no credential check.
            sendFailureMessage(connectionContext, authMethods, false);
        }
        sshMsgUserauthRequest.setHandled();
    }

    private void handlePassword(SshMsgUserauthRequestPassword userauthRequestPassword) {
        ConnectionContext connectionContext = userauthRequestPassword.getConnection();
        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
        String username = userauthRequestPassword.getUsernameString();
        String password = userauthRequestPassword.getPasswordString();

        try {
            // Password-change requests are refused without checking the current password.
            if (userauthRequestPassword.getNewPasswordString() != null) {
                authenticationFailed(sessionContext, connectionContext, authMethods);
                return;
            }
            // A normal return authenticates the user at once. Any Exception from here or from
            // authenticationCompleted becomes authenticationFailed.
            authenticationService.setPassword(sessionContext, username, password);
            authenticationCompleted(connectionContext, username, userauthRequestPassword.getServiceString());
        } catch (Exception e) {
            authenticationFailed(sessionContext, connectionContext, authMethods);
        } finally {
            userauthRequestPassword.setHandled();
        }
    }

    static {
        // Built with toMaskedChars and then xorDecode, the same steps the other services use but
        // with this class's own masks.
        authMethods = new String[]{xorDecode(toMaskedChars(""))};
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-char input gets this XOR with 78 before xorDecode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 78);
        return chars;
    }

    private static String xorDecode(char[] data) {
        int i = 0;
        for (char[] chars = data; i < chars.length; i++) {
            // Each char is XORed in place with the key entry at i % 5. Interning lets equal
            // constants share one instance.
            chars[i] ^= (new int[]{'E', '\u0010', '_', 'S', 'N'})[i % 5];
        }
        return new String(data).intern();
    }
}
