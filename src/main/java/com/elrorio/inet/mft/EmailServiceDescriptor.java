/*
 * Pairs an email service configuration with a Properties object. Both are checked with
 * Assert.notNull in the two-argument constructor and in each setter. The no-argument constructor
 * skips those checks and leaves both null until the setters run, and toString prints whatever is
 * currently held.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;

import java.util.Properties;

public class EmailServiceDescriptor {

    private static final String[] labels = {
                decode(toChars("")),
                decode(toChars(""))
    };

    private EmailServiceConfiguration configuration;
    private Properties properties;

    /**
     * The configuration is checked and stored before the properties are checked.
     */
    public EmailServiceDescriptor(EmailServiceConfiguration configuration, Properties properties) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceDescriptor() {
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(EmailServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * The Properties object is kept by reference, so later changes to it by the caller show up
     * here.
     */
    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Prints the configuration and then the properties, each after its label, ending with '}'.
        return labels[1] + configuration + labels[0] + properties + '}';
    }

    // XORs the characters in place with a repeating five-value key
    private static String decode(char[] key) {
        int size = key.length;
        char[] result = key;
        for (int i = 0; i < size; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 87;
                case 1 -> 120;
                case 2 -> 64;
                case 3 -> 69;
                default -> 86;
            };
        }
        return new String(result).intern();
    }

    private static char[] toChars(String string) {
        char[] data = string.toCharArray();
        if (data.length == 1) {
            // A single character is XORed with 86 before decode applies its position-0 mask of 87.
            data[0] = (char) (data[0] ^ 86);
        }
        return data;
    }
}
