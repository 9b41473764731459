/*
 * A checked exception whose message carries the duplicate domain name. The token argument is
 * ignored, and the package-private constructor keeps creation within this package.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

class DomainNameExistsException extends Exception {

	private DomainNameExistsException(String message) {
		super(message);
	}

	DomainNameExistsException(String message, DomainAccessToken token) {
		this(message);
	}

}
