/*
 * Reports failures to ErrorListener instances registered through addErrorListener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface ErrorSource {
    void addErrorListener(ErrorListener errorListener);
}
