package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

/**
 * Listens to LDAP Server Dialog confirmation and cancellation.
 *
 */

public interface LdapServerDialogListener {

	/**
	 * Performs operation when LDAP Server Dialog is confirmed.
     *
	 * @param source the dialog to be confirmed
	 */
	public void onDialogConfirmed(LdapServerDialog source);
	
	/**
	 * Performs operation when LDAP Server Dialog is cancelled.
     *
	 * @param source the dialog to be cancelled
	 */
	public void onDialogCancelled(LdapServerDialog source);
}
