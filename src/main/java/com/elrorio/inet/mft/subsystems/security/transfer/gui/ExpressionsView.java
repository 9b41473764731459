package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import java.util.List;

/**
 * The list of regular expressions that name the banned files.
 */
public interface ExpressionsView {
    /**
     * The expressions currently held by the view, in list order.
     */
    List<String> getExpressions();

    void setExpressions(List<String> expressions);

    /**
     * The expressions the user has selected in the list.
     */
    List<String> getSelection();

    /**
     * Asks the user for an expression, starting from the given value.
     */
    String displayAddForm(String startValue);

    void displayAlreadyContains();

    void displayExpressionError(String expression);
}
