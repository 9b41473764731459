/*
 * Holds the settings needed to reach a remote manager (name, host, port, timeout and credentials)
 * as a mutable bean. Its setters validate input through Assert, but the constructors do not.
 * Identity is the name alone: equals, hashCode and NameComparator all use only that field. Two
 * entries that differ only in host or port are therefore treated as duplicates in sets and maps.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

@SuppressObfuscation
public class ManagerConnection {
    
    private String name;
    private String host;
    private int port;
    private long timeout;
    private String username;
    private String password;

    public ManagerConnection(String name, String host, int port, long timeout, String username, String password) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.username = username;
        this.password = password;
    }

    /**
     * Fills in a fixed default host, port 10880, a zero timeout and empty credentials. The same
     * port number appears as DEFAULT_PORT in the server configuration file.
     */
    public ManagerConnection(String name) {
        this(name, encodedStrings[7], 10880, 0L, "", "");
    }

    /**
     * Delegates to the single-argument constructor with a fixed default name.
     */
    public ManagerConnection() {
        this(encodedStrings[6]);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * A timeout of zero is accepted; only negative values fail the assertion.
     */
    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, encodedStrings[8]);
        this.timeout = timeout;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ManagerConnection that = (ManagerConnection) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Builds a description from every field except the password, which is never included.
        return encodedStrings[5] + name + '\'' +
                encodedStrings[4] + host + '\'' +
                encodedStrings[3] + port +
                encodedStrings[1] + timeout +
                encodedStrings[0] + username + '\'' +
                encodedStrings[2] +
                '}';
    }
    private static final String[]  encodedStrings={decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))};private static char[]toXorChars(String s){char[]arr=s.toCharArray();if(arr.length==1)arr[0]^=60;return arr;}private static String decodeString(char[]arr){for(int i=0,len;i<(len=arr.length);i++)arr[i]^=i%5==0?12:i%5==1?106:i%5==2?32:i%5==3?117:60;return new String(arr).intern();}


    /**
     * Orders entries by the natural String order of their names. This stays consistent with equals
     * because both look only at the name.
     */
    public static class NameComparator implements Comparator<ManagerConnection> {

        public int compare(ManagerConnection first, ManagerConnection second) {
            return first.name.compareTo(second.name);
        }
    }
}
