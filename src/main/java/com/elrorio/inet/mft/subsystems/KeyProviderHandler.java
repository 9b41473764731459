/*
 * Applies key providers to SSH parameters. A file-based provider sets a private key file and its
 * password. A server-based provider posts a key pair request through the event context and sets
 * the key pair it gets back. Both handlers write into the parameters object given at construction.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

public class KeyProviderHandler implements FileKeyProvider.Handler, ServerKeyProvider.Handler {
    private final EventContext context;
    private final SshParameters parameters;

    public KeyProviderHandler(EventContext context, SshParameters parameters) {
        Assert.notNull(context);
        this.context = context;
        this.parameters = parameters;
    }


    @Override
    public void handle(FileKeyProvider keyProvider) {
        File privateKeyFile = new File(keyProvider.getFile());
        String privateKeyFilePassword = keyProvider.getFilePassword();
        parameters.setPrivateKey(privateKeyFile, privateKeyFilePassword);
    }

    @Override
    public void handle(ServerKeyProvider keyProvider) throws Exception {
        parameters.setKeyPair(loadKeyPair(keyProvider.getKeyAlias()));
    }

    /**
     * context.post returns the answered request. The public key comes from the first certificate
     * in its chain, and the private key from the same request.
     */
    private KeyPair loadKeyPair(String keyAlias) throws Exception {
        KeyPairRequest request = context.post(new KeyPairRequest(keyAlias));
        return new KeyPair(request.getCertificates()[0].getPublicKey(), request.getPrivateKey());
    }

}
