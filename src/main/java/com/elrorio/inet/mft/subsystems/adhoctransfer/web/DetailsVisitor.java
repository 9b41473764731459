/*
 * Callback a WebEventHandler implements to receive AdHocOptionsPage details events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface DetailsVisitor extends WebEventHandler {
    void onDetails(AdHocOptionsPage adHocOptionsPage);
}
