/*
 * Callback a WebEventHandler implements to receive AdHocRequestPage advice events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface AdviceVisitor extends WebEventHandler {
    void onAdvice(AdHocRequestPage adHocRequestPage);
}
