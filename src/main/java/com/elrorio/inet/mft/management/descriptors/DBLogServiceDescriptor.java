/*
 * Configures a database-backed log service: URL, credentials, a pool size and an idle connection
 * time to live. Setters guard each value with Assert, the copy constructor replays them through
 * the full constructor, and the no-argument form sets pool size 5 and TTL 300000 directly.
 * Equality and hashing depend on the URL alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBLogServiceDescriptor implements LogServiceDescriptor {

    private String url;
    private String username;
    private String password;
    private int poolSize;
    private long idleConnectionTTL;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public DBLogServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setPoolSize(poolSize);
        setIdleConnectionTTL(idleConnectionTTL);
    }

    public DBLogServiceDescriptor() {
        this.url = "";
        this.username = "";
        this.password = "";
        this.poolSize = 5;
        // 5 * 60 * 1000 evaluates to 300000 in int arithmetic before widening to long.
        this.idleConnectionTTL = 5 * 60 * 1000;
    }

    public DBLogServiceDescriptor(DBLogServiceDescriptor descriptor) {
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.poolSize, descriptor.idleConnectionTTL);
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
        // Uses greaterOrEqual against 0, so the pool size check differs from the TTL check below,
        // which uses greater.
        Assert.greaterOrEqual(poolSize, 0L, strings[0]);
        this.poolSize = poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

    public void setIdleConnectionTTL(long idleConnectionTTL) {
        Assert.greater(idleConnectionTTL, 0L, strings[6]);
        this.idleConnectionTTL = idleConnectionTTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) o;

        // Two descriptors with the same URL are equal even when credentials, pool size or TTL
        // differ; getClass() rather than instanceof keeps subclasses unequal to this class.
        return url.equals(descriptor.url);

    }

    @Override
    public int hashCode() {
        // Kept on url alone to match equals; setUrl changes the hash, so a descriptor must not be
        // changed that way while it sits in a hash-based collection.
        return url.hashCode();
    }

    @Override
    public String toString() {
        // password is not included; poolSize and idleConnectionTTL are appended unquoted after
        // strings[3], strings[2] and strings[5].
        return ""+strings[1] +url+'\'' +strings[4] +username+'\'' +strings[3] +strings[2] +poolSize+strings[5] +idleConnectionTTL+'}';
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        // One-char inputs are XORed with 0x42 here, then again with the index-0 key in xorDecode.
        if(chars.length==1){
            chars[0]^=0x42;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            // The key chosen by i % 5 repeats every five chars, so index 7 uses the same key as
            // index 2, 'V'.
            switch (i % 5) {
                case 0:
                    keyChar = '>';
                    break;
                case 1:
                    keyChar = '5';
                    break;
                case 2:
                    keyChar = 'V';
                    break;
                case 3:
                    keyChar = 'Q';
                    break;
                default:
                    keyChar = 'B';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        return new String(chars).intern();
    }

}
