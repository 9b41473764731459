/*
 * Groups a ManagerConfiguration, an IPSubstitutor and the enabled and forceStart flags. The full
 * constructor and both object setters reject null. The no-arg constructor installs
 * IPSubstitutor.NullSubstitutor but leaves managerConfiguration null. equals and hashCode read
 * both object fields without null checks, so setManagerConfiguration must be called before such an
 * instance is compared or hashed; otherwise they throw NullPointerException.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class FailoverServiceConfiguration {

    private ManagerConfiguration managerConfiguration;
    private IPSubstitutor         ipSubstitutor;
    private boolean               enabled;
    private boolean               forceStart;

    // Masked texts used by toString()
    private static final String[] STRINGS = {unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars(""))};

    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration,
                                        IPSubstitutor ipSubstitutor, boolean enabled, boolean forceStart) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
        this.enabled = enabled;
        this.forceStart = forceStart;
    }

    /**
     * The default substitutor keeps ipSubstitutor non-null, as the setters require, but the
     * manager configuration must still be supplied.
     */
    public FailoverServiceConfiguration() {
        ipSubstitutor = new IPSubstitutor.NullSubstitutor();
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public IPSubstitutor getIpSubstitutor() {
        return ipSubstitutor;
    }

    public void setIpSubstitutor(IPSubstitutor ipSubstitutor) {
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
    }

    public void setSubstitution(String s) {
        // the value is ignored
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    /**
     * The getClass comparison means a subclass instance never equals a plain one; the boolean
     * checks run before equals is delegated to the two nested objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        if (enabled != that.enabled) {
            return false;
        }
        if (forceStart != that.forceStart) {
            return false;
        }
        if (!ipSubstitutor.equals(that.ipSubstitutor)) {
            return false;
        }
        if (!managerConfiguration.equals(that.managerConfiguration)) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same four fields as equals with a multiplier of 31, so equal objects hash
     * alike; for example, manager hash m, substitutor hash s, enabled true and forceStart false
     * give ((m*31 + s)*31 + 1)*31.
     */
    @Override
    public int hashCode() {
        int result = managerConfiguration.hashCode();
        result = 31 * result + ipSubstitutor.hashCode();
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (forceStart ? 1 : 0);
        return result;
    }

    /**
     * The nested configuration and the substitutor appear through their own toString.
     */
    @Override
    public String toString() {
        return STRINGS[1] + managerConfiguration +
                STRINGS[0] + ipSubstitutor +
                STRINGS[3] + enabled +
                STRINGS[2] + forceStart +
                '}';
    }

    /**
     * Only a one-character text is XORed, here with 0x1b.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * The keys repeat every five characters by index modulo 5, and the result is interned.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 85;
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
