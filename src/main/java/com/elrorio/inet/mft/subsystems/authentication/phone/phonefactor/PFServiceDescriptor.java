package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.SuppressObfuscation;

/**
 * Describes how to access the PhoneFactor service: the license directory,
 * the password and whether international calls are allowed.
 */
@SuppressObfuscation
public class PFServiceDescriptor implements ServiceDescriptor {

    private static final String[] texts = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
	private String licenseDirectory;
    private String password;
    private boolean internationalCallsAllowed;

    /**
     * Constructs a new PFServiceDescriptor
     *
     * @param licenseDirectory the license directory to use
     * @param password the license password
     * @param internationalCallsAllowed if international calls are allowed
     */
    public PFServiceDescriptor(String licenseDirectory, String password, boolean internationalCallsAllowed) {
        setLicenseDirectory(licenseDirectory);
        setPassword(password);
        setInternationalCallsAllowed(internationalCallsAllowed);
    }

    /**
     * Constructs a new PFServiceDescriptor
     */
    public PFServiceDescriptor() {
    }

    /**
     * Obtain the license directory
     *
     * @return the license directory
     */
    public String getLicenseDirectory() {
        return licenseDirectory;
    }

    /**
     * Configure the license directory
     *
     * @param licenseDirectory the license directory
     */
    public void setLicenseDirectory(String licenseDirectory) {
        this.licenseDirectory = licenseDirectory;
    }

    /**
     * Obtain the license password
     *
     * @return the license password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Configure the license password
     *
     * @param password the license password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Obtain boolean indicating if international calls are allowed
     *
     * @return true if international calls are allowed; otherwise, false
     */
    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowed;
    }

    /**
     * Enable or disable international calls
     *
     * @param internationalCallsAllowed boolean indicating if
     * international calls are allowed
     */
    public void setInternationalCallsAllowed(boolean internationalCallsAllowed) {
        this.internationalCallsAllowed = internationalCallsAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || (getClass() != o.getClass())) { return false; }

        PFServiceDescriptor that = (PFServiceDescriptor) o;

        if (internationalCallsAllowed != that.internationalCallsAllowed) { return false; }
        if (!licenseDirectory.equals(that.licenseDirectory)) { return false; }
        if (!password.equals(that.password)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        int result = licenseDirectory.hashCode();
        result = (31 * result) + password.hashCode();
        result = (31 * result) + (internationalCallsAllowed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return texts[2] +
                licenseDirectory + '\'' +
                texts[0] +
                texts[1] +
                internationalCallsAllowed +
                '}';
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x13;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) xorKey(i);
        }
        return new String(chars).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 7;
            case 1:
                return 'm';
            case 2:
                return 9;
            case 3:
                return 15;
            default:
                return 0x13;
        }
    }
}
