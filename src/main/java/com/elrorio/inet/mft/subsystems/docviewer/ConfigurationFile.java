/*
 * Maps a DocumentViewerConfiguration to and from a properties file at a fixed subdirectory of a
 * given base directory, and hands the actual file I/O to a PropertiesFile over a FileSource.
 * Writing first reads the existing properties, so keys other than host, port, customer id and
 * license key survive, and then overwrites those four entries. Reading records the file's
 * modification time, and isModified compares that time with the file's current time. Before the
 * first read the stored time is 0, so any existing file reports as modified. Key names and text
 * pieces are static strings built once in the static initializer.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Stores Document Viewer configuration:
 * converter service host and port, customer id and license key.
 */

public class ConfigurationFile implements DataFile<DocumentViewerConfiguration> {

    private static final String FILENAME;

    private static final String PROXY_HOST;
    private static final String PROXY_PORT;
    private static final String CUSTOMER_ID;
    private static final String LICENSE_KEY;

    static {
        String[] strings = new String[4];
        LICENSE_KEY = decodeString(decodeChars(""));
        CUSTOMER_ID = decodeString(decodeChars(""));
        PROXY_PORT = decodeString(decodeChars(""));
        PROXY_HOST = decodeString(decodeChars(""));
        FILENAME = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        stringTable = strings;
    }

    private final File sourceFile;
    private final DataFile<Properties> base;

    /**
     * Modification time captured on the last read that got past base.read; it stays 0 until then.
     */
    private long lastModified;

    /**
     * Initializes a new instance.
     */
    public ConfigurationFile(File current) {
        // The file path is the given directory, then the subdirectory named by stringTable[3],
        // then FILENAME, joined with the platform separator.
        sourceFile = new File(current + File.separator + stringTable[3] + File.separator + FILENAME);
        base = new PropertiesFile(new FileSource(sourceFile));
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * Indicates whether the underlying file has been modified externally.
     * Compares last modified dates of the configuration file.
     */
    public boolean isModified() {
        // File.lastModified gives 0 for a missing file, so a file that was never read and does not
        // exist reports as not modified.
        return lastModified != sourceFile.lastModified();
    }

    /**
     * Saves the specified configuration into configuration file.
     */
    public void write(DocumentViewerConfiguration configuration) throws IOException {
        // Starts from the file's current contents so unrelated properties are kept; if this read
        // throws, nothing is written.
        Properties properties = base.read();
        properties.setProperty(PROXY_HOST, configuration.getHost());
        // The port is stored as decimal text, which read parses back with Integer.parseInt.
        properties.setProperty(PROXY_PORT, String.valueOf(configuration.getPort()));
        properties.setProperty(CUSTOMER_ID, configuration.getCustomerId());
        properties.setProperty(LICENSE_KEY, configuration.getLicenseKey());
        base.write(properties);
    }

    /**
     * Loads configuration from properties file.
     *
     */
    public DocumentViewerConfiguration read() throws IOException {
        Properties properties = base.read();
        // The time is taken after base.read returns, so a change made between the two calls is not
        // reported later.
        lastModified = sourceFile.lastModified();
        // A missing or non-numeric port entry makes parseInt throw NumberFormatException, which is
        // not an IOException; missing text entries come back as null.
        return new DocumentViewerConfiguration(properties.getProperty(PROXY_HOST),
                Integer.parseInt(properties.getProperty(PROXY_PORT)),
                properties.getProperty(CUSTOMER_ID), properties.getProperty(LICENSE_KEY));
    }

    @Override
    public String toString() {
        return stringTable[2] + sourceFile + stringTable[1] + base + stringTable[0] + lastModified + '}';
    }

    /**
     * Returns the input's characters, and first XORs the character with 89 when the input is
     * exactly one character long.
     */
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5 (20, 16, 20, 94, 89),
     * so index 7 uses 20, and returns the interned result.
     */
    private static String decodeString(char[] input) {
        for (int mutatorIndex = 0, l = input.length; l > mutatorIndex; mutatorIndex++) {
            int c;
            switch (mutatorIndex % 5) {
            case 0:
                c = 20;
                break;
            case 1:
                c = 16;
                break;
            case 2:
                c = 20;
                break;
            case 3:
                c = 94;
                break;
            default:
                c = 89;
                break;
            }
            input[mutatorIndex] = (char) (input[mutatorIndex] ^ c);
        }
        return new String(input).intern();
    }

    private static final String[] stringTable;
}
