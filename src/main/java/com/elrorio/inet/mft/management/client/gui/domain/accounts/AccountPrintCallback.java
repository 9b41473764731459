/*
 * Lets AccountPrintController report that its print flow has ended, passing itself.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

public interface AccountPrintCallback {

    void onPrintComplete(AccountPrintController source);

}
