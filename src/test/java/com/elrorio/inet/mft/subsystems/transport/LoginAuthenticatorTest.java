package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.KeyMapsEvent;
import com.elrorio.inet.KeyMapsEventHandler;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.net.TransportAddress;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The transports' login with a public key: the key is taken from the account's own keys folder or from
 * the keys of the server's key store that are bound to the account.
 */
public class LoginAuthenticatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CommonEventContext domain;
    private Account account;
    private PublicKey bobsKey;
    private LoginAuthenticator authenticator;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("home");
        domain = new CommonEventContext("domain");
        account = new Account("alice", "alice", new char[0], new VirtualFileDescriptor[0], null);
        domain.attach((AccountRequestHandler) (request, context) -> {
            request.setAccount(account);
            return true;
        }, AccountRequest.class);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        bobsKey = generator.generateKeyPair().getPublic();
        PublicKeyMap store = new PublicKeyMap();
        store.set("bob", new PublicKeyRecord(bobsKey));
        domain.bind(KeyMapsEvent.class, (KeyMapsEventHandler) event -> event.setMaps(null, store));
        VirtualFileSystem files = new CompositeFileSystem(new LocalVirtualFile(new VirtualLocalFileDescriptor("/",
                new AccessPermissions(), false, false, true, home.getAbsolutePath(), false,
                new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention())));
        authenticator = new LoginAuthenticator(domain, new FolderCreator() {
            public VirtualFileSystem createFolder(Account account, String name, Collection<Group> groups) {
                return files;
            }

            public VirtualFileSystem createFolderFromFiles(VirtualFileDescriptor[] descriptors, Collection<Group> groups, String description, String destination) {
                return files;
            }
        });
    }

    @Test
    public void anAccountLogsInOnlyWithAStoreKeyBoundToIt() throws Exception {
        SessionContext session = new SessionContext(new TransportAddress("127.0.0.1", 22), new TransportAddress("127.0.0.1", 40000));
        for (String[] unbound : new String[][]{null, {}}) {
            account.setBindedKeys(unbound);
            try {
                authenticator.setPublicKey(session, "alice", bobsKey);
                fail("bob's key is not bound to alice");
            } catch (VirtualFileException expected) {
            }
        }

        account.setBindedKeys(new String[]{"bob"});
        authenticator.setPublicKey(session, "alice", bobsKey);
        assertEquals(account, session.account);
    }
}
