/*
 * Holds the settings a server is started or configured with: install directory, license, the
 * descriptor classes it allows, two feature switches, network interfaces and addresses, SSL cipher
 * names and default configurations. The full constructor and every setter for an object field run
 * Assert.notNull before storing, while the no-argument constructor leaves the fields at their
 * defaults, so nulls are possible until setters run. Arrays are stored and returned by reference,
 * never copied here. allowsDescriptor and findConfiguration search the stored arrays through
 * Algorithms.find, and toString joins labels from the static strings table with each field.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.util.Arrays;

public class ServerParameters {

    private String installDir;
    private ServerLicense license;
    private Class[] allowedDescriptors;
    private boolean clientKeysAllowed;
    private boolean accountQuotaAllowed;
    private NetworkInterfaceInfo[] interfaces;
    private String[] inetAddresses;
    private String[] sslCiphers;
    private Configuration[] defaultConfigurations;
    public static int flag;
    /**
     * Labels for toString, built once at class load by passing each literal through toXorBuffer
     * and then decode; toString picks them in a fixed non-sequential index order, so reordering
     * entries changes which label precedes which field.
     */
    private static final String[] strings = {
            decode(toXorBuffer("")), decode(toXorBuffer("")),
            decode(toXorBuffer("")), decode(toXorBuffer("")),
            decode(toXorBuffer("")), decode(toXorBuffer("")),
            decode(toXorBuffer("")),
            decode(toXorBuffer("")), decode(toXorBuffer(""))
    };

    /**
     * Creates parameter object. Primitive fields are not null-asserted
     */
    public ServerParameters(String installDir,
                            ServerLicense license,
                            Class[] allowedDescriptors,
                            boolean clientKeysAllowed,
                            boolean accountQuotaAllowed,
                            NetworkInterfaceInfo[] interfaces,
                            String[] inetAddresses,
                            String[] sslCiphers,
                            Configuration[] defaultConfigurations) {
        // The array arguments are kept as given, not copied, so a caller that later changes one of
        // its arrays changes this object too.
        Assert.notNull(installDir);
        this.installDir = installDir;
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
        Assert.notNull(inetAddresses);
        this.inetAddresses = inetAddresses;
        Assert.notNull(sslCiphers);
        this.sslCiphers = sslCiphers;
        Assert.notNull(defaultConfigurations);
        this.defaultConfigurations = defaultConfigurations;
    }

    /**
     * Leaves each object field null and both flags false without any assert, so allowsDescriptor
     * and findConfiguration receive a null array until the matching setter has run.
     */
    public ServerParameters() {
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        Assert.notNull(installDir);
        this.installDir = installDir;
    }

    public ServerLicense getLicense() {
        return license;
    }

    public void setLicense(ServerLicense license) {
        Assert.notNull(license);
        this.license = license;
    }

    /**
     * Returns the stored array itself, so changing its elements changes which descriptors
     * allowsDescriptor accepts.
     */
    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public void setAllowedDescriptors(Class[] allowedDescriptors) {
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
    }

    /**
     * Matches with an Equals predicate built from c; any non-null result from Algorithms.find
     * counts as allowed, a null result as not allowed.
     */
    public boolean allowsDescriptor(Class c) {
        return Algorithms.find(allowedDescriptors, new Equals(c)) != null;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public void setClientKeysAllowed(boolean clientKeysAllowed) {
        this.clientKeysAllowed = clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public void setAccountQuotaAllowed(boolean accountQuotaAllowed) {
        this.accountQuotaAllowed = accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(NetworkInterfaceInfo[] interfaces) {
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public String[] getInetAddresses() {
        return inetAddresses;
    }

    public void setInetAddresses(String[] inetAddresses) {
        Assert.notNull(inetAddresses);
        this.inetAddresses = inetAddresses;
    }

    public String[] getSslCiphers() {
        return sslCiphers;
    }

    public void setSslCiphers(String[] sslCiphers) {
        Assert.notNull(sslCiphers);
        this.sslCiphers = sslCiphers;
    }

    public Configuration[] getDefaultConfigurations() {
        return defaultConfigurations;
    }

    public void setDefaultConfigurations(Configuration[] defaultConfigurations) {
        Assert.notNull(defaultConfigurations);
        this.defaultConfigurations = defaultConfigurations;
    }

    /**
     * Returns whatever Algorithms.find yields from defaultConfigurations for an Instance predicate
     * built from c, where allowsDescriptor only tests its result against null; callers must handle
     * a null result.
     */
    public Configuration findConfiguration(Class c) {
        return Algorithms.find(defaultConfigurations, new Instance(c));
    }

    @Override
    public String toString() {
        // Arrays.toString renders arrays element by element and prints null for a null array, so
        // this works even on an instance made by the no-argument constructor.
        return strings[7] + installDir + '\'' +
                strings[1] + license +
                strings[5] + Arrays.toString(allowedDescriptors) +
                strings[0] + clientKeysAllowed +
                strings[6] + accountQuotaAllowed +
                strings[8] + Arrays.toString(interfaces) +
                strings[3] + Arrays.toString(inetAddresses) +
                strings[4] + Arrays.toString(sslCiphers) +
                strings[2] + Arrays.toString(defaultConfigurations) +
                '}';
    }

    // first step of decoding an XOR-encoded string literal
    private static char[] toXorBuffer(String s) {
        // Only a one-character literal gets this extra XOR with a fixed constant; longer input
        // passes to decode unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // The key depends on the position modulo 5, so index 7 uses the case 2 key and index 10
        // the case 0 key; the array is changed in place before it becomes a String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled canonical copy, so equal decoded labels share one String
        // instance.
        return new String(chars).intern();
    }

}
