/*
 * Callback a WebEventHandler implements to receive AdHocDownloadsPage workflow events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface WorkflowVisitor extends WebEventHandler {
    void onWorkflow(AdHocDownloadsPage adHocDownloadsPage);
}
