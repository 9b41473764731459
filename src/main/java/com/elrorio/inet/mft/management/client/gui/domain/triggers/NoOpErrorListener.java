/*
 * ErrorListener whose onError ignores every error passed to it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public class NoOpErrorListener implements ErrorListener {
    private ErrorSource errorSource;

    public void onError(ErrorSource errorSource, Exception e) {
    }
}
