/*
 * Callback a WebEventHandler implements to receive AdHocRecipientsPage advice-result events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceResultVisitor extends WebEventHandler {
    void onAdviceResult(AdHocRecipientsPage adHocRecipientsPage);
}
