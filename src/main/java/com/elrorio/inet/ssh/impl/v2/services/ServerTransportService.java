package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;
import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgServiceAcceptAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgServiceRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractTransportService;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexinit;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * This class implements the SSH V2 transport service on the server side.  It handles the protocol information exchange
 * and key exchange and sets up the secure connection of the already established SSH connection. <br>
 * In addition, it allows {@link BindHandler} instances to be bound to a service name. When the client requests a service
 * with such a name, the bound handler is called.
 */                                               
public class ServerTransportService extends AbstractTransportService implements StartProtocolVersionRequest.Handler, SshMsgServiceRequest.Handler {

    protected static final SshMsgAssembler[] ADDITIONAL_ASSEMBLERS;
    protected static final String SERVICE_STARTED_KEY;

    private final Map services;

    // masked string table
    private static final String[] STRINGS;

    static {
        String[] strings = new String[15];
        SERVICE_STARTED_KEY = unmask(toChars(""));
        strings[0] = unmask(toChars(""));
        strings[1] = unmask(toChars(""));
        strings[2] = unmask(toChars(""));
        strings[3] = unmask(toChars(""));
        strings[4] = unmask(toChars(""));
        strings[5] = unmask(toChars(""));
        strings[6] = unmask(toChars(""));
        strings[7] = unmask(toChars(""));
        strings[8] = unmask(toChars(""));
        strings[9] = unmask(toChars(""));
        strings[10] = unmask(toChars(""));
        strings[11] = unmask(toChars(""));
        strings[12] = unmask(toChars(""));
        strings[13] = unmask(toChars(""));
        strings[14] = unmask(toChars(""));
        STRINGS = strings;
        ADDITIONAL_ASSEMBLERS = new SshMsgAssembler[] { new SshMsgServiceRequestAssembler(), new SshMsgServiceAcceptAssembler() };
    }

    /**
     * Constructs a <code>ServerTransportService</code> instance for the given host keys.
     * @param hostKeyClasses the host key classes to be used
     */
    public ServerTransportService(Class[] hostKeyClasses) {
        super(hostKeyClasses);
        services = new HashMap();
    }

    /**
     * Binds the service provider to the given service name. Whenever the client asks for the service being
     * bound, this service provider is initiated/called.
     * @param serviceName the service name to bind the provider to
     * @param provider the service provider to bind
     */
    public void bindService(String serviceName, BindHandler provider) {
        Assert.notNull(serviceName);
        Assert.notNull(provider);
        services.put(serviceName, provider);
    }

    /**
     * Removes the service provider bound to the given service name.
     * @param serviceName the name of the service name to unbind.
     */
    public void unbindService(String serviceName) {
        services.remove(serviceName);
    }
    
    /**
     * Returns the <code>BindHandler</code> instance bound to the given service name. {@linkplain #bindService(String, BindHandler)}
     * @param serviceName the service name
     * @return the service provider, or <code>null</code> if no provider for the given service name is bound
     */
    public BindHandler getService(String serviceName) {
        return (BindHandler) services.get(serviceName);
    }

    /**
     * Returns the list of all services currently bound.
     * @return the array of bound service names.
     */
    public String[] getServices() {
        Collection collection = services.keySet();
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    /**
     * Binds all internal event handlers and starts the key exchange, if the remote protocol version is supported.
     */
    public void handle(StartProtocolVersionRequest request) {
        ConnectionContext session = request.getSession();
        if (supports(session)) {
            initMessageChannel(session);
            bindMessageAssemblers(session);
            bindSessionEvents(session);
            new ProtocolEvent(this, session).dispatch();
            startKeyExchange(session);
            request.setHandled();
        }
    }

    /**
     * Starts the requested service, if such a service exists
     */
    public void handle(SshMsgServiceRequest request) {
        ConnectionContext context = request.getConnection();
        // a service may be started only once
        if (context.getAttribute(SERVICE_STARTED_KEY) != null || context.getAttribute(STRINGS[13]) != null) {
            disconnect(context, 2, STRINGS[12]);
		} else {
            BindHandler service = (BindHandler) services.get(request.getServiceNameString());
            if (service != null) {
                new SshMsgServiceAccept(context, request.getServiceNameString()).send();
                service.bind(context);
                context.setAttribute(SERVICE_STARTED_KEY, Boolean.TRUE);
            } else disconnect(context, 7, STRINGS[14]);
        }
        request.setHandled();
    }
    
    protected boolean supports(ConnectionContext context) {
        try {
            ProtocolVersion remotePV = SessionOptions.getRemoteVersion(context);
            return 2 == remotePV.getMajor() || (remotePV.getMajor() == 1 && remotePV.getMinor() == 99);
        } catch (HandleException x) {
            return false;
        }
    }
    
    /**
     * Binds the transport assemblers and the service request/accept assemblers.
     */
    protected void bindMessageAssemblers(ConnectionContext context) {
        bindMessageAssemblers(context, ASSEMBLERS);
        bindMessageAssemblers(context, ADDITIONAL_ASSEMBLERS);
    }

    /**
     * Additionally binds this service to service request messages.
     */
    @Override
    protected void bindSessionEvents(ConnectionContext context) {
        super.bindSessionEvents(context);
        context.bind(SshMsgServiceRequest.class, this);
    }

    /**
     * This method computes the entire list of algorithms, based on the client's and server's kex message. Each
     * negotiated algorithm is stored as an attribute of the connection.
     * @param session the connection to process
     */
    @Override
    protected void computeAlgorithms(ConnectionContext session) {
        SshMsgKexinit kexc = (SshMsgKexinit) session.getAttribute(STRINGS[11]);
        SshMsgKexinit kexs = (SshMsgKexinit) session.getAttribute(STRINGS[7]);
        session.setAttribute(STRINGS[9], findCommonAlgorithm(kexs.getKexAlgorithmsList(), kexc.getKexAlgorithmsList(), true));
        session.setAttribute(STRINGS[4], findCommonAlgorithm(kexs.getServerHostKeyAlgorithmsList(), kexc.getServerHostKeyAlgorithmsList(), true));
        session.setAttribute(STRINGS[5], findCommonAlgorithm(kexs.getClientServerEncryptionAlgorithmsList(), kexc.getClientServerEncryptionAlgorithmsList(), true));
        session.setAttribute(STRINGS[2], findCommonAlgorithm(kexs.getServerClientEncryptionAlgorithmsList(), kexc.getServerClientEncryptionAlgorithmsList(), true));
        session.setAttribute(STRINGS[0], findCommonAlgorithm(kexs.getClientServerMacAlgorithmsList(), kexc.getClientServerMacAlgorithmsList(), true));
        session.setAttribute(STRINGS[1], findCommonAlgorithm(kexs.getServerClientMacAlgorithmsList(), kexc.getServerClientMacAlgorithmsList(), true));
        session.setAttribute(STRINGS[8], findCommonAlgorithm(kexs.getClientServerCompressionAlgorithmsList(), kexc.getClientServerCompressionAlgorithmsList(), true));
        session.setAttribute(STRINGS[3], findCommonAlgorithm(kexs.getServerClientCompressionAlgorithmsList(), kexc.getServerClientCompressionAlgorithmsList(), true));
        session.setAttribute(STRINGS[10], findCommonAlgorithm(kexs.getClientServerLanguagesList(), kexc.getClientServerLanguagesList(), false));
        session.setAttribute(STRINGS[6], findCommonAlgorithm(kexs.getServerClientLanguagesList(), kexc.getServerClientLanguagesList(), false));
    }

    /**
     * Method which instantiates the cipher instance for data received from the connection, based on the previously
     * negotiated algorithms.
     * @param session the connection to process
     * @return the cipher instance
     */
    @Override
    protected Cipher createIncomingCipher(ConnectionContext session) {
        String cipherAlgorithm = (String) session.getAttribute(STRINGS[5]);
        CipherFactory cipherFactory = (CipherFactory) ciphers.get(cipherAlgorithm);
        return cipherFactory.createDecipher(createKey(session, cipherFactory.getKeyLength(), 'C'),
                                            createKey(session, cipherFactory.getBlockLength(), 'A'));
    }

    /**
     * Method which instantiates the cipher instance for sending data to the connection, based on the previously
     * negotiated algorithms.
     * @param session the connection to process
     * @return the cipher instance
     */
    @Override
    protected Cipher createOutgoingCipher(ConnectionContext session) {
        String cipherAlgorithm = (String) session.getAttribute(STRINGS[2]);
        CipherFactory cipherFactory = (CipherFactory) ciphers.get(cipherAlgorithm);
        return cipherFactory.createEncipher(createKey(session, cipherFactory.getKeyLength(), 'D'),
                                            createKey(session, cipherFactory.getBlockLength(), 'B'));
    }

    /**
     * Method which instantiates the MAC instance for data received from the connection, based on the previously
     * negotiated algorithms.
     * @param session the connection to process
     * @return the MAC instance
     */
    @Override
    protected Mac createIncomingMac(ConnectionContext session) {
        String macAlgorithm = (String) session.getAttribute(STRINGS[0]);
        MacFactory macFactory = (MacFactory) macs.get(macAlgorithm);
        return macFactory.create(createKey(session, macFactory.getKeyLength(), 'E'));
    }

    /**
     * Method which instantiates the MAC instance for sending data to the connection, based on the previously
     * negotiated algorithms.
     * @param session the connection to process
     * @return the MAC instance
     */
    @Override
    protected Mac createOutgoingMac(ConnectionContext session) {
        String macAlgorithm = (String) session.getAttribute(STRINGS[1]);
        MacFactory macFactory = (MacFactory) macs.get(macAlgorithm);
        return macFactory.create(createKey(session, macFactory.getKeyLength(), 'F'));
    }

    /**
     * Method which instantiates the compression instance for data received from the connection, based on the previously
     * negotiated algorithms.
     * @param session the connection to process
     * @return the compression instance
     */
    @Override
    protected Compression createIncomingCompression(ConnectionContext session) {
        String compressionAlgorithm = (String) session.getAttribute(STRINGS[8]);
        CompressionFactory compressionFactory = (CompressionFactory) compressions.get(compressionAlgorithm);
        return compressionFactory.createDecompressor();
    }

    /**
     * Method which instantiates the compression instance for sending data to the connection, based on the previously
     * negotiated algorithms.
     * @param session the connection to process
     * @return the compression instance
     */
    @Override
    protected Compression createOutgoingCompression(ConnectionContext session) {
        String compressionAlgorithm = (String) session.getAttribute(STRINGS[3]);
        CompressionFactory compressionFactory = (CompressionFactory) compressions.get(compressionAlgorithm);
        return compressionFactory.createCompressor();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
