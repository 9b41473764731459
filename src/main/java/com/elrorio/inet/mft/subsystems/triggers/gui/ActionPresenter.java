/*
 * Contract for the editor behind an action item. It loads saved parameters into its fields, clears
 * them for a given id and shows help. It also builds an ActionContext, or throws
 * ContextNotAvailableException with a reason the caller can display.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

import java.util.Map;

public interface ActionPresenter {

    public ActionContext getActionContext() throws ContextNotAvailableException;

    public void setParameters(Map<String, String> parametersMap);

    public void reset(String id);

    public void showHelp();

    /**
     * Checked exception, so callers must handle invalid input; EditActionController shows its
     * message as an input error and keeps the dialog open.
     */
    public static class ContextNotAvailableException extends Exception {

        public ContextNotAvailableException(String reason) {
            super(reason);
        }
    }
}
