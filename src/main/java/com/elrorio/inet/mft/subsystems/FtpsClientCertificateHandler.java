/*
 * Loads FTPS client certificates into a FtpsTransfer from either of two key sources. A file-based
 * provider's file and password go straight to setClientCertificates. For a server-side provider,
 * it posts a KeyPairRequest for the provider's alias on the event context. It then puts the
 * returned private key and certificate chain into a newly created KeyStore under that alias and
 * hands that store to the transfer.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.KeyStoreTools;

import java.security.KeyStore;

public class FtpsClientCertificateHandler implements FileKeyProvider.Handler, ServerKeyProvider.Handler {

    private final EventContext eventContext;
    private final FtpsTransfer ftpsTransfer;

    public FtpsClientCertificateHandler(EventContext eventContext, FtpsTransfer ftpsTransfer) {
        // Only the event context is asserted; the transfer is stored as given and is first used
        // inside the handle methods.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.ftpsTransfer = ftpsTransfer;
    }

    public void handle(FileKeyProvider provider) throws Exception {
        ftpsTransfer.setClientCertificates(provider.getFile(), provider.getFilePassword());
    }

    public void handle(ServerKeyProvider provider) throws Exception {
        ftpsTransfer.setClientCertificates(createKeyStore(provider.getKeyAlias()), "");
    }

    private KeyStore createKeyStore(String alias) throws Exception {
        // The request comes back from post and its private key and certificate chain are read for
        // the new entry.
        KeyPairRequest keyPairRequest = eventContext.post(new KeyPairRequest(alias));
        KeyStore store = KeyStoreTools.create(storeType, "", null);
        // The key entry is stored under the same alias that was requested, with a zero-length
        // password array.
        store.setKeyEntry(alias, keyPairRequest.getPrivateKey(), new char[0], keyPairRequest.getCertificates());
        return store;
    }

    /**
     * Assigned once in the static initialiser below and used as the type for every KeyStore this
     * class creates.
     */
    private static final String storeType;

    // Decodes an entry of the string table.
    private static char[] toChars(String s){
        // Same scheme as decode's keys: single-character inputs get an extra XOR here, longer ones
        // are copied unchanged.
        char[]chars=s.toCharArray();
        if(chars.length==1)
            chars[0]^='\26';
        return chars;
    }

    private static String decode(char[]chars){
        // Each character is XORed with a key chosen by its index modulo 5.
        for(int i=0,length=(chars).length;i<length;i++)
            switch(i%5){
                case 0:
                    chars[i]^='E';
                    break;
                case 1:
                    chars[i]^='B';
                    break;
                case 2:
                    chars[i]^='&';
                    break;
                case 3:
                    chars[i]^='+';
                    break;
                default:
                    chars[i]^='\26';
            }
        return new String(chars).intern();
    }

    static{storeType=decode(toChars(""));}

}
