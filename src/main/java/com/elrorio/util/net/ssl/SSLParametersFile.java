/*
 * Maps SSLParameters to and from a properties file through a PropertiesFile over the given
 * DataSource, using fixed property keys. The base file handles the permission checks and the raw
 * I/O. read trims the algorithm and provider, and fills either one from the SSLParameters defaults
 * when it is missing. write stores the current values and leaves out a null key store provider.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class SSLParametersFile implements DataFile<SSLParameters> {

    /**
     * Property names that read and write both use, so a written file reads back under the same
     * keys.
     */
    private static final String PROVIDER = decrypt(xorChars("")),
            ALGORITHM = decrypt(xorChars("")), KEYSTORE_PROVIDER = decrypt(xorChars("")),
            prefix = decrypt(xorChars(""));
    private final DataFile<Properties> base;

    public SSLParametersFile(DataSource dataSource) {
        this.base = new PropertiesFile(dataSource);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * Builds a fresh Properties holding only these entries and hands it to the base file.
     */
    public void write(SSLParameters parameters) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(PROVIDER, parameters.provider);
        properties.setProperty(ALGORITHM, parameters.algorithm);
        // Properties rejects null values; an absent entry reads back as the null default
        if (parameters.keystoreProvider != null) {
            properties.setProperty(KEYSTORE_PROVIDER, parameters.keystoreProvider);
        }
        base.write(properties);
    }

    /**
     * A missing key store provider falls back to SSLParameters.DEFAULT_KEYSTORE_PROVIDER and is
     * not trimmed, so it may be null. An algorithm or provider that is present but blank trims to
     * an empty string, and that empty string is what the SSLParameters constructor's isValidString
     * check receives.
     */
    public SSLParameters read() throws IOException {
        Properties properties = base.read();
        return new SSLParameters(
                properties.getProperty(ALGORITHM, SSLParameters.DEFAULT_ALGORITHM).trim(),
                properties.getProperty(PROVIDER, SSLParameters.DEFAULT_PROVIDER).trim(),
                properties.getProperty(KEYSTORE_PROVIDER, SSLParameters.DEFAULT_KEYSTORE_PROVIDER));
    }

    @Override
    public String toString() {
        // Describes this file by its base PropertiesFile.
        return prefix + base + '}';
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }
        return chars;
    }

    // XORs each char with a key that cycles over five values
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
