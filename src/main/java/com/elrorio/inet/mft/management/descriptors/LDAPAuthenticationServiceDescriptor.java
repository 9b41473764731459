/*
 * Holds the settings for authenticating against an LDAP directory: host, port and connection
 * timeout, bind and search DNs with a password, search base, filter, account template, an optional
 * Hasher class name, an SSL flag and an array of failover servers. The full constructor and most
 * setters check their argument through Assert before storing it. The copy and no-argument
 * constructors both route through the full constructor, so the same checks apply to them.
 * getHasher turns the stored class name into a fresh Hasher by reflection. Check messages and
 * toString labels come from a static array filled when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Arrays;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    // constants ------------------------------------------------------------------------------------------------------

    public static final int DEFAULT_PORT = 389;
    /**
     * 60 * 1000L is 60,000 milliseconds, one minute.
     */
    public static final long DEFAULT_TIMEOUT = 60 * 1000L;

    // instance variables ---------------------------------------------------------------------------------------------

    private String host;
    private int port;
    private long connectionTimeoutMillis;
    private String userDN;
    private String searchUserDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;
    /**
     * The constructor and setFailoverServers both pass this through Assert.notNull, and the
     * no-argument constructor supplies an empty array rather than null.
     */
    private LdapFailoverServerParameters[] failoverServers;

    // constructors ---------------------------------------------------------------------------------------------------

    public LDAPAuthenticationServiceDescriptor(String host, int port, long connectionTimeoutMillis, String userDN, String searchUserDN, String password, String baseDN, String filter, String accountTemplate, String hasherClassName, boolean useSsl, LdapFailoverServerParameters[] failoverServers) {
        // Only host, port, timeout, the two DNs and failoverServers are checked here. The other
        // strings are stored as given, which lets the default constructor pass null for
        // accountTemplate.
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.greaterOrEqual(connectionTimeoutMillis, 0, strings[0]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        Assert.notNull(userDN);
        this.userDN = userDN;
        Assert.notNull(searchUserDN);
        this.searchUserDN = searchUserDN;
        this.password = password;
        this.baseDN = baseDN;
        this.filter = filter;
        this.accountTemplate = accountTemplate;
        this.hasherClassName = hasherClassName;
        this.useSsl = useSsl;
        Assert.notNull(failoverServers);
        this.failoverServers = failoverServers;
    }

    /**
     * Passes the source's fields through the full constructor, so they are checked again. The
     * failoverServers array reference is shared rather than duplicated, so writing to its elements
     * affects both descriptors.
     */
    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor descriptor) {
        this(
            descriptor.host,
            descriptor.port,
            descriptor.connectionTimeoutMillis,
            descriptor.userDN,
            descriptor.searchUserDN,
            descriptor.password,
            descriptor.baseDN,
            descriptor.filter,
            descriptor.accountTemplate,
            descriptor.hasherClassName,
            descriptor.useSsl,
            descriptor.failoverServers
        );
    }

    public LDAPAuthenticationServiceDescriptor() {
        // Defaults are port 389, a 60,000 ms timeout, SSL off and no failover servers. Host, DNs,
        // password, base, filter and hasher name are blank, and accountTemplate is null.
        this("", DEFAULT_PORT, DEFAULT_TIMEOUT, "", "", "", "", "", null, "", false, new LdapFailoverServerParameters[0]);
    }

    // accessors ------------------------------------------------------------------------------------------------------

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

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
        Assert.greaterOrEqual(connectionTimeoutMillis, 0, strings[13]);
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public String getUserDN() {
        return userDN;
    }

    public void setUserDN(String userDN) {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    public String getSearchUserDN() {
        return searchUserDN;
    }

    public void setSearchUserDN(String searchUserDN) {
        Assert.notNull(searchUserDN);
        this.searchUserDN = searchUserDN;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName;
    }

    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public LdapFailoverServerParameters[] getFailoverServers() {
        // Returns the stored array itself, so a caller writing into it changes this descriptor's
        // failover list.
        return failoverServers;
    }

    public void setFailoverServers(LdapFailoverServerParameters[] failoverServers) {
        Assert.notNull(failoverServers);
        this.failoverServers = failoverServers;
    }

    // operations -----------------------------------------------------------------------------------------------------

    public Hasher getHasher() throws Exception {
        // On every call, loads the named class, creates an instance through its no-argument
        // constructor and casts it to Hasher. It returns null when isValidString rejects the name.
        // A missing class, a failed construction or a class that is not a Hasher surfaces as an
        // exception.
        return StringTools.isValidString(hasherClassName) ? (Hasher)Class.forName(hasherClassName).newInstance() : null;
    }

    // Object overrides -----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The strings indices appear out of numeric order, so check each one here before
        // reordering the array. Each string field is followed by an apostrophe, and the password
        // field is not part of the output.
        return strings[5] + host + '\'' + strings[1] + port + strings[11] + connectionTimeoutMillis + strings[10] + userDN + '\'' + strings[12] + searchUserDN + '\'' + strings[8] + strings[7] + baseDN + '\'' + strings[6] + filter + '\'' + strings[4] + accountTemplate + '\'' + strings[3] + hasherClassName + '\'' + strings[9] + useSsl + strings[2] + Arrays.toString(failoverServers) + '}';
    }

    // encoded message strings, decoded at class load
    private static final String[] strings = new String[]{decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Changes only a one-character input, XORing it with the key that decodeString uses for index
     * 4. Empty and longer inputs come back as an unchanged char array.
     */
    private static char[] xorChars(String s) {
      char []chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 30);
      }
      return(chars);
   }

   /**
    * Rebuilds a String from the chars and XORs each character with one of five keys, chosen by
    * index modulo 5.
    */
   private static String decodeString(char []chars) {
      String ret = new String(chars);
      char[] chars1 = ret.toCharArray();
      int len;
      for(int i=0; i < (len = chars1.length); i++) {

         // For example, index 7 gives 7 % 5 = 2, so the third key applies; the keys repeat every
         // five characters.
         switch(i % 5) {
            case 0:
               chars1[i] = (char)(chars1[i] ^ 92);
               break;
            case 1:
               chars1[i] = (char)(chars1[i] ^ 4);
               break;
            case 2:
               chars1[i] = (char)(chars1[i] ^ 90);
               break;
            case 3:
               chars1[i] = (char)(chars1[i] ^ 108);
               break;
            default:
               chars1[i] = (char)(chars1[i] ^ 30);
         }
      }
      // Interning makes equal decoded texts share one pooled String instance.
      return new String(chars1).intern();
   }

}
