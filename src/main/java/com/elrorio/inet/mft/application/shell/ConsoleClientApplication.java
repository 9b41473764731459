/*
 * Entry point of a console client. main registers the BouncyCastle security provider and then
 * builds the application, whose constructor creates a ClientManager over an SSL-protected socket
 * connector, plus a HeartBeat and a ShellController that gets both of them. run hands control to
 * the controller's read-and-dispatch loop, which only returns on exit or when connecting fails.
 * Resource bundle names, file paths and the host come from a string table decoded when the class
 * loads.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.inet.mft.application.ApplicationSettings;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLParametersFile;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

public class ConsoleClientApplication {
    private static final String bundleName = decode(toChars(""));
    private Manager manager;
    private HeartBeat heartBeat;
    private ShellController shellController;

    public static void main(String[] args) throws Exception {
        // Registered before the constructor runs, so the provider is already installed when the
        // keystore and SSL context factory are built in initManager.
        java.security.Security.addProvider( new org.bouncycastle.jce.provider.BouncyCastleProvider());
        new ConsoleClientApplication().run();
    }

    /**
     * Private, so main is the only place that creates an instance; initManager must run first
     * because the controller needs the manager and heartBeat it assigns.
     */
    private ConsoleClientApplication() throws Exception {
        initManager();
        shellController = new ShellController(manager, heartBeat, new Resources(bundleName));
    }

    public void handle(GetStringRequest request) {
        // Looks up the request's code in the English bundle; ResourceBundle throws
        // MissingResourceException when either the bundle or the key is missing.
        request.setValue(ResourceBundle.getBundle(bundleName, Locale.ENGLISH).getString(request.getCode()));
    }

    private void run() throws Exception {
        shellController.run();
    }

    private void initManager() throws Exception {
        new ManagerConfigurationFile(new FileSource(strings[4]));
        // The connector threads come from a cached pool made by a daemon thread factory, so idle
        // connector threads do not keep the JVM running once the shell exits.
        SocketConnectorFactory socketConnectorFactory = new SocketConnectorFactory(
                5,
                null, null,
                Executors.newCachedThreadPool(NamedThreadFactory.daemonsFactory(strings[0])),
                ApplicationSettings.messageCodec
        );
        SocketSslConnectionProtector protector = new SocketSslConnectionProtector<>();
        
        // The keystore is loaded from the file named by strings[3]; strings[5] is passed both when
        // loading the keystore and to the factory itself.
        KeystoreSSLContextFactory sslContextFactory = new KeystoreSSLContextFactory(
                strings[1],
                JCE.keyStoreFile(new FileSource(strings[3]),strings[5])
                ,
                strings[5], new SSLParametersFile(new FileSource(strings[6])), false
            );
        // A fixed configuration with port 10880 and an empty user name and password; it is built
        // here rather than read from a file.
        ManagerConfiguration configuration = new ManagerConfiguration(strings[2],10880,30000L,"","");
        
        // client manager
        manager = new ClientManager(3, socketConnectorFactory, sslContextFactory, protector, configuration);
        // Created but not started; ShellController.connect starts it after the manager opens.
        heartBeat = new HeartBeat(5000L, new HeartBeat.NullListener());
    }    
    
    private static final String[] strings = new String[7];
    static {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
    }
    /**
     * Only a one-character input gets the extra XOR, using the same value as the fifth mask.
     */
    static private char[] toChars(String in) {
        char list[] = in.toCharArray();
        if (list.length == 1) list[0] ^= '+';
        return list;
    }
    /**
     * Each character i is XORed with a mask picked by i % 5, so the mask pattern repeats every
     * five characters, and the result is interned.
     */
    static private String decode(char list[]) {
        int cnt = list.length;
        for(int i=0;i<cnt;i++) {
            char val = list[i];
            int mask;
            switch (i%5) {
            case 0: mask = 'g'; break;
            case 1: mask = '*'; break;
            case 2: mask = 'B'; break;
            case 3: mask = '.'; break;
            default:
                mask = '+';
            }
            list[i] = (char) (val ^ mask);
        }
        return new String(list).intern();
    }
}
