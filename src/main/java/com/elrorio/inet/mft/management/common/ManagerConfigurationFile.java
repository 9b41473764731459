package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ManagerConfigurationFile implements DataFile<ManagerConfiguration> {
    private static final String USERNAME_KEY = decodeString(prepareChars(""));
    private static final String PASSWORD_KEY = decodeString(prepareChars(""));
    private static final String HOST_KEY = decodeString(prepareChars(""));
    private static final String TIMEOUT_KEY = decodeString(prepareChars(""));
    private static final String PORT_KEY = decodeString(prepareChars(""));

    private static final String[] decodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private final DataFile<Properties> base;

    /**
     * Creates a new instance that reads and writes {@link ManagerConfiguration} to and from the specified
     * {@link DataSource}, delegating the encryption to the provided {@link StringCrypter}.
     * @param dataSource      the data source
     * @param stringCrypter   string crypter
     */
    public ManagerConfigurationFile(DataSource dataSource, StringCrypter stringCrypter) {
        this.base = new PropertiesFile(dataSource, stringCrypter, PASSWORD_KEY);
    }

    /**
     * Creates a new instance that reads and writes {@link ManagerConfiguration} to and from the specified
     * {@link DataSource}, handling the encryption automatically.
     * @param dataSource  the data source
     * @param password    encryption password
     */
    public ManagerConfigurationFile(DataSource dataSource, String password) {
        this(dataSource, StringCrypter.createBlowfishCrypter(StringTools.encode(password, decodedStrings[1])));
    }

    /**
     * Creates a new instance that reads and writes {@link ManagerConfiguration} to and from the specified
     * {@link DataSource}.
     * @param dataSource  the data source
     */
    public ManagerConfigurationFile(DataSource dataSource) {
        this(dataSource, decodedStrings[2]);
    }

    @Override
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return base.readAllowed();
    }

    @Override
    public void write(ManagerConfiguration configuration) throws IOException {
        base.write(config2Properties(configuration));
    }

    @Override
    public ManagerConfiguration read() throws IOException {
        return properties2Config(base.read());
    }

    @Override
    public String toString() {
        return decodedStrings[3] + base + '}';
    }

    private Properties config2Properties(ManagerConfiguration configuration) {
        DataProperties properties = new DataProperties();

        properties.setProperty(HOST_KEY, configuration.getHost());
        properties.setProperty(PORT_KEY, configuration.getPort());
        properties.setProperty(USERNAME_KEY, configuration.getUsername());
        properties.setProperty(PASSWORD_KEY, configuration.getPassword());
        properties.setProperty(TIMEOUT_KEY, configuration.getConnectionTimeout());

        return properties;
    }

    private ManagerConfiguration properties2Config(Properties base) throws IOException {
        DataProperties properties = new DataProperties(base);

        String host = properties.getProperty(HOST_KEY, decodedStrings[0]);
        int port = properties.getProperty(PORT_KEY, 10880);
        String username = properties.getProperty(USERNAME_KEY, "");
        String password = properties.getProperty(PASSWORD_KEY, "");
        long timeout = properties.getProperty(TIMEOUT_KEY, 0);

        return new ManagerConfiguration(host, port, timeout, username, password);
    }

    /**
     * Applies the single-character key to a short encoded constant.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * Decodes an encoded string constant with a repeating five-value XOR key.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
