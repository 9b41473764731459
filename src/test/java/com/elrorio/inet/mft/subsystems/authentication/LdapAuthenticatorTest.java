package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.util.event.CommonEventContext;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.PrintWriterLogger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import static org.junit.Assert.fail;

/**
 * The management service's test of a domain's LDAP authentication (TestAuthenticationServiceMessage), handled
 * by the LdapAuthenticator that ServerApplication makes, against a directory server of the test's own on
 * loopback. The directory context's factory, its environment's keys and the server URL's pattern are empty
 * hidden strings, so no bind reaches the server and even a right login and password are refused.
 */
public class LdapAuthenticatorTest {

    /**
     * The entry checked below is added under this base.
     */
    private static final String PEOPLE = "ou=people,dc=example,dc=com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private InMemoryDirectoryServer directory;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh in-memory directory, shut down after it.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 picks a free loopback port, read back with getListenPort. Null means no TLS
        // socket factory.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
        // The password is stored as given, so a simple bind with "secret" succeeds.
        directory.add("dn: uid=alice," + PEOPLE, "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: Smith", "userPassword: secret");
        directory.startListening();
    }

    @After
    public void tearDown() {
        // true also closes connections that are still open.
        directory.shutDown(true);
    }

    @Test
    public void aRightLoginIsRefusedAtTheEmptyDirectorySettings() throws Exception {
        int port = directory.getListenPort();
        // the directory takes alice's login
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + port);
        env.put(Context.SECURITY_PRINCIPAL, "uid=alice," + PEOPLE);
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        // Creating the context performs the bind and throws if the directory refuses it. This
        // proves the credentials are right, so the refusal below comes from the authenticator.
        new InitialDirContext(env).close();

        File dir = tmp.newFolder("server");
        FileResourceManager resources = new FileResourceManager(dir.getAbsolutePath(), tmp.newFolder("tx").getAbsolutePath(), false,
                new PrintWriterLogger(new PrintWriter(Writer.nullWriter()), "tx", false));
        // The transaction manager is started before the store uses it.
        resources.start();
        LdapAuthenticator authenticator = new LdapAuthenticator("ldap",
                new DataFileStore(new File(dir, "services"), "service", "configuration", resources, new byte[16], new byte[8]));
        // The descriptor points at the same server, entry and password as the direct bind above.
        LDAPAuthenticationServiceDescriptor descriptor = new LDAPAuthenticationServiceDescriptor("127.0.0.1", port, 5000,
                "uid=alice," + PEOPLE, "uid=alice," + PEOPLE, "secret", PEOPLE, "(uid=alice)", null, null, false,
                new LdapFailoverServerParameters[0]);
        try {
            // Only RequestFailedException counts as the refusal. Any other exception fails the
            // test.
            authenticator.handle(new ServiceDescriptorRequest3(descriptor, "alice", "secret", "127.0.0.1"), new CommonEventContext("server"));
            fail("the directory settings are empty hidden strings");
        } catch (RequestFailedException expected) {
        }
    }
}
