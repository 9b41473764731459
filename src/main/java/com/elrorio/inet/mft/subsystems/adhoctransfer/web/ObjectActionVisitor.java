/*
 * Web event handler that is handed an ad hoc transfer form page to act on.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface ObjectActionVisitor extends WebEventHandler {
    void accept(AdHocTransferFormPage formPage);
}
