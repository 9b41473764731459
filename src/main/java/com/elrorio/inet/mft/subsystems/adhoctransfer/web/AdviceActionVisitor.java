/*
 * Web event handler that is handed an ad hoc transfer page to act on.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceActionVisitor extends WebEventHandler {
    void accept(AdHocTransferPage page);
}
