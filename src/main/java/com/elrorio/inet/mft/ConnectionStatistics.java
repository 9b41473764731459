/*
 * Holds a snapshot of one connection: a type label, a creation time, an uptime, the local and
 * remote address and port, a username and a path. The full constructor and each String setter
 * reject null, while the no-arg constructor leaves every field at its default. Equality and
 * hashing use only the two endpoints, so two snapshots of the same connection taken at different
 * times compare equal.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class ConnectionStatistics {

    private String type;
    private long creationTime;
    private long upTimeMillis;
    private String localAddress;
    private int localPort;
    private String remoteAddress;
    private int remotePort;
    private String username;
    private String path;

    /**
     * Every String argument must be non-null; the times and ports are stored without range checks.
     */
    public ConnectionStatistics(String type, long creationTime, long upTimeMillis, String localAddress, int localPort,
      String remoteAddress, int remotePort, String username, String path) {
        super();
        Assert.notNull(type);
        this.type = type;
        this.creationTime = creationTime;
        this.upTimeMillis = upTimeMillis;
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
        this.localPort = localPort;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Leaves all Strings null, but equals and hashCode dereference localAddress and remoteAddress,
     * so both must be set before the object is compared or put in a hash collection.
     */
    public ConnectionStatistics() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        Assert.notNull(type);
        this.type = type;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getUpTimeMillis() {
        return upTimeMillis;
    }

    public void setUpTimeMillis(long upTimeMillis) {
        this.upTimeMillis = upTimeMillis;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionStatistics that = (ConnectionStatistics) o;

        // The int ports are compared first, before the String comparisons; type, times, username
        // and path never take part in equality.
        if (localPort != that.localPort) return false;
        if (remotePort != that.remotePort) return false;
        if (!localAddress.equals(that.localAddress)) return false;
        if (!remoteAddress.equals(that.remoteAddress)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals uses, with the multiplier 31, so equal objects
        // hash alike; with local hash L, port 21, remote hash R and port 50000 the result is
        // ((L*31+21)*31+R)*31+50000, wrapping on int overflow.
        int result = localAddress.hashCode();
        result = 31 * result + localPort;
        result = 31 * result + remoteAddress.hashCode();
        result = 31 * result + remotePort;
        return result;
    }

    @Override
    public String toString() {
        // Includes every field, unlike equals, and takes its labels from the strings table.
        return strings[6]+type+'\''+
          strings[2]+creationTime+
          strings[7]+upTimeMillis+
          strings[4]+localAddress+'\''+
          strings[1]+localPort+
          strings[5]+remoteAddress+'\''+
          strings[0]+remotePort+
          strings[8]+username+'\''+
          strings[3]+path+'\'' +
          '}';
    }

    // obfuscation methods
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    // xors each char with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 31; break;
                case 1: key = 63; break;
                case 2: key = 18; break;
                case 3: key = 41; break;
                default: key = 34; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };
}
