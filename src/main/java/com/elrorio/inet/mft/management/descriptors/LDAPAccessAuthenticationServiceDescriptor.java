/*
 * Holds the connection and lookup settings for an LDAP authentication service: host, port,
 * connection timeout, user DN pattern, an account template, SSL and empty-password switches, and
 * failover servers. The full constructor validates each guarded value just before storing it. The
 * no-argument constructor supplies an empty host and DN pattern with port 389. The setters repeat
 * the constructor's guards, and toString joins the fields with labels decoded in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.LdapFailoverServerParameters;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

	public static final int DEFAULT_PORT = 389;
	public static final long DEFAULT_TIMEOUT = 60000;

	private String host;
	private int port;
	private long connectionTimeoutMillis;
	private String userDNPattern;
	private String accountTemplate;
	private boolean useSsl;
	private boolean emptyPasswordAllowed;

	private LdapFailoverServerParameters[] failoverServers;

	public LDAPAccessAuthenticationServiceDescriptor(
		String host,
		int port,
		long connectionTimeoutMillis,
		String userDNPattern,
		String accountTemplate,
		boolean useSsl,
		boolean emptyPasswordAllowed,
		LdapFailoverServerParameters[] failoverServers) {
		// A failing check throws out of the constructor, so no half-built instance escapes.
		// accountTemplate is the only reference stored without a check and may stay null.
		Assert.notNull(host);
		this.host = host;
		Assert.isValidPort(port);
		this.port = port;
		// Zero passes here, since the check is greaterOrEqual rather than greater.
		Assert.greaterOrEqual(connectionTimeoutMillis, 0L, s[9]);
		this.connectionTimeoutMillis = connectionTimeoutMillis;
		Assert.notNull(userDNPattern);
		this.userDNPattern = userDNPattern;
		this.accountTemplate = accountTemplate;
		this.useSsl = useSsl;
		this.emptyPasswordAllowed = emptyPasswordAllowed;
		Assert.notNull(failoverServers);
		this.failoverServers = failoverServers;
	}

	public LDAPAccessAuthenticationServiceDescriptor() {
		// 389 is the standard LDAP port; the empty host and DN pattern pass the non-null checks,
		// so the default instance holds an empty host until setHost is called.
		this("", DEFAULT_PORT, DEFAULT_TIMEOUT, "", null, false, false, new LdapFailoverServerParameters[0]);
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

	public long getConnectionTimeoutMillis() {
		return connectionTimeoutMillis;
	}

	public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
		Assert.greaterOrEqual(connectionTimeoutMillis, 0L, s[0]);
		this.connectionTimeoutMillis = connectionTimeoutMillis;
	}

	public String getUserDNPattern() {
		return userDNPattern;
	}

	public void setUserDNPattern(String userDNPattern) {
		Assert.notNull(userDNPattern);
		this.userDNPattern = userDNPattern;
	}

	public String getAccountTemplate() {
		return accountTemplate;
	}

	public void setAccountTemplate(String accountTemplate) {
		// Has no null check, matching the constructor, which passes null for this field by
		// default.
		this.accountTemplate = accountTemplate;
	}

	public boolean getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public boolean getEmptyPasswordAllowed() {
		return emptyPasswordAllowed;
	}

	public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
		this.emptyPasswordAllowed = emptyPasswordAllowed;
	}

	public LdapFailoverServerParameters[] getFailoverServers() {
		return failoverServers;
	}

	public void setFailoverServers(LdapFailoverServerParameters[] failoverServers) {
		Assert.notNull(failoverServers);
		// Stored by reference, so the caller's array stays shared with this descriptor.
		this.failoverServers = failoverServers;
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder();
		// host, userDNPattern and accountTemplate are each followed by an apostrophe; a null
		// accountTemplate is appended as the text null.
		sb.append(s[8]).append(host).append('\'').append(s[3]).append(port).append(s[4])
			.append(connectionTimeoutMillis).append(s[7]).append(userDNPattern).append('\'')
			.append(s[6]).append(accountTemplate).append('\'').append(s[5]).append(useSsl)
			.append(s[2]).append(emptyPasswordAllowed).append(s[1]).append(Arrays.toString(failoverServers))
			.append('}');
		return sb.toString();
	}

	private static String[] s;

	static {
		// Filled locally and assigned to the field once all ten entries exist.
		String[] s = new String[10];
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		s[2] = decodeString(decodeChars(""));
		s[3] = decodeString(decodeChars(""));
		s[4] = decodeString(decodeChars(""));
		s[5] = decodeString(decodeChars(""));
		s[6] = decodeString(decodeChars(""));
		s[7] = decodeString(decodeChars(""));
		s[8] = decodeString(decodeChars(""));
		s[9] = decodeString(decodeChars(""));
		LDAPAccessAuthenticationServiceDescriptor.s = s;
	}

	// Turns an encoded literal into chars, flipping a single char with the key.
	private static char[] decodeChars(String s) {
		char chars[] = s.toCharArray();
		// '!' is the same value the last key slot uses; a one-char input gets it here and then 18
		// at index 0 in decodeString.
		if (chars.length == 1)
			chars[0] ^= '!';
		return chars;
	}

	// XORs the chars with a repeating five-value key and interns the result.
	private static String decodeString(char chars[]) {
		// Index i takes key entry i % 5, so index 1 uses 108 and index 8 uses 10.
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 18;
					break;

				case 1:
					chars[i] ^= 108;
					break;

				case 2:
					chars[i] ^= 82;
					break;

				case 3:
					chars[i] ^= 10;
					break;

				default:
					chars[i] ^= '!';
					break;
			}
		}

		return (new String(chars)).intern();
	}
}
