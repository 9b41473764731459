/*
 * Defines the contract between the exception presenter and its window. The view shows a message
 * and description and reports close and details requests to a Listener, which then drives the view
 * through the remaining methods.
 */
package com.elrorio.util.gui.windows.exception;

public interface ExceptionView {

    public interface Listener {
        void onClose(ExceptionView exceptionView);

        void onDetails(ExceptionView exceptionView);
    }

    void setVisible(Listener listener, String message, String description);

    void setUnvisible();

    boolean detailsVisible();

    void showDetails();

    void hideDetails();
}
