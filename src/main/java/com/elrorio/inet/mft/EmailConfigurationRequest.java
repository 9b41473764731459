/*
 * Hands an EmailServiceConfiguration and a Properties object to
 * EmailConfigurationRequestHandler.visitEmailConfigurationRequest. Both must be non-null at
 * construction and are held by reference, so later changes to the Properties show through
 * getProperties. accept returns true once the visit returns, and an unhandled request throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Properties;

public class EmailConfigurationRequest
		implements Request<EmailConfigurationRequestHandler> {

	private final EmailServiceConfiguration emailConfiguration;
	private final Properties properties;
	private static final String[] labels = new String[2];


	public EmailConfigurationRequest(
			EmailServiceConfiguration emailconfiguration, Properties properties) {
		Assert.notNull(emailconfiguration);
		emailConfiguration = emailconfiguration;
		Assert.notNull(properties);
		this.properties = properties;
	}

	public boolean accept(EmailConfigurationRequestHandler handler, EventContext context) throws RequestException {
		handler.visitEmailConfigurationRequest(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public EmailServiceConfiguration getEmailConfiguration() {
		return emailConfiguration;
	}

	public Properties getProperties() {
		return properties;
	}

	public String toString() {
		// Produces label, configuration, label, properties and a closing brace; both objects print
		// through their own toString.
		return labels[0] + emailConfiguration + labels[1] + properties
				+ '}';
	}

	static  {
		labels[0] = decodeString(stringToChars(""));
		labels[1] = decodeString(stringToChars(""));
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 126 here and with the index-0 key 120 in decodeString.
		if (aca.length == 1)
				aca[0] ^= 126;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// Index j picks its key by j % 5, so the five keys repeat every five characters. The
		// interned result is shared with equal strings.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 120;
				break;
			case 1:
				aca[j] ^= 49;
				break;
			case 2:
				aca[j] ^= 63;
				break;
			case 3:
				aca[j] ^= 9;
				break;
			default:
				aca[j] ^= 126;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
