/*
 * Applies an email service configuration. When execute runs, the configuration and the extra
 * Properties captured at construction are wrapped in a new EmailServiceDescriptor, which goes to
 * the Manager service resolved from Registry with a key decoded at class load. Only the
 * configuration has a getter; the properties are used only inside execute.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class SetEmailServiceConfigurationTask extends ManagementTask {

    private final EmailServiceConfiguration emailServiceConfiguration;
    private final Properties properties;
    /**
     * Set once by the static initializer through toCharArray and decode.
     */
    private static final String registryKey = decode(toCharArray(""));

    public SetEmailServiceConfigurationTask(EventContext context, EmailServiceConfiguration emailServiceConfiguration, Properties properties) {
        super(context);
        Assert.notNull(emailServiceConfiguration);
        this.emailServiceConfiguration = emailServiceConfiguration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    /**
     * Returns the configuration object that was passed to the constructor, without the properties.
     */
    public EmailServiceConfiguration getEmailServiceConfiguration() {
        return emailServiceConfiguration;
    }

    /**
     * A fresh descriptor is built on every run from the current contents of both fields. The cast
     * throws ClassCastException if the registered object is not a Manager.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).setEmailServiceConfiguration(new EmailServiceDescriptor(emailServiceConfiguration, properties));
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // For a one-character input only, this XOR is applied before the index-0 key in
            // _decode.
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // The key is chosen by index modulo 5, so index 12 takes the case 2 key because 12 % 5 =
        // 2.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x6a;
                    break;
                case 1:
                    chars[i] ^= 0x23;
                    break;
                case 2:
                    chars[i] ^= 0x33;
                    break;
                case 3:
                    chars[i] ^= 0x41;
                    break;
                default:
                    chars[i] ^= 0x18;
                    break;
            }
        }
        return chars;
    }
}
