/*
 * Stores a domain's log service descriptor in the Registry under a key built from the domain name,
 * then tells every listener the name and key. register is the only entry point. It sets the
 * domainName and registryKey fields first, because registerLogService and notifyListeners read
 * them. A later register call overwrites both fields before the listeners hear of it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class DomainLogRegistrar {

    private final List<RegistrationListener> listeners;
    private String domainName;
    private String registryKey;
    /**
     * Computed once at class load and appended to each domain name to form the registry key.
     */
    private static final String suffix = decode(unmask(""));

    public DomainLogRegistrar(RegistrationListener... listeners) {
        Assert.notNull(listeners);
        // Arrays.asList wraps the varargs array in a fixed-size list, so the set of listeners is
        // settled at construction.
        this.listeners = Arrays.asList(listeners);
    }

    public void register(DomainDescriptor descriptor) {
        this.domainName = descriptor.getName();
        this.registryKey = domainName + suffix;
        registerLogService(descriptor);
        notifyListeners();
    }

    private void registerLogService(DomainDescriptor descriptor) {
        // Whatever findServiceDescriptor returns for LogServiceDescriptor is what gets stored
        // under registryKey.
        ServiceDescriptor serviceDescriptor = descriptor.findServiceDescriptor(LogServiceDescriptor.class);
        Registry.set(registryKey, serviceDescriptor);
    }

    private void notifyListeners() {
        for (RegistrationListener listener : listeners) {
            listener.onRegistered(domainName, registryKey);
        }
    }

    // Decodes the masked string constants.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
