package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class WebConfigurationFile implements DataFile<WebConfiguration> {

	private static final String httpEnabledKey;
	private static final String httpAddressKey;
	private static final String httpPortKey;
	private static final String httpsEnabledKey;
	private static final String httpsAddressKey;
	private static final String httpsPortKey;
	private static final String keyAliasKey;
	private static final String excludedCiphersKey;
	private static final String lostPasswordEnabledKey;
	private static final String redirectHttpKey;
	private static final String domainVisibleKey;
	private static final String defaultDomainKey;
	private static final String clientCertificateRequiredKey;
	private static final String serverNameKey;
	private static final String userInterfaceKey;
	private static final String sslRenegotiationAllowedKey;
	private static final String httpSessionTtlMillisKey;
	private static final String DEFAULT_ADDRESS;
	private static final int DEFAULT_HTTP_PORT = 80;
	private static final int DEFAULT_HTTPS_PORT = 443;
	private static final int DEFAULT_USER_INTERFACE = 3;
	private static final long DEFAULT_HTTP_SESSION_TTL_MILLIS = 1800000;
	private final DataFile<Properties> dataFile;
	private static final String toStringPrefix;

	public WebConfigurationFile(DataFile<Properties> dataFile) {
		Assert.notNull((Object) dataFile);
		this.dataFile = dataFile;
	}

	public WebConfigurationFile(DataSource dataSource) {
		this(new PropertiesFile(dataSource));
	}

	public boolean writeAllowed() {
		return dataFile.writeAllowed();
	}

	public boolean readAllowed() {
		return dataFile.readAllowed();
	}

	public void write(WebConfiguration configuration) throws IOException {
		dataFile.write(toProperties(configuration));
	}

	public WebConfiguration read() throws IOException {
		return fromProperties(dataFile.read());
	}

	public java.lang.String toString() {
		return toStringPrefix + dataFile + '}';
	}

	private DataProperties toProperties(WebConfiguration configuration) {
		DataProperties properties = new DataProperties();
		properties.setProperty(httpEnabledKey, configuration.getHttpEnabled());
		properties.setProperty(httpAddressKey, configuration.getHttpAddress());
		properties.setProperty(httpPortKey, configuration.getHttpPort());
		properties.setProperty(httpsEnabledKey, configuration.getHttpsEnabled());
		properties.setProperty(httpsAddressKey, configuration.getHttpsAddress());
		properties.setProperty(httpsPortKey, configuration.getHttpsPort());
		properties.setProperty(keyAliasKey, configuration.getKeyAlias());
		properties.setProperty(excludedCiphersKey, StringTools.combine("", configuration.getExcludedCiphers()));
		properties.setBoolean(lostPasswordEnabledKey, configuration.getLostPasswordEnabled());
		properties.setProperty(redirectHttpKey, configuration.getRedirectHttp());
		properties.setBoolean(domainVisibleKey, configuration.getDomainVisible());
		properties.setProperty(defaultDomainKey, configuration.getDefaultDomain());
		properties.setBoolean(clientCertificateRequiredKey, configuration.isClientCertificateRequired());
		properties.setProperty(serverNameKey, configuration.getServerName());
		properties.setProperty(userInterfaceKey, configuration.getUserInterface());
		properties.setProperty(sslRenegotiationAllowedKey, configuration.isSslRenegotiationAllowed());
		properties.setProperty(httpSessionTtlMillisKey, configuration.getHttpSessionTtlMillis());
		return properties;
	}

	private WebConfiguration fromProperties(Properties data) {
		DataProperties properties = new DataProperties(data);
		return new WebConfiguration(properties.getProperty(httpEnabledKey, false),
				properties.getProperty(httpAddressKey, DEFAULT_ADDRESS),
				properties.getProperty(httpPortKey, DEFAULT_HTTP_PORT),
				properties.getProperty(httpsEnabledKey, false),
				properties.getProperty(httpsAddressKey, DEFAULT_ADDRESS),
				properties.getProperty(httpsPortKey, DEFAULT_HTTPS_PORT), properties.getProperty(keyAliasKey, ""),
				StringTools.split(properties.getProperty(excludedCiphersKey, ""), "", false),
				properties.getProperty(lostPasswordEnabledKey, true), properties.getProperty(redirectHttpKey, false),
				properties.getProperty(domainVisibleKey, true), properties.getProperty(defaultDomainKey, ""),
				properties.getBoolean(clientCertificateRequiredKey, false), properties.getProperty(serverNameKey, ""),
				properties.getInteger(userInterfaceKey, DEFAULT_USER_INTERFACE),
				properties.getBoolean(sslRenegotiationAllowedKey, true),
				properties.getLong(httpSessionTtlMillisKey, DEFAULT_HTTP_SESSION_TTL_MILLIS));
	}

	private static char[] xorKeyChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			int n = 0;
			chars[n] = (char) (chars[n] ^ 4);
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants with a repeating five-character key.
	private static String decodeString(char[] c) {
		int n;
		for (int i = 0; i < (n = c.length); ++i) {
			int index = i;
			c[index] = (char) (c[index] ^ "(Z\rO\u0004".charAt(i % 5));
		}
		return new String(c).intern();
	}

	static {
		toStringPrefix = decodeString(xorKeyChars(""));
		httpsAddressKey = decodeString(xorKeyChars(""));
		httpAddressKey = decodeString(xorKeyChars(""));
		clientCertificateRequiredKey = decodeString(xorKeyChars(""));
		sslRenegotiationAllowedKey = decodeString(xorKeyChars(""));
		httpPortKey = decodeString(xorKeyChars(""));
		lostPasswordEnabledKey = decodeString(xorKeyChars(""));
		httpsEnabledKey = decodeString(xorKeyChars(""));
		excludedCiphersKey = decodeString(xorKeyChars(""));
		DEFAULT_ADDRESS = decodeString(xorKeyChars(""));
		serverNameKey = decodeString(xorKeyChars(""));
		httpsPortKey = decodeString(xorKeyChars(""));
		redirectHttpKey = decodeString(xorKeyChars(""));
		httpSessionTtlMillisKey = decodeString(xorKeyChars(""));
		keyAliasKey = decodeString(xorKeyChars(""));
		defaultDomainKey = decodeString(xorKeyChars(""));
		domainVisibleKey = decodeString(xorKeyChars(""));
		httpEnabledKey = decodeString(xorKeyChars(""));
		userInterfaceKey = decodeString(xorKeyChars(""));
	}
}
