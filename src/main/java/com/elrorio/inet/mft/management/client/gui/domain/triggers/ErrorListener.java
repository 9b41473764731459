/*
 * Callback that receives an exception together with the ErrorSource reporting it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface ErrorListener {
    void onError(ErrorSource errorSource, Exception e);
}
