/*
 * Callbacks a WebServiceConfigTask uses to report a saved or cancelled web service update.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface WebServiceConfigListener {

    public void onWebServiceSaved(WebServiceConfigTask task);

    public void onWebServiceCancelled(WebServiceConfigTask task);

}
