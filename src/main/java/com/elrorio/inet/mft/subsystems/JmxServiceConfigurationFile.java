/*
 * Reads and writes a JmxServiceConfiguration as a properties file, through a PropertiesFile built
 * over the given DataSource. write turns the enabled flag, host and port into properties and
 * passes them to the file. read loads the properties, wraps them in DataProperties and rebuilds
 * the configuration, using defaults for any entry that is absent. The property keys and the
 * default host are class constants built once, at class load, by passing each literal through
 * prepare and then decode.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class JmxServiceConfigurationFile implements DataFile<JmxServiceConfiguration> {

    /**
     * toProperties and fromProperties both use these keys, so a file written here is read back
     * under the same names; renaming a key makes files already written lose that entry on read.
     */
    private static final String hostKey = decode(prepare(""));
    private static final String enabledKey = decode(prepare(""));
    private static final String portKey = decode(prepare(""));
    private static final String defaultHost = decode(prepare(""));

    private final PropertiesFile propertiesFile;

    public JmxServiceConfigurationFile(DataSource dataSource) {
        this.propertiesFile = new PropertiesFile(dataSource);
    }

    /**
     * Both permission checks pass straight to the wrapped PropertiesFile, which alone decides
     * access to the source.
     */
    public boolean writeAllowed() {
        return propertiesFile.writeAllowed();
    }

    public boolean readAllowed() {
        return propertiesFile.readAllowed();
    }

    public void write(JmxServiceConfiguration configuration) throws IOException {
        Properties properties = toProperties(configuration);
        propertiesFile.write(properties);
    }

    public JmxServiceConfiguration read() throws IOException {
        Properties properties = propertiesFile.read();
        return fromProperties(new DataProperties(properties));
    }

    /**
     * DataProperties is returned where Properties is declared, so it is a Properties subclass and
     * can be handed directly to PropertiesFile.write.
     */
    private Properties toProperties(JmxServiceConfiguration config) {
        DataProperties properties = new DataProperties();
        properties.setBoolean(enabledKey, config.isEnabled());
        properties.setString(hostKey, config.getHost());
        properties.setInteger(portKey, config.getPort());

        return properties;
    }

    private JmxServiceConfiguration fromProperties(DataProperties properties) {
        // Missing entries fall back to disabled, the default host and port 9999, so even a file
        // with no entries gives a complete configuration.
        boolean enabled = properties.getBoolean(enabledKey, false);
        String host = properties.getString(hostKey, defaultHost);
        int port = properties.getInteger(portKey, 9999);

        return new JmxServiceConfiguration(enabled, host, port);
    }

    // Single-character strings get an extra XOR before the rolling key is applied
    private static char[] prepare(String s) {
        // Only a one-char input gets the extra 0x6a XOR, on top of the index-based key decode
        // applies next.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, cycling 49, 28, 121, 71,
        // 106; for example index 7 gives 7 % 5 = 2, so key 121. The array is changed in place, and
        // the resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static boolean verbose;
}
