/*
 * Presents a WebDav service through TransportInfo using the web server configuration from
 * Registry. The host and path slots each join an HTTP part and an HTTPS part. A part appears only
 * if the descriptor allows that protocol, and it holds the configured address or port when the
 * protocol is enabled, or a placeholder otherwise. Registry is read again on each call, and any
 * failure gives a single space, or false in isValid. The URL is always empty and no key alias is
 * allowed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportInfo;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;

class WebDavTransportEndpoint implements TransportInfo {

	private final EventContext eventContext;
	private final WebDavServiceDescriptor descriptor;
	private static final String[] strings = {
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars(""))
	};

	public WebDavTransportEndpoint(EventContext eventContext, WebDavServiceDescriptor descriptor) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getName() {
		return strings[5];
	}

	public String getHost2() {
		try {
			// Looked up again on every call, so the text follows the current web configuration.
			WebServiceDescriptor webService = (WebServiceDescriptor)Registry.get(strings[0]);
			WebConfiguration configuration = webService.getConfiguration();
			StringBuffer url = new StringBuffer();
			if (descriptor.getHttpAllowed()) {
				// If HTTP is allowed but disabled in the configuration, the placeholder in
				// strings[4] follows the HTTP prefix instead of an address.
				url.append(strings[3]).append(configuration.getHttpEnabled() ? configuration.getHttpAddress() : strings[4]);
			}
			if (descriptor.getHttpsAllowed()) {
				// The separator is added only when an HTTP part is already present; e.g. with both
				// protocols allowed, HTTP enabled and HTTPS disabled, the result is HTTP prefix,
				// address, separator, HTTPS prefix, placeholder.
				url.append(url.length() > 0 ? strings[1] : "").append(strings[2]).append(configuration.getHttpsEnabled() ? configuration.getHttpsAddress() : strings[4]);
			}
			return url.toString();
		} catch (Throwable ignored) {
			return " ";
		}
	}

	public String getPath() {
		try {
			WebServiceDescriptor webService = (WebServiceDescriptor)Registry.get(strings[0]);
			WebConfiguration configuration = webService.getConfiguration();
			StringBuffer url = new StringBuffer();
			if (descriptor.getHttpAllowed()) {
				// Builds the same layout as the host text, with port numbers in decimal instead of
				// addresses.
				url.append(strings[3]).append(configuration.getHttpEnabled() ? Integer.toString(configuration.getHttpPort()) : strings[4]);
			}
			if (descriptor.getHttpsAllowed()) {
				url.append(url.length() > 0 ? strings[1] : "").append(strings[2]).append(configuration.getHttpsEnabled() ? Integer.toString(configuration.getHttpsPort()) : strings[4]);
			}
			return url.toString();
		} catch (Throwable ignored) {
			return " ";
		}
	}

	public String getUrl() {
		return "";
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isAllowed(String alias) {
		// No key alias is ever allowed for this endpoint.
		return false;
	}

	public boolean isValid(String host, int port) {
		try {
			WebServiceDescriptor webService = (WebServiceDescriptor)Registry.get(strings[0]);
			WebConfiguration configuration = webService.getConfiguration();
			// True if the binding matches either the HTTP or the HTTPS address and port, whatever
			// the enabled flags or the descriptor's allowed protocols.
			return NetTools.sameBinding(host, port, configuration.getHttpAddress(), configuration.getHttpPort()) ||
				NetTools.sameBinding(host, port, configuration.getHttpsAddress(), configuration.getHttpsPort());
		} catch (Throwable ignored) {
			return false;
		}
	}

    /**
     * Copies the string and XORs its character with 3 only when it has exactly one character.
     */
    private static char[] toXorChars(final String s_) {
        final char key[] = s_.toCharArray();
        if (key.length == 1) { key[0] ^= 3; }
        return key;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, changing the array in place,
     * then interns the result.
     */
    private static String decodeChars(final char encoded[]) {
        for (int i = 0, len = encoded.length; i < len; ++i) {
            switch (i % 5) {
            case 0: encoded[i] ^= 56; break;
            case 1: encoded[i] ^= 127; break;
            case 2: encoded[i] ^= 88; break;
            case 3: encoded[i] ^= 33; break;
            default: encoded[i] ^= 3; break;
            }
        }
        return new String(encoded).intern();
    }
}
