/*
 * Presents an SFTP service descriptor through the TransportInfo interface. The name and the URL
 * prefix come from a fixed label table. The host comes from the descriptor, the path slot holds
 * the port as decimal text, and the URL slot holds the prefix followed by the authentication type.
 * Alias and binding checks compare against the descriptor's key alias and host and port.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportInfo;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

/**
 * Package-private; TransportRequestHandler creates it when it answers a transport event for an
 * SFTP descriptor.
 */
class SftpTransportEndpoint implements TransportInfo {

	private final SftpServiceDescriptor descriptor;
	private static final String[] labels = {decodeChars(toXorChars("")), decodeChars(toXorChars(""))};

	public SftpTransportEndpoint(SftpServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getName() {
		return labels[1];
	}

	public String getHost2() {
		return descriptor.getHost();
	}

	public String getPath() {
		// The port is returned in the path slot as decimal text, e.g. 22 becomes "22".
		return Integer.toString(descriptor.getPort());
	}

	public String getUrl() {
		return labels[0] + descriptor.getAuthenticationType();
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isAllowed(String alias) {
		// Calls equals on the argument, so alias must be non-null; a descriptor with no key alias
		// gives false.
		return alias.equals(descriptor.getKeyAlias());
	}

	public boolean isValid(String host, int port) {
		// True when NetTools.sameBinding reports that the given host and port match the
		// descriptor's host and port.
		return NetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
	}

    private static char[] toXorChars(final String s_) {
        final char key[] = s_.toCharArray();
        if (key.length == 1) { key[0] ^= 75; }
        return key;
    }

    private static String decodeChars(final char encoded[]) {
        for (int i = 0, len = encoded.length; i < len; ++i) {
            switch (i % 5) {
            case 0: encoded[i] ^= 6; break;
            case 1: encoded[i] ^= 65; break;
            case 2: encoded[i] ^= 118; break;
            case 3: encoded[i] ^= 2; break;
            default: encoded[i] ^= 75; break;
            }
        }
        return new String(encoded).intern();
    }
}
