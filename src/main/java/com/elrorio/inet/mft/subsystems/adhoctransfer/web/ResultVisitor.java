/*
 * Callback a WebEventHandler implements to receive AdHocNamedPage result events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface ResultVisitor extends WebEventHandler {
    void onResult(AdHocNamedPage adHocNamedPage);
}
