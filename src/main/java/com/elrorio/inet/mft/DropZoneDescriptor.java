/*
 * Describes one drop zone: its name, the account it belongs to, a virtual directory, flags for
 * creating the directory and overwriting files, and an optional branding name and owner. The
 * constructor routes every value through the setters. As a result, the zone name, account name and
 * directory are checked with Assert.notNull both at construction and on later changes, while the
 * branding name and owner may stay null. The no-argument constructor supplies empty strings,
 * directory creation on, overwriting off and null for the two optional values.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class DropZoneDescriptor {

    private String zoneName;
    private String accountName;
    private String virtualZoneDirectory;
    private boolean createDirectoryIfNotExists;
    private boolean overwriteFileIfExists;
    private String urlBrandingName;
    private String owner;
    /**
     * Six labels for toString, built when the class initialises.
     */
    private static final String[] labels = {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
    };

    public DropZoneDescriptor(String zoneName, String accountName, String virtualZoneDirectory,
                              boolean createDirectoryIfNotExists, boolean overwriteFileIfExists,
                              String urlBrandingName, String owner) {
        // Going through the setters keeps the null checks in one place for both the constructor
        // and later updates.
        setZoneName(zoneName);
        setAccountName(accountName);
        setVirtualZoneDirectory(virtualZoneDirectory);
        setCreateDirectoryIfNotExists(createDirectoryIfNotExists);
        setOverwriteFileIfExists(overwriteFileIfExists);
        setUrlBrandingName(urlBrandingName);
        setOwner(owner);
    }

    public DropZoneDescriptor() {
        // Empty strings pass the setters' null checks, so a default descriptor is valid but
        // carries no zone or account name.
        this("", "", "", true, false, null, null);
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        Assert.notNull(zoneName);
        this.zoneName = zoneName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public String getVirtualZoneDirectory() {
        return virtualZoneDirectory;
    }

    public void setVirtualZoneDirectory(String virtualZoneDirectory) {
        Assert.notNull(virtualZoneDirectory);
        this.virtualZoneDirectory = virtualZoneDirectory;
    }

    public boolean isCreateDirectoryIfNotExists() {
        return createDirectoryIfNotExists;
    }

    public void setCreateDirectoryIfNotExists(boolean createDirectoryIfNotExists) {
        this.createDirectoryIfNotExists = createDirectoryIfNotExists;
    }

    public boolean isOverwriteFileIfExists() {
        return overwriteFileIfExists;
    }

    public void setOverwriteFileIfExists(boolean overwriteFileIfExists) {
        this.overwriteFileIfExists = overwriteFileIfExists;
    }

    public String getUrlBrandingName() {
        return urlBrandingName;
    }

    public void setUrlBrandingName(String urlBrandingName) {
        this.urlBrandingName = urlBrandingName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        // Prints every field except overwriteFileIfExists. Each value, including the boolean
        // createDirectoryIfNotExists, is followed by a single quote, and the text ends with '}'.
        return labels[3]  +
                zoneName + '\'' +
                labels[5] + accountName + '\'' +
                labels[2] + virtualZoneDirectory + '\'' +
                labels[4] + createDirectoryIfNotExists + '\'' +
                labels[0] + urlBrandingName + '\'' +
                labels[1] + owner + '\'' +
                '}';
    }

    // XORs the characters in place with a repeating five-value key
    private static String decode(char[] key) {
        int size = key.length;
        char[] result = key;
        for (int i = 0; i < size; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 99;
                case 1 -> 21;
                case 2 -> 72;
                case 3 -> 26;
                default -> 83;
            };
        }
        // Interning lets equal labels share one pooled String.
        return new String(result).intern();
    }

    private static char[] toChars(String string) {
        char[] data = string.toCharArray();
        // A single character is XORed with 83 before decode applies its position-0 mask of 99.
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 83);
        }
        return data;
    }
}
