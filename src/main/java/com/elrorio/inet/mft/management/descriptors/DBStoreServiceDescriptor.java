/*
 * Holds the connection settings for a database-backed data store: URL, user name, password, pool
 * size and idle-connection lifetime. The full constructor and the copy constructor pass every
 * value through the setters, so each Assert check applies to them. The no-arg constructor assigns
 * defaults directly. Equality and hashing depend on the URL alone. toString builds its text from
 * labels in STRINGS, which are restored once at class load by unmask followed by decode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor {

    private String url;
    private String username;
    private String password;
    private int poolSize;
    private long idleConnectionTTL;
    /**
     * Seven labels are restored during class initialisation. setPoolSize uses index 0,
     * setIdleConnectionTTL uses index 6, and toString uses indices 1 to 5.
     */
    private static final String[] STRINGS = {decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask(""))};

    public DBStoreServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setPoolSize(poolSize);
        setIdleConnectionTTL(idleConnectionTTL);
    }

    /**
     * Defaults are assigned without the setters, so the empty URL set here is never checked by
     * Assert.isValidString.
     */
    public DBStoreServiceDescriptor() {
        this.url = "";
        this.username = "";
        this.password = "";
        this.poolSize = 5;
        // 5 * 60 * 1000 is evaluated in int arithmetic as 300000 and then widened to long.
        this.idleConnectionTTL = 5 * 60 * 1000;
    }

    public DBStoreServiceDescriptor(DBStoreServiceDescriptor other) {
        // Delegating to the full constructor re-runs every setter check on the copied values.
        this(other.url, other.username, other.password, other.poolSize, other.idleConnectionTTL);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        // The bound is inclusive and compared as long: a pool size of 0 meets it, while -1 does
        // not.
        Assert.greaterOrEqual(poolSize, 0L, STRINGS[0]);
        this.poolSize = poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

    public void setIdleConnectionTTL(long idleConnectionTTL) {
        // The comparison is strict, so 0 does not meet it and 1 does.
        Assert.greater(idleConnectionTTL, 0L, STRINGS[6]);
        this.idleConnectionTTL = idleConnectionTTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBStoreServiceDescriptor that = (DBStoreServiceDescriptor) o;

        // Only the URL is compared, so two descriptors with the same URL but different credentials
        // are equal; hashCode uses the same single field to stay consistent.
        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        // The password field is left out of the generated text; only URL, user name, pool size and
        // TTL appear.
        return STRINGS[3] + url + '\'' +
                STRINGS[1] + username + '\'' +
                STRINGS[4] + STRINGS[5] + poolSize +
                STRINGS[2] + idleConnectionTTL +
                '}';
    }

    // Strings are stored masked and restored by XOR with a repeating key.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR. For that character the combined key is
        // 0xa ^ 21 = 31, since decode then applies key 21 at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2 and
            // therefore key 61.
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal restored labels share a single String
        // object.
        return new String(chars).intern();
    }
}
