/*
 * Callback a WebEventHandler implements to receive ArrayParameterRequest bundle events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface BundleVisitor extends WebEventHandler {
    void onBundle(ArrayParameterRequest arrayParameterRequest);
}
