/*
 * Coordinates an operator chooser dialog and an operator help dialog for one caller. start hands
 * the operator list to the chooser and shows it with this controller as its listener; a submit or
 * cancel hides the chooser and is passed on to the caller's Listener as onCompleted or
 * onCancelled. Help requests open the help dialog, which this controller hides when asked to
 * close.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.List;

public class OperatorController implements OperatorDialog.Listener, OperatorHelpDialog.Listener 
{

    private final OperatorDialog dialog;

    private final OperatorHelpDialog helpDialog;

    private Listener listener;

    private List<String> operators;



    /**
     * Both dialogs get the same parent component.
     */
    public static OperatorController defaultController(Component parent) 
    {
        OperatorDialog dialog = new OperatorDialog(parent);
        OperatorHelpDialog helpDialog = new OperatorHelpDialog(parent);

        return new OperatorController(dialog, helpDialog);
    }



    public OperatorController(OperatorDialog dialog, OperatorHelpDialog helpDialog) 
    {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(helpDialog);
        this.helpDialog = helpDialog;
    }



    /**
     * Must run before any dialog callback, because onSubmit and onCancel report to the listener
     * stored here.
     */
    public void start(Listener listener, List<String> operators) 
    {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(operators);
        this.operators = operators;

        dialog.setOperators(this.operators);
        dialog.show(this);
    }

    public void onHelp(OperatorDialog operatorDialog, String operator) 
    {
        helpDialog.showHelp(this, operator);
    }

    public void onSubmit(OperatorDialog operatorDialog, String operator) 
    {
        // The dialog is hidden before the caller is told, so the caller sees it closed when
        // onCompleted runs.
        operatorDialog.hide();
        listener.onCompleted(this, operator);
    }

    public void onCancel(OperatorDialog operatorDialog) 
    {
        operatorDialog.hide();
        listener.onCancelled(this);
    }

    public void onClose(OperatorHelpDialog operatorHelpDialog) 
    {
        operatorHelpDialog.hide();
    }

    /**
     * Nothing is done when the help dialog has no help to show.
     */
    public void onNoHelpShown(OperatorHelpDialog operatorHelpDialog) 
    {

    }



    public interface Listener 
    {
        void onCompleted(OperatorController controller, String operator);

        void onCancelled(OperatorController controller);
    }
}
